package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.awt.Toolkit;

import jpos.BaseJposControl;
import jpos.CashDrawer;
import jpos.JposException;
import jpos.LineDisplay;
import jpos.LineDisplayConst;
import jpos.POSPrinterConst;
import jpos.Scanner;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

/**
 * Device layer of the register over JavaPOS (the default IDevIo): the POS printer with its cash
 * drawers (PrnIoBase), customer line display, scanners and the wedge devices (keylock, card
 * reader, cheque reader, tone). Input devices post their data to the engine: "RDRO" + label (the
 * scanner key 0x4F4F), "MSR1"/"MSR2" + track, "MICR" + data (a cheque read outside micrInsert),
 * "LCK" + keylock position.
 * <p>
 * A device is opened only when it is configured: the printer when GdPos.env asr.MFPTRVersion is
 * above 0 (logical names asr.PosPrinterBaseName/asr.CashDrawerBaseName + "1"/"2"), the others when
 * their base name is set: asr.LineDisplayBaseName, asr.ScannerBaseName (two scanners),
 * asr.KeylockBaseName, asr.MSRBaseName, asr.MICRBaseName, asr.ToneIndicatorBaseName.
 */
public class DevIoBase extends PosIo implements IDevIo, DataListener, StatusUpdateListener {

	/** Paper state checks of the cut-paper command: 0 none, 1 always, 2 only when idle. */
	static int configCutPaperCheckPaperStateWithIdle = 0;

	/** Printer device record and scale device record. */
	Device mfptr;
	Device scale;
	PrnIoBase prn;
	/** Stations present: 1 journal, 2 receipt, 4 slip, 0x80 knife. */
	int stations;
	LineDisplay display;
	Scanner scanner1;
	Scanner scanner2;
	final Wedge wedge = new Wedge();
	private BioIo biom;
	private boolean keylock;
	private boolean drawerPulsed;
	/** Dialog open when the drawer was pulsed: the drawer's message belongs to it. */
	private IModal drawerModal;
	private boolean enabled = true;
	/** Set by micrInsert: the cheque read goes to the MICR buffer the data entry polls on the engine thread. */
	private volatile boolean micrInserting;
	private String fontPrefix = "";

	/** Created by name through DevIo.init. */
	public DevIoBase() {
	}

	/**
	 * Versions come from asr.<id>Version; the default 0 keeps the device not installed, and
	 * startPrinter opens no printer then.
	 */
	public void create(Device aptio, Device tControl) {
		mfptr = aptio;
		scale = tControl;
		mfptr.version = Integer.getInteger("asr." + mfptr.id + "Version", 0).intValue();
		scale.version = Integer.getInteger("asr." + scale.id + "Version", 0).intValue();
	}

	public Wedge getWedge() {
		return wedge;
	}

	// ---------------------------------------------------------------- start / stop

	public void start() {
		// The printer comes first; the other devices are opened only when their base name setting
		// is present.
		startPrinter();
		display = (LineDisplay) open(new LineDisplay(), "asr.LineDisplayBaseName", 1, true);
		scanner1 = (Scanner) open(new Scanner(), "asr.ScannerBaseName", 1, true);
		scanner2 = (Scanner) open(new Scanner(), "asr.ScannerBaseName", 2, true);
		keylock = open(wedge.lock, "asr.KeylockBaseName", 1, false) != null;
		open(wedge.imsr, "asr.MSRBaseName", 1, true);
		open(wedge.micr, "asr.MICRBaseName", 1, true);
		open(wedge.tone, "asr.ToneIndicatorBaseName", 1, true);
		// The key position at start is posted once, so the engine knows it before the first turn.
		if (keylock) {
			try {
				Device.postInput("LCK" + keylockPosition(wedge.lock.getKeyPosition()), null);
			} catch (JposException e) {
				jposError(e, wedge.lock, false);
			}
		}
		wedge.setTracksToRead(wedge.getTracksToRead());
		biom = new BioIo();
	}

