/*
 * Callback that answers an ActionEvent from a poll daemon with an EventResponse.
 */
package com.norsarel.asr;

public interface IEventListener {
	EventResponse onEvent(RunTime rt, Object pollDaemon, ActionEvent event, Object identity);
}
