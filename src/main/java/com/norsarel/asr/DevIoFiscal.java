package com.norsarel.asr;

import com.norsarel.jutils.Log;

import jpos.BaseJposControl;
import jpos.CashDrawer;

/**
 * Device layer for registers whose printing goes through the fiscal printer (the default in
 * compatibility mode 2): text, bar codes and slip documents are printed by the fiscal printer
 * (PrnIoFiscal / Fiscal); the cash drawers are the fiscal printer's or JavaPOS drawers
 * (asr.CashDrawerFiscal). Displays, scanners and wedge devices are those of DevIoBase.
 */
public class DevIoFiscal extends DevIoBase {

	PrnIoFiscal fiscal;

	/** Created by name through DevIo.init. */
	public DevIoFiscal() {
	}


	/**
	 * Runs in place of the JavaPOS printer of DevIoBase; the stations are those the fiscal printer
	 * reports.
	 */
	void startPrinter() {
		// the fiscal printers (asr.FiscalPrinterName, asr.InvoiceFiscalPrinterName) open before
		// their stations are read
		Fiscal.getBaseInstance().init();
		Fiscal.getInvoiceInstance().init(Fiscal.INVOICE_FISCAL_PROPERTY_NAME);
		fiscal = new PrnIoFiscal(mfptr);
		stations = fiscal.init(0);
		Log.group(getClass()).info("Fiscal printer stations 0x" + Integer.toHexString(stations));
	}

	void stopPrinter() {
		if (fiscal != null)
			fiscal.stop();
		// Both fiscal printers are released even when PrnIoFiscal was never created.
		Fiscal.getBaseInstance().release();
		Fiscal.getInvoiceInstance().release();
	}

	public void tpmPrint(int station, int lines, String data, boolean unique) throws ValidationRePrintException {
		if ((stations & station) == 0)
			return;
		if (lines > 0)
			fiscal.lfeed(station, lines);
		if (data == null)
			return;
		StringBuffer sb = new StringBuffer();
		// Padded to 2 characters like DevIoBase; unique goes on to the fiscal printer.
		fiscal.ldata(station, data.length() < 2 ? (data + "  ").substring(0, 2) : data, sb);
		fiscal.write(station, sb.toString(), unique);
	}

	public void tpmLabel(int station, String data, int type) {
		if ((stations & station) != 0)
			fiscal.label(station, type, data);
	}

	public void tpmLabel(int station, String data, int type, int height, int width, int alignment, int textPosition) {
		if ((stations & station) != 0)
			fiscal.label(station, type, data, height, width, alignment, textPosition);
	}

	public void tpmCheque(int model, String tender, long amount) {
		if ((stations & 4) == 0)
			return;
		// No slip insertion or removal here; the fiscal printer handles the slip itself, and no
		// newline is added.
		String amt = editDec(amount, Struc.tnd[0].dec);
		fiscal.write(4, rightFill(tender == null ? "" : tender, 20, ' ') + leftFill(amt, 20, ' '));
	}

	/** The fiscal printer cuts at the end of its documents. */
	public void cutPaper() {
		// The knife command is sent without checking the station mask.
		if (fiscal != null)
			fiscal.knife(0x80);
	}

	/** The fiscal printer keeps its own print direction. */
	public void setRotation(int rotation) {
		Log.group(getClass()).debug("rotation " + rotation + " left to the fiscal printer");
	}

	/** Slip documents are inserted under the control of the fiscal printer. */
	public boolean slpInsert(int flags, String message, boolean cancelTxn) {
		if (message != null && Action.gui != null)
			Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, message);
		// Returns at once, without waiting for insertion: true only when the slip station is
		// present.
		return (stations & 4) != 0;
	}

	public void slpRemove() {
		// Removal is a single line feed on the slip station.
		fiscal.lfeed(4, 1);
	}

	public void slpFlip() {
		Log.group(getClass()).debug("slip flip left to the fiscal printer");
	}

	boolean prnTill() {
		return fiscal != null && fiscal.tillState();
	}

	void prnPulse(int nbr) {
		if (fiscal != null)
			fiscal.pulse(nbr);
	}

	public CashDrawer getCashDrawer1() {
		return fiscal == null ? null : fiscal.drw1;
	}

	public CashDrawer getCashDrawer2() {
		return fiscal == null ? null : fiscal.drw2;
	}

	public BaseJposControl getPrinter1() {
		// Taken from the Fiscal instance, not from the fiscal field.
		return Fiscal.getInstance().getJposControl();
	}
}