	/** Opens the printer and drawers and reads the stations present. */
	void startPrinter() {
		prn = new PrnIoBase(mfptr);
		// Stations stay 0 when the printer has no version or did not open; every print call is
		// then skipped by the station mask.
		stations = mfptr.version > 0 && jposActive(prn.prn1) ? prn.init(0) : 0;
		Log.group(getClass()).info("Printer stations 0x" + Integer.toHexString(stations));
	}

	/**
	 * Opens device number nbr of the base name setting; null when not configured or not opened.
	 */
	private BaseJposControl open(BaseJposControl control, String setting, int nbr, boolean exclusive) {
		// A blank setting means not configured: the control is left untouched and null returned.
		String base = System.getProperty(setting, "").trim();
		if (base.length() == 0)
			return null;
		try {
			jposOpen(base + nbr, control, exclusive);
			// DecodeData makes the service fill ScanDataLabel, which dataOccurred prefers over the
			// raw data.
			if (control instanceof Scanner) {
				((Scanner) control).setDecodeData(true);
				((Scanner) control).addDataListener(this);
				((Scanner) control).setDataEventEnabled(true);
			} else if (control == wedge.imsr) {
				wedge.imsr.setDecodeData(true);
				wedge.imsr.addDataListener(this);
				wedge.imsr.setDataEventEnabled(true);
			} else if (control == wedge.micr) {
				wedge.micr.addDataListener(this);
				wedge.micr.setDataEventEnabled(true);
			} else if (control == wedge.lock) {
				wedge.lock.addStatusUpdateListener(this);
			}
			return control;
		} catch (JposException e) {
			// A device that fails to open is closed again and treated as absent.
			jposError(e, control, false);
			jposClose(control);
			return null;
		}
	}

	public void stop() {
		stopPrinter();
		jposClose(display);
		jposClose(scanner1);
		jposClose(scanner2);
		jposClose(wedge.lock);
		jposClose(wedge.imsr);
		jposClose(wedge.micr);
		jposClose(wedge.tone);
	}

	void stopPrinter() {
		if (prn != null)
			prn.stop();
	}

	/** Blocking dialogs stop the scanners; the card and cheque readers (keyboard wedge) stay on. */
	public void setEnabled(boolean flag) {
		enabled = flag;
		// Scanners that are not open are skipped.
		for (Scanner control : new Scanner[] { scanner1, scanner2 }) {
			if (!jposActive(control))
				continue;
			try {
				control.setDataEventEnabled(flag);
			} catch (JposException e) {
				jposError(e, control, false);
			}
		}
	}

	// ---------------------------------------------------------------- input events

	/** Scanner, card reader and cheque reader data go to the engine. */
	public void dataOccurred(DataEvent e) {
		Object source = e.getSource();
		try {
			if (source instanceof Scanner) {
				Scanner s = (Scanner) source;
				byte[] label = s.getScanDataLabel();
				// Without a decoded label the raw scan data is posted instead.
				if (label == null || label.length == 0)
					label = s.getScanData();
				Device.postInput("RDRO", label);
				// JavaPOS turns data events off after each event; they are re-enabled only while
				// no blocking dialog has disabled them.
				s.setDataEventEnabled(enabled);
			} else if (source == wedge.imsr) {
				// Both tracks are posted, each as its own command.
				Device.postInput("MSR1", wedge.imsr.getTrack1Data());
				Device.postInput("MSR2", wedge.imsr.getTrack2Data());
				// The card reader is re-enabled regardless of setEnabled, as it stays on during
				// dialogs.
				wedge.imsr.setDataEventEnabled(true);
			} else if (source == wedge.micr) {
				// Only the first read after micrInsert goes to the buffer; clearing the flag sends
				// later reads to the engine.
				if (micrInserting) {
					micrInserting = false;
					Action.input.setMicr(wedge.micr.getRawData());
				} else
					Device.postInput("MICR", wedge.micr.getRawData().getBytes());
				wedge.micr.setDataEventEnabled(true);
			}
		} catch (JposException je) {
			jposError(je, (BaseJposControl) source, false);
		}
	}

