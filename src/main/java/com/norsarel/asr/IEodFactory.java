/*
 * Tells whether a record interests it and adds data-collect values for a RunTime.
 */
package com.norsarel.asr;

public interface IEodFactory {
	void addDataCollectValues(RunTime rt, boolean contrib, Object tranSqn, Object iqty, String age, int items, int data0, int code); 
	boolean isInterested(RunTime rt, boolean egi, int pos, int type);
}
