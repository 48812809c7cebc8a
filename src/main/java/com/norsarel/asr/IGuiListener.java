package com.norsarel.asr;

/**
 * Escucha diferentes eventos relacionados con el GUI.
 */
public interface IGuiListener {
	/**
	 * Receives GUI events.
	 */
	void onGuiEvent(GuiEvent event);
}
