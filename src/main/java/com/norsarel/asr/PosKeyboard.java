package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.awt.event.KeyEvent;

import jpos.JposException;
import jpos.POSKeyboard;
import jpos.events.DataEvent;
import jpos.events.DataListener;

import org.apache.log4j.Level;

/**
 * This class is responsible to receive the events from the 
 * pos keyboard an bring them without a GPOS focus to the 
 * main Java Frame.
 * 
 * @see Action
 * @see PosIo
 * 
 */

class PosKeyboard extends PosIo implements DataListener {

	private POSKeyboard keyboard;

	private int disableJposKeyCode;
	private int enableJposKeyCode;
	private boolean keyboardEnabled;

	PosKeyboard() {
		try {

			keyboard = new POSKeyboard();
			// A key code of 0 turns the matching toggle off, since both checks below require a
			// non-zero code.
			enableJposKeyCode  = Integer.parseInt(System.getProperty("asr.EnableJposKeyCode","0"));
			disableJposKeyCode = Integer.parseInt(System.getProperty("asr.DisableJposKeyCode","0"));
			keyboardEnabled=true;

			jposOpen(System.getProperty("asr.POSKeyboardBaseName","POSKeyboard.")+"1", keyboard, true);

			keyboard.setDataEventEnabled(true);
			keyboard.addDataListener(this);

		} catch (JposException je) {
			jposError(je, keyboard, false);

		} catch (RuntimeException re) {
			Log.stackTrace(Level.ERROR, this.getClass(), re);
		}
	}

	public void stop() {
		jposClose(keyboard);
	}

	public void dataOccurred(DataEvent event) {
		int iKey;
		try {
			iKey = keyboard.getPOSKeyData();
			//Re-enable the data events
			keyboard.setDataEventEnabled(true);
			// The disable key is acted on only while enabled and the enable key only while
			// disabled; either toggle key is consumed and never posted.
			if(keyboardEnabled && (iKey == disableJposKeyCode) && disableJposKeyCode!=0) {
				Log.group(getClass()).debug("Keyboard disabled");
				keyboardEnabled=false;
				return;
			} else {
				if (!keyboardEnabled && (iKey==enableJposKeyCode) && enableJposKeyCode!=0) {
					Log.group(getClass()).debug("Keyboard enabled");
					keyboardEnabled=true;
					return;
				}
			}

			// Ignore the protocol key without code
			if (iKey == 256)
				return;

			if (keyboardEnabled) {
				Log.group(getClass()).debug("dataOccurred. Key: "+iKey);
				Engine.getInstance().postAction("KEY_EVENT" + iKey);
			}

		} catch (JposException je) {
			jposError(je, keyboard);
		}
	}

	/**
	 * Converts a jpos data code into a key event.
	 * 
	 * @param code jpos data code
	 * @param component not used
	 * @return Return the equivalent key event to the jpos data code
	 * 
	 */

	public static KeyEvent getKeyEvent(int code, IGdPos component) {
		int iMod=0;
		int iKey=0;
		char cKey = (char) code;

		// check protocol key
		if ((code & 0x0100) > 0) {
			iKey = (code & 0x00FF);
			cKey = '\0';
		}

		// check shift/control
		if ((code & 0x0200) > 0) {
			iMod|=KeyEvent.SHIFT_MASK;
		}

		if ((code & 0x0400) > 0) {
			iMod|=KeyEvent.CTRL_MASK;
		}

		return new KeyEvent(Action.gui.panel.getComponent(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), iMod, iKey, cKey);
	}

	POSKeyboard getJposControl() {
		return keyboard;
	}

}
