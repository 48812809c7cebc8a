package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.Normalizer;

import jpos.BaseJposControl;
import jpos.JposConst;
import jpos.JposException;

/**
 * Base of the JavaPOS device classes: opening (open, claim, enable), closing and error reporting of
 * a device control, and the character set of printed text.
 * <p>
 * GdPos.env: asr.CodePage sets the printer character set (e.g. 850); asr.ClaimTimeout the time in
 * ms to wait for the claim of a device (default 1000).
 */
class PosIo extends FmtIo {

	/** Character set of the printers, 0 = device default. */
	static int configCodePage = 0;
	/** Time to claim a device. */
	static int configClaimTimeout = 1000;

	/** Device control opened first through jposOpen. */
	BaseJposControl co;
	/** Character set for this device, 0 = device default. */
	int codePage = configCodePage;

	private CharsetEncoder encoder;

	/** Reads the device settings before the devices are started. */
	static void initPosIo() {
		// Integer.getInteger reads a system property and falls back to the default when the
		// property is missing or not a number. Devices already built keep the code page they
		// copied when they were constructed.
		configCodePage = Integer.getInteger("asr.CodePage", 0).intValue();
		configClaimTimeout = Integer.getInteger("asr.ClaimTimeout", 1000).intValue();
		Log.group(PosIo.class).info("JavaPOS code page=" + configCodePage + " claim timeout=" + configClaimTimeout);
	}

	/**
	 * Opens the device of the logical name (jpos.xml), claims it when exclusive and enables it.
	 */
	void jposOpen(String name, BaseJposControl control, boolean exclusive) throws JposException {
		Log.group(getClass()).info("open " + name);
		control.open(name);
		// Only the first control opened is kept as co. Later controls of the same object are
		// opened but not remembered.
		if (co == null)
			co = control;
		// The claim must come before enabling, so an exclusive device is enabled only after it is
		// held.
		if (exclusive)
			control.claim(configClaimTimeout);
		control.setDeviceEnabled(true);
	}

	/** Disables, releases and closes the device; errors are only logged. */
	void jposClose(BaseJposControl control) {
		if (control == null)
			return;
		// Disable, release and close run in that order. A failed disable or release is swallowed,
		// so close is still tried.
		try {
			// An already closed device is left as it is, so closing twice does nothing.
			if (control.getState() == JposConst.JPOS_S_CLOSED)
				return;
			try {
				if (control.getDeviceEnabled())
					control.setDeviceEnabled(false);
			} catch (JposException e) {
				// release anyway
			}
			try {
				if (control.getClaimed())
					control.release();
			} catch (JposException e) {
				// close anyway
			}
			control.close();
		} catch (JposException je) {
			jposError(je, control);
		}
	}

	/** True when the device is open and enabled. */
	boolean jposActive(BaseJposControl control) {
		try {
			// A device whose state cannot be read counts as inactive.
			return control != null && control.getState() != JposConst.JPOS_S_CLOSED && control.getDeviceEnabled();
		} catch (JposException e) {
			return false;
		}
	}

	void jposError(JposException je, BaseJposControl control) {
		jposError(je, control, true);
	}

	/**
	 * Logs the error of the device; with report the error is also shown on the operator display.
	 */
	void jposError(JposException je, BaseJposControl control, boolean report) {
		String device = control == null ? "?" : control.getClass().getSimpleName();
		String text = device + ": " + je.getMessage() + " (" + je.getErrorCode() + "/" + je.getErrorCodeExtended() + ")";
		Log.group(getClass()).warn(text);
		// The display shows only the device name and error code, edited to the 20 characters of a
		// display line.
		if (report && Action.gui != null)
			Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, editTxt(device + " " + je.getErrorCode(), 20));
	}

	/**
	 * Prepares text for the printer character set: characters the code page cannot print are
	 * replaced by their letter without accent, or by '?'.
	 */
	String jposOemCode(String data) {
		// A code page of 0 or below sends the text unchanged.
		if (codePage <= 0)
			return data;
		// The encoder is made once, on first use. An unknown code page sets codePage to 0, so
		// every later call passes the text through.
		if (encoder == null) {
			try {
				encoder = Charset.forName("Cp" + codePage).newEncoder();
			} catch (RuntimeException e) {
				codePage = 0;
				return data;
			}
		}
		// Works one char at a time. Each half of a surrogate pair fails canEncode on its own, so a
		// character outside the basic plane gives two '?'.
		StringBuilder sb = new StringBuilder(data.length());
		for (char c : data.toCharArray()) {
			if (encoder.canEncode(c)) {
				sb.append(c);
				continue;
			}
			// NFD splits an accented letter into its base letter and marks, and removing the marks
			// leaves the base letter. A character that decomposes to something other than exactly
			// one encodable char becomes '?'.
			String plain = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
			sb.append(plain.length() == 1 && encoder.canEncode(plain.charAt(0)) ? plain.charAt(0) : '?');
		}
		return sb.toString();
	}

	/** The device control of this class. */
	BaseJposControl getJposControl() {
		return co;
	}
}
