package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

/**
 * The device I/O provides the client interface to text based device control. All calls are delegated to
 * the <code>IDevIo</code> implementation created by <code>init</code>.
 */
abstract class DevIo {
	/** Printer device. */
	public static Device mfptr = new Device("MFPTR");
	/** Weigh Scale. */
	public static Device scale = new Device("SCALE");
	/** PinPad I/O. */
	public static PINPadIo pinpad;
	/** POS keyboard. */
	public static PosKeyboard keyboard;
	/** Bill acceptor unit. */
	public static BillAcceptorIo billAcceptor;
	/** Bill dispenser unit. */
	public static BillDispenserIo billDispenser;
	/** Flag to always print to the journal. */
	public static boolean printAlwaysToJournal = false;

	/** Device Input/Output API. */
	private static IDevIo dev;

	/**
	 * Initialize this class to use the handler described by the className provided.
	 * 
	 * @param className the name of the handler class
	 */
	static void init(String className) {
		//
		// Create the IO methods implementation and init devices
		//
		Log.group(DevIo.class).info("Create DevIo Instance: " + className);
		// The handler class is chosen by name at run time and must implement IDevIo. Every other
		// method depends on this having run.
		dev = (IDevIo) Util.createInstance(className);
		// The printer and scale devices are handed to the implementation before any other call.
		dev.create(mfptr, scale);
	}

	/**
	 * Get the wedge implementation.
	 * 
	 * @return Wedge the hardware implementation being used.
	 */
	static Wedge getWedge() {
		return dev.getWedge();
	}

	/**
	 * Print a directed INPUT command. If a validation error is returned, just log it.
	 * 
	 * @param idx the device station to access, slip or receipt.
	 * @param mode the mode of access, read/insert/remove/etc.
	 * @param dscr the descriptor for this print.
	 */
	static void tpmPrint(int idx, int mode, String dscr) {
		try {
			// With false, a validation error is logged here instead of being handed to the caller.
			tpmPrint(idx, mode, dscr, false);
		} catch (ValidationRePrintException e) {
			Log.group(DevIo.class).info(e);
		}
	}

	/**
	 * Print a directed INPUT command, or propagate validation error for re-print.
	 * 
	 * @param idx the device station to access, slip or receipt.
	 * @param mode the mode of access, read/insert/remove/etc.
	 * @param dscr the descriptor for this print.
	 * @param allowRePrintOptions passed to the device implementation to decide whether a validation error
	 *        is propagated.
	 * @throws ValidationRePrintException if a validation error is propagated.
	 */
	static void tpmPrint(int idx, int mode, String dscr, boolean allowRePrintOptions)
			throws ValidationRePrintException {
		dev.tpmPrint(idx, mode, dscr, allowRePrintOptions);
	}

	/**
	 * Print a label. This method is implementation specific depending on the Printer being used.
	 * See <code>IDevIo</CODE>.
	 * 
	 * @param nbr the device to print on.
	 * @param dscr the label descriptor to use.
	 */
	static void tpmLabel(int nbr, String dscr) {
		dev.tpmLabel(nbr, dscr);
	}

	/**
	 * Print a label. This method is implementation specific depending on the Printer being used.
	 * See <code>IDevIo</CODE>.
	 * 
	 * @param nbr the device to print on.
	 * @param dscr the label descriptor to use.
	 * @param deviceNumber the label type.
	 */
	static void tpmLabel(int nbr, String dscr, int deviceNumber) {
		dev.tpmLabel(nbr, dscr, deviceNumber);
	}

	/**
	 * Print a Barcode. This method is implementation specific depending on the Printer being used.
	 * See <code>IDevIo</CODE>.
	 * 
	 * @param device specifies target device.
	 * @param dscr the barcode descriptor to use.
	 * @param type the bar code symbology to use.
	 * @param height height of the bar code.
	 * @param width width of the bar code.
	 * @param alignment Specify justification of bar code.
	 * @param textPosition Specify position of text.
	 */
	static void tpmLabel(int device, String dscr, int type, int height, int width, int alignment,
			int textPosition) {
		dev.tpmLabel(device, dscr, type, height, width, alignment, textPosition);
	}

	/**
	 * Print a cheque.
	 * 
	 * @param idx the index passed to the device implementation.
	 * @param checkNbr the check number.
	 * @param amount the amount of the cheque.
	 */
	static void tpmCheque(int idx, String checkNbr, long amount) {
		dev.tpmCheque(idx, checkNbr, amount);
	}

	/** Cut paper. */
	static void cutPaper() {
		dev.cutPaper();
	}

	/**
	 * Set rotation for slip and receipt printers.
	 * 
	 * @param rot rotation setting.
	 */
	static void setRotation(int rot) {
		dev.setRotation(rot);
	}

	/**
	 * Print job will be performed using the number of chars per line set.
	 * 
	 * @param station the station being used.
	 * @param chars Characters per line.
	 */
	static void setLineChars(int station, int chars) {
		dev.setLineChars(station, chars);
	}

	/**
	 * Print job will be performed using set letter quality.
	 * 
	 * @param station the station being used.
	 * @param state If true, the letter quality printing will be used for the text. If false, the draft mode
	 *        of printing will be used for the text.
	 */
	static void setLetterQuality(int station, boolean state) {
		dev.setLetterQuality(station, state);
	}

	/**
	 * If set, then all characters are printed in dark mode.
	 * 
	 * @param state turn on/off boldness.
	 */
	static void setBold(boolean state) {
		dev.setBold(state);
	}

	/**
	 * This function is used to specify the type style of the characters.
	 * 
	 * @param face String representing the type face name.
	 */
	static void setFontTypeFace(String face) {
		dev.setFontTypeFace(face);
	}

