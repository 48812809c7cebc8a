/*
 * Configurable action set with ten slots, action0 to action9. Each slot takes the same Event,
 * RunTime and row and returns an ErrorCode.
 */
package com.norsarel.asr;

public interface IEventAction extends IPOSConfigure {
	ErrorCode action0(Event event, RunTime rt, int row);
	ErrorCode action1(Event event, RunTime rt, int row);
	ErrorCode action2(Event event, RunTime rt, int row);
	ErrorCode action3(Event event, RunTime rt, int row);
	ErrorCode action4(Event event, RunTime rt, int row);
	ErrorCode action5(Event event, RunTime rt, int row);
	ErrorCode action6(Event event, RunTime rt, int row);
	ErrorCode action7(Event event, RunTime rt, int row);
	ErrorCode action8(Event event, RunTime rt, int row);
	ErrorCode action9(Event event, RunTime rt, int row);
}
