/*
 * Waits a fixed number of milliseconds by passing itself as the Runnable to an XInvokeAndWait
 * bound to the owner, and logs and drops any key it is handed.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.IKeyHandler;
import com.norsarel.jutils.Log;

import java.awt.Component;

public class XSleep implements Runnable, IKeyHandler
{
	private final XInvokeAndWait handler;
	private final int timeout;
	public XSleep(Component owner, int timeout)
	{
		this.handler = new XInvokeAndWait(owner, this);
		this.timeout = timeout;
	}
	public void run()
	{
		// An interrupt ends the wait early with no error reported.
		try { Thread.sleep(timeout); } catch (InterruptedException e) {}
	}
	public void sleep()
	{
		handler.invoke(this);
	}
	public void key(int key, int modifiers, String text)
	{
		Log.group(getClass()).info("Discard key: "+key);
		
	}
	
}
