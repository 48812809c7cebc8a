/*
 * Callback told, with the RunTime, when the text for a key changes.
 */
package com.norsarel.asr;

public interface IEventLine {
	void onChange(RunTime rt, String key, String text);
}
