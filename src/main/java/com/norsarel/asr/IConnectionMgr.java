/*
 * Sends messages with or without a string reply, and can copy itself.
 */
package com.norsarel.asr;

public interface IConnectionMgr {
	String send(Object msg);
	
	void sendNoResponse(String msg);
	
	boolean hasLastMessageSent();

	IConnectionMgr copy() throws CloneNotSupportedException;
	
	String getName();
}
