/*
 * On the INIT_POS_0 event this action creates a PplAuthorization when PplConfiguration.enabled is
 * set, and logs its class. When PPL is not enabled, it only logs that nothing was initialized.
 * Both configure methods ignore their input, and onEvent returns null.
 */
package com.norsarel.asr.ppl;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ActionStub;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.IEventAction;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;

import org.xml.sax.Attributes;

public class ActionPpl extends ActionStub implements IEventAction, IEventListener {
	/**
	 * This stays null until INIT_POS_0 arrives with PPL enabled, so callers of getPpl must handle
	 * null.
	 */
	private PplAuthorization ppl;

	public PplAuthorization getPpl() {
		return ppl;
	}

	public void configure (String elementName, Attributes atts) {
	}

	public void configure (String elementName, Attributes atts, String data) {
	}

	public EventResponse onEvent (RunTime r, Object eventListener, ActionEvent e, Object eventData) {
		if (e.equals (ActionEvent.INIT_POS_0)) {
			if (PplConfiguration.enabled) {
				ppl = new PplAuthorization ();
                Log.group (this.getClass ()).info("Using Ppl Autorization: " + ppl.getClass ());
			} else {
                Log.group (this.getClass ()).info("Ppl Autorization Not initialized: " );
			}
		}
 		return null;
	}
}