	/** Keylock turns are posted as "LCK" + position (0 register, 1 locked, 2 supervisor). */
	public void statusUpdateOccurred(StatusUpdateEvent e) {
		if (e.getSource() == wedge.lock)
			Device.postInput("LCK" + keylockPosition(e.getStatus()), null);
	}

	/** ConIo lock position of a JavaPOS key position (LOCK_KP_LOCK 1, NORM 2, SUPR 3). */
	static int keylockPosition(int kp) {
		// Key position 1 gives 1, 3 gives 2; any other, including normal 2, gives 0.
		switch (kp) {
		case 1:
			return 1;
		case 3:
			return 2;
		default:
			return 0;
		}
	}

	public boolean hasKeylock() {
		return keylock;
	}

	// ---------------------------------------------------------------- printer

	/**
	 * Prints one line on the station (1 journal, 2 receipt, 4 slip, 8 second printer), after
	 * feeding lines empty lines.
	 */
	public void tpmPrint(int station, int lines, String data, boolean unique) throws ValidationRePrintException {
		// A station that is not present is ignored without error.
		if ((stations & station) == 0)
			return;
		if (lines > 0)
			prnFeed(station, lines);
		if (data == null)
			return;
		// "@file" is a picture (DP bitmap token, composed coupon): the printer prints the bitmap.
		if (station == 2 && data.trim().startsWith("@")) {
			prn.bitmap(data.trim().substring(1));
			return;
		}
		StringBuffer sb = new StringBuffer();
		// Lines shorter than 2 characters are padded with spaces to 2, e.g. "" gives "  " and "x"
		// gives "x ".
		prnLine(station, data.length() < 2 ? (data + "  ").substring(0, 2) : data, sb);
		// The font prefix goes before every line, so face and scaling hold until changed.
		prnWrite(station, fontPrefix + sb + "\n");
	}

	/** Prints a bar code; the type follows from the length (EAN-13, EAN-8, else Code 128). */
	public void tpmLabel(int station, String data) {
		String code = data.trim();
		// Exactly 13 digits give EAN-13, exactly 8 EAN-8; anything else, e.g. 12 digits or
		// letters, Code 128.
		int type = code.matches("\\d{13}") ? POSPrinterConst.PTR_BCS_EAN13
				: code.matches("\\d{8}") ? POSPrinterConst.PTR_BCS_EAN8 : POSPrinterConst.PTR_BCS_Code128;
		tpmLabel(station, code, type);
	}

	public void tpmLabel(int station, String data, int type) {
		if ((stations & station) != 0)
			prn.label(station, type, data);
	}

	public void tpmLabel(int station, String data, int type, int height, int width, int alignment, int textPosition) {
		if ((stations & station) != 0)
			prn.label(station, type, data, height, width, alignment, textPosition);
	}

	/** Prints the amount of a cheque on the slip: tender text and the amount. */
	public void tpmCheque(int model, String tender, long amount) {
		if ((stations & 4) == 0)
			return;
		// Nothing is printed when the slip was not inserted.
		if (!slpInsert(model, false))
			return;
		// Tender text padded to 20 columns, then the amount with the decimals of tender 0 to 20
		// columns.
		String amt = editDec(amount, Struc.tnd[0].dec);
		prnWrite(4, rightFill(tender == null ? "" : tender, 20, ' ') + leftFill(amt, 20, ' ') + "\n");
		slpRemove();
	}

	public void cutPaper() {
		if ((stations & 0x80) == 0)
			return;
		// Any value above 0 checks the receipt paper; a true state only logs a warning, the cut
		// still happens.
		if (configCutPaperCheckPaperStateWithIdle > 0 && prn.paperState(2))
			Log.group(getClass()).warn("receipt paper near end");
		prn.knife(0x80);
	}

	public void setRotation(int rotation) {
		if ((stations & 4) == 0)
			return;
		try {
			// Rotation applies to the slip station only.
			prn.prn1.rotatePrint(POSPrinterConst.PTR_S_SLIP, rotation);
		} catch (JposException je) {
			jposError(je, prn.prn1, false);
		}
	}

