/*
 * Numbered key whose text, second text, alignment and enabled state can be set, and which can be
 * reset to a choice.
 */
package com.norsarel.asr;

public interface IDynakey {
	int getNumber();
	
	void reset(int choice);

	String getText();
	void setText(String text);
	void setText2(String text);
	void setAlign(int align);
	boolean isEnabled();
	void setEnabled(boolean enabled);
}
