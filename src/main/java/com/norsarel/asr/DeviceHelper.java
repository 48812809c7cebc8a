package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.List;

/**
 * Hardware helper
 */
public class DeviceHelper {
	/**
	 * Key values are passed as KEY_EVENT codes. These values apply to the numeric sendKey, not to
	 * characters.
	 */
	public static final int ENTER = 266;
	public static final int F1 = 368;
	public static final int F2 = 369;
	public static final int F3 = 370;
	public static final int F4 = 371;
	public static final int F5 = 372;
	public static final int F6 = 373;
	public static final int F7 = 374;
	public static final int F8 = 375;

	/**
	 * Send keypresses to the program, one key event per character.
	 * 
	 * @param keys characters to send.
	 */
	public static void sendKeys(String keys) {
		for (int i = 0; i < keys.length(); i++) {
			// Each char is sent by its character code as the key value.
			sendKey(keys.charAt(i));
		}
	}

	/**
	 * Send a series of keypresses to the program.
	 * 
	 * @param keys key values to send.
	 */
	public static void sendKeys(List<Integer> keys) {
		for (Integer key : keys) {
			sendKey(key.intValue());
		}
	}

	/**
	 * Send an ACTION key.
	 * 
	 * @param keyValue - value corresponding to Action.input.getVirtualCode(key)
	 */
	public static void sendActionKey(int keyValue) {
		Log.group(DeviceHelper.class).info(
				"sendActionKey source: " + getCaller() + "  Send KEY_EVENT : " + Action.input.getVirtualCode(keyValue));
		Engine.getInstance().postAction("KEY_EVENT" + Action.input.getVirtualCode(keyValue));
	}

	/**
	 * Send a keypress to the program.
	 * 
	 * @param keyValue key value to send.
	 */
	public static void sendKey(int keyValue) {
		Log.group(DeviceHelper.class).info("sendKey source: " + getCaller() + " Send KEY_EVENT : " + keyValue);
		// Posted to the engine as an action, so the key is handled asynchronously.
		Engine.getInstance().postAction("KEY_EVENT" + keyValue);
	}

	/**
	 * Send a line of keypresses to the program, followed by an ENTER.
	 * 
	 * @param line characters to send.
	 */
	public static void sendLine(String line) {
		sendKeys(line);
		sendKey(ENTER);
	}

	/**
	 * Send a scanned bar-code to the program.
	 * 
	 * @param ean bar code to send.
	 */
	public static void scan(String ean) {
		// Uses the platform default charset for the bytes.
		Device.postInput("RDR0", ean.getBytes());
	}

	/**
	 * Send a swiped credit card to the program.
	 * 
	 * @param track1 data of track 1.
	 * @param track2 data of track 2.
	 */
	public static void swipe(String track1, String track2) {
		Device.postInput("MSR1", track1.getBytes());
		Device.postInput("MSR2", track2.getBytes());
	}

	private static String getCaller() {

		// A throwaway exception is used only to capture the current stack trace.
		Exception e = new Exception();
		e.fillInStackTrace();

		if (e.getStackTrace().length > 0) {

			// first stack frame outside this class
			for (int i = 0; i < e.getStackTrace().length; i++) {
				// Skips every frame from this class, including nested sendKeys calls, to report
				// the external caller.
				if (!e.getStackTrace()[i].getClassName().endsWith("DeviceHelper")) {
					return e.getStackTrace()[i].toString();
				}
			}
			// If every frame belongs to this class, the outermost frame is reported.
			int i = e.getStackTrace().length - 1;
			return e.getStackTrace()[i].toString();
		}

		return "";

	}

}
