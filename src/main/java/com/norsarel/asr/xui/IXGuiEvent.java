/*
 * Callbacks for setting a label's text on a named panel component and for handling a GUI event by
 * index.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.GuiEvent;

public interface IXGuiEvent {
	void execLabelUpdate(String panelName, String componentName, int componentIndex, String labelText);
	void execEventState(String eventIndex, GuiEvent event);
}