	public void setLineChars(int station, int chars) {
		if (prn != null && jposActive(prn.prn1))
			prn.setLineChars(station, chars);
	}

	public void setLetterQuality(int station, boolean quality) {
		if (prn != null && jposActive(prn.prn1))
			prn.setLetterQuality(station, quality);
	}

	public void setBold(boolean bold) {
		if (prn != null)
			prn.setBold(bold);
	}

	/** Selects the type face (index in the printer's face list) for the lines that follow. */
	public void setFontTypeFace(String face) {
		if (prn == null || !jposActive(prn.prn1))
			return;
		// Faces match trimmed and in any case; the prefix takes the 1-based index. No match keeps
		// the prefix; a match replaces it whole, dropping earlier scaling.
		String[] faces = prn.getFontTypeList().split(",");
		for (int ind = 0; ind < faces.length; ind++)
			if (faces[ind].trim().equalsIgnoreCase(face.trim()))
				fontPrefix = "\033|" + (ind + 1) + "fT";
	}

	public void setFontScaleWidth(int size) {
		// An earlier width sequence is removed first; size 2 appends ESC|2hC, size 1 or less
		// leaves no scaling.
		fontPrefix = fontPrefix.replaceAll("\033\\|\\d+hC", "") + (size > 1 ? "\033|" + size + "hC" : "");
	}

	public void setFontScaleHeight(int size) {
		fontPrefix = fontPrefix.replaceAll("\033\\|\\d+vC", "") + (size > 1 ? "\033|" + size + "vC" : "");
	}

	// ---------------------------------------------------------------- slip and cheque