	/**
	 * This function is used to specify the scaling width of the printed characters.
	 * 
	 * @param size width scaling factor.
	 */
	static void setFontScaleWidth(int size) {
		dev.setFontScaleWidth(size);
	}

	/**
	 * This function is used to specify the scaling height of the printed characters.
	 * 
	 * @param size height scaling factor.
	 */
	static void setFontScaleHeight(int size) {
		dev.setFontScaleHeight(size);
	}

	/**
	 * Wait for attendant to insert a slip into the device. See<code>IDevIo</CODE>.
	 * 
	 * @param flags insertion options.
	 * @param aboveUnderMessage Message presented to the Operator.
	 * @param cancelTxn Applies only if there is an error. If set, the current transaction is canceled.
	 * @return If true, then the requested operation succeeded, otherwise false.
	 */
	static boolean slpInsert(int flags, String aboveUnderMessage, boolean cancelTxn) {
		return dev.slpInsert(flags, aboveUnderMessage, cancelTxn);
	}

	/**
	 * Wait for attendant to insert a slip into the device.
	 * 
	 * @param flags insertion options.
	 * @param cancelTxn Applies only if there is an error. If set, the current transaction is canceled.
	 * @return If true, then the requested operation succeeded, otherwise false.
	 */
	static boolean slpInsert(int flags, boolean cancelTxn) {
		return dev.slpInsert(flags, cancelTxn);
	}

	/** Ask the attendant to remove the slip from the printer. */
	static void slpRemove() {
		dev.slpRemove();
	}

	/** Flip Slip for endorsement. */
	static void slpFlip() {
		dev.slpFlip();
	}

	/**
	 * This method is for getting micr info without infobar disaplayed
	 * 
	 * @param micrFormat message passed to the device implementation.
	 * @return result of the device operation.
	 */
	static boolean micrInsert(String micrFormat) {
		return dev.micrInsert(micrFormat);
	}

	/**
	 * This method is for reading single micr info
	 * 
	 * @param micrFormat message passed to the device implementation.
	 * @return result of the device operation.
	 */
	static boolean micrRemove(String micrFormat) {
		return dev.micrRemove(micrFormat);
	}

	/**
	 * Access a specific device station for I/O.
	 * 
	 * @param idx device to access.
	 * @return result of the device implementation.
	 */
	static boolean station(int idx) {
		return dev.station(idx);
	}

	/**
	 * Alert the operator of printer status;
	 * 
	 * @param dev the alert type.
	 */
	static void alert(int dev) {
		// The qualified field name is needed because the parameter dev hides the static field.
		DevIo.dev.alert(dev);
	}

	/** Return true if the cash drawer is open. */
	static boolean drwOpened() {
		return dev.drwOpened();
	}

	/**
	 * Pulse the cash drawer.
	 * 
	 * @param time value passed to the device implementation.
	 */
	static void drwPulse(int time) {
		dev.drwPulse(time);
	}

	/** Check the drawer. */
	static void drwCheck(int ind) {
		DevIo.dev.drwCheck(ind);
	}

	/**
	 * Wait for the cash drawer for the specified period of time.
	 * 
	 * @param time length of time to wait.
	 * @return result of the device implementation.
	 */
	static boolean drwWatch(int time) {
		return dev.drwWatch(time);
	}

	/**
	 * Display a character string on the customer display.
	 * 
	 * @param row the row to display the data on.
	 * @param data character string to be displayed on the customer display.
	 */
	static void cusDisplay(int row, String data) {
		dev.cusDisplay(row, data);
	}

	/**
	 * Display a character string on the operator panel display.
	 * 
	 * @param row the display row this data should be displayed on.
	 * @param data character string to be displayed on the operator panel.
	 */
	static void oplDisplay(int row, String data) {
		DevIo.dev.oplDisplay(row, data);
	}

	/**
	 * Turn lamps and/or sounds on or off.
	 * 
	 * @param lampNbr the lamp number.
	 * @param mode the mode, on/off..
	 */
	static void oplSignal(int lampNbr, int mode) {
		DevIo.dev.oplSignal(lampNbr, mode);
	}

	/**
	 * Return true if the POS system supports the use of a keylock entry system.
	 * 
	 * @return If the the POS system supports a keylock device, return true. If keylocks are not used, then
	 *         return false.
	 */
	static boolean hasKeylock() {
		return dev.hasKeylock();
	}

	/** Start the device I/O event methods. */
	static void start() {
		// The input devices are recreated on every start, before the implementation is started.
		keyboard = new PosKeyboard();
		pinpad = new PINPadIo();
		billAcceptor = new BillAcceptorIo();
		billDispenser = new BillDispenserIo();
		dev.start();
	}

	/** Stop the device I/O event methods. */
	static void stop() {
		// Null checks allow stop before start. The bill dispenser is not stopped here.
		if (keyboard != null)
			keyboard.stop();
		if (pinpad != null)
			pinpad.stop();
		if (billAcceptor != null)
			billAcceptor.stop();
		dev.stop();
	}

	/**
	 * Enable or Disable Operator Attendance.
	 * 
	 * @param flag TRUE to enable, FALSE to disable.
	 */
	static void setEnabled(boolean flag) {
		dev.setEnabled(flag);
	}

	/** Returns the device I/O implementation. */
	static IDevIo getIDevIo() {
		return dev;
	}

	/**
	 * This method returns a BioIo object that allows the application to handle Biometric devices
	 */
	public static BioIo getBiom() {
		return dev.getBiom();
	}

	/**
	 * Goes to FiscalMgr rather than to the device implementation.
	 */
	static void setSlpLineSpacing(int ls) {
		FiscalMgr.getInstance().setSlpLineSpacing(ls);
	}
}
