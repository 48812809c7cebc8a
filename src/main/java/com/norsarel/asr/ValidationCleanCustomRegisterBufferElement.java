package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.Serializable;

import org.apache.log4j.Level;

/**
 * This must be the latest element for the reset.
 * If the customRegisterBuffer is not reset manualy using this, it persist the Vouchers inside this buffer.
 * This is the housekeeping.
 */
public class ValidationCleanCustomRegisterBufferElement implements ValidationElement, Serializable {
	/**
	 * Clears the shared custom register buffer when it is reached during printing, so it has to be
	 * the last element; otherwise vouchers stay in the buffer. Failures are only logged.
	 */
	@Override
	public void printText(Itemdata item, int station, boolean propagateError) {
		try {
			ValidationMgr.getInstance().customRegBuffer.clear();
		}
		catch ( Exception ex ) {
			Log.stackTrace(Level.ERROR, getClass(), ex);
		}
	}
	@Override
	public String getText(Itemdata item) {
		return null;
	}
}