	public boolean slpInsert(int flags, String message, boolean cancelTxn) {
		if ((stations & 4) == 0)
			return false;
		if (message != null && Action.gui != null)
			Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, message);
		try {
			// Waits up to asr.SlipTimeout ms, default 30000; mfptr.state becomes 0 on insertion,
			// -1 on failure.
			prn.prn1.beginInsertion(Integer.getInteger("asr.SlipTimeout", 30000).intValue());
			prn.prn1.endInsertion();
			mfptr.state = 0;
			return true;
		} catch (JposException je) {
			jposError(je, prn.prn1, true);
			mfptr.state = -1;
			// cancelTxn only adds a log line here.
			if (cancelTxn)
				Log.group(getClass()).warn("slip not inserted");
			return false;
		}
	}

	public boolean slpInsert(int flags, boolean cancelTxn) {
		return slpInsert(flags, null, cancelTxn);
	}

	public void slpRemove() {
		if ((stations & 4) == 0)
			return;
		try {
			// Removal failures are logged only; the caller is not told.
			prn.prn1.beginRemoval(Integer.getInteger("asr.SlipTimeout", 30000).intValue());
			prn.prn1.endRemoval();
		} catch (JposException je) {
			jposError(je, prn.prn1, false);
		}
	}

	public void slpFlip() {
		if ((stations & 4) == 0)
			return;
		try {
			prn.prn1.changePrintSide(POSPrinterConst.PTR_PS_OPPOSITE);
		} catch (JposException je) {
			jposError(je, prn.prn1, false);
		}
	}

	/** Waits for a cheque in the reader; its data goes to the MICR buffer (Action.input.getMicr). */
	public boolean micrInsert(String message) {
		if (!jposActive(wedge.micr))
			return false;
		if (message != null && Action.gui != null)
			Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, message);
		try {
			// Set before beginInsertion, so a data event raised during insertion already goes to
			// the MICR buffer.
			micrInserting = true;
			wedge.micr.beginInsertion(Integer.getInteger("asr.SlipTimeout", 30000).intValue());
			wedge.micr.endInsertion();
			return true;
		} catch (JposException je) {
			// Cleared on failure so the next cheque read is posted to the engine.
			micrInserting = false;
			jposError(je, wedge.micr, true);
			return false;
		}
	}

	public boolean micrRemove(String message) {
		if (!jposActive(wedge.micr))
			return false;
		if (message != null && Action.gui != null)
			Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, message);
		try {
			wedge.micr.beginRemoval(Integer.getInteger("asr.SlipTimeout", 30000).intValue());
			wedge.micr.endRemoval();
			return true;
		} catch (JposException je) {
			jposError(je, wedge.micr, false);
			return false;
		}
	}

	public boolean station(int station) {
		return (stations & station) != 0;
	}

	/** Sounds the tone indicator (or the system bell) size times. */
	public void alert(int size) {
		if (jposActive(wedge.tone)) {
			try {
				// At least one tone, with 100 ms between tones; on error or without a tone
				// indicator the system bell sounds once.
				wedge.tone.sound(Math.max(size, 1), 100);
				return;
			} catch (JposException je) {
				jposError(je, wedge.tone, false);
			}
		}
		Toolkit.getDefaultToolkit().beep();
	}

	// ---------------------------------------------------------------- cash drawer

	public boolean drwOpened() {
		return prnTill();
	}

	public void drwPulse(int nbr) {
		prnPulse(nbr);
		// The pulse and the dialog open at that time are kept for drwWatch.
		drawerPulsed = true;
		drawerModal = openModal();
	}

	/** Shows line ind of the messages while a drawer is open. */
	public void drwCheck(int line) {
		if (drwOpened() && Action.gui != null)
			Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, Mnemo.getInfo(line));
	}

	/**
	 * True once after a drawer opened by drwPulse was closed again (the "close drawer" prompt can
	 * be cleared), when the screen of the pulse is still shown (no later dialog is cleared); timer
	 * is the state bit of the caller and not used for waiting.
	 */
	public boolean drwWatch(int timer) {
		if (!drawerPulsed || drwOpened())
			return false;
		// The flag is cleared even when another dialog is open now, so the answer is true at most
		// once per pulse.
		drawerPulsed = false;
		return openModal() == drawerModal;
	}

	private static IModal openModal() {
		return Action.gui == null || Action.gui.panel == null ? null : Action.gui.panel.getModal();
	}

	// ---------------------------------------------------------------- displays

	public void cusDisplay(int row, String msg) {
		if (!jposActive(display))
			return;
		try {
			int cols = display.getColumns();
			// The text is padded to the display width so the rest of the row is cleared.
			display.displayTextAt(row, 0, rightFill(msg == null ? "" : msg, cols, ' '), LineDisplayConst.DISP_DT_NORMAL);
		} catch (JposException je) {
			jposError(je, display, false);
		}
	}

	/** Operator display: the 2-line hardware display that mirrors the window's display lines 1 and
	 *  2 (the window itself calls this); without such hardware the text is only logged. */
	public void oplDisplay(int row, String text) {
		// No hardware is driven; the text is only logged.
		Log.group(getClass()).debug("operator display " + row + ": " + text);
	}

	/** Operator lamps: without lamp hardware the state is only logged. */
	public void oplSignal(int lamp, int mode) {
		Log.group(getClass()).debug("lamp " + lamp + " mode " + mode);
	}

	// ---------------------------------------------------------------- printer hooks

	void prnFeed(int station, int lines) {
		prn.lfeed(station, lines);
	}

	void prnLine(int station, String data, StringBuffer sb) {
		prn.ldata(station, data, sb);
	}

	void prnWrite(int station, String data) {
		prn.write(station, data);
	}

	boolean prnTill() {
		return prn != null && prn.tillState();
	}

	void prnPulse(int nbr) {
		if (prn != null)
			prn.pulse(nbr);
	}

	// ---------------------------------------------------------------- controls

	public CashDrawer getCashDrawer1() {
		return prn == null ? null : prn.drw1;
	}

	public CashDrawer getCashDrawer2() {
		return prn == null ? null : prn.drw2;
	}

	public BaseJposControl getPrinter1() {
		return prn == null ? null : prn.prn1;
	}

	public BaseJposControl getPrinter2() {
		// This layer has no second printer.
		return null;
	}

	public LineDisplay getLineDisplay() {
		return display;
	}

	public Scanner getScanner1() {
		return scanner1;
	}

	public Scanner getScanner2() {
		return scanner2;
	}

	public BioIo getBiom() {
		return biom;
	}
}
