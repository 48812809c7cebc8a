/*
 * Declares the operations a graphical front end offers: display, status, printing, link clearing,
 * messages, key feedback, selection, posted actions and event stops.
 */
package com.norsarel.asr;

import java.awt.event.KeyEvent;

public interface Graphical
{

	public abstract void display(int type, String str);

	public abstract void dspStatus(int status, String arrow, boolean val1, boolean val2);

	public abstract void print(int device, String data);

	public abstract int clearLink(String erCmd, int erData);

	public abstract int showMessage(String errMsg, int erId, boolean val1);

	public abstract void feedBack(KeyEvent evt);

	public abstract void select(int val);

	public abstract void postAction(String cmd);

	public abstract void eventStop(int eventId);
}
