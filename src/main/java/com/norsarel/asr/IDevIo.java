/*
 * Package-private device layer that is created from two Device objects, started, enabled and
 * stopped. It prints, labels and cuts paper on numbered stations. It also handles slip and MICR
 * insertion and removal, pulses and watches cash drawers, and writes to customer and operator
 * displays.
 */
package com.norsarel.asr;

import jpos.BaseJposControl;
import jpos.CashDrawer;
import jpos.LineDisplay;
import jpos.Scanner;

interface IDevIo {
	Wedge getWedge();

	void create(Device aptio, Device tControl);

	void tpmPrint(int station, int lines, String data, boolean unique) throws ValidationRePrintException;
	
	void tpmLabel(int station, String data);

	void tpmLabel(int station, String data, int cut);

	void tpmLabel(int station, String line, int zapNoDetail, int beep, int clear, int model, int lines);

	void tpmCheque(int model, String tender, long amount);

	void cutPaper();

	void setRotation(int station);

	void setLineChars(int size, int density);

	void setLetterQuality(int size, boolean items);

	void setBold(boolean items);

	void setFontTypeFace(String cut);

	void setFontScaleWidth(int slpObeyGuide);

	void setFontScaleHeight(int controlIsPresent);

	boolean slpInsert(int size, String testPowerFailOfflineMode, boolean model);

	boolean slpInsert(int params, boolean keepIIslip);

	void slpRemove();

	void slpFlip();

	boolean micrInsert(String data);

	boolean micrRemove(String data);
	
	boolean station(int station);

	void alert(int size);

	boolean drwOpened();

	void drwPulse(int size);
	
	void drwCheck(int line);

	boolean drwWatch(int timer);

	void cusDisplay(int size, String msg);

	void oplDisplay(int size, String customIs);

	void oplSignal(int size, int model);
	
	boolean hasKeylock();

	void start();

	void stop();

	void setEnabled(boolean toSP);

	/**
	 * These getters hand out the jpos controls themselves, so callers can make JavaPOS calls that
	 * the methods above do not wrap.
	 */
	CashDrawer getCashDrawer1();

	CashDrawer getCashDrawer2();

	BaseJposControl getPrinter1();

	BaseJposControl getPrinter2();

	LineDisplay getLineDisplay();

	Scanner getScanner1();

	Scanner getScanner2();

	BioIo getBiom();
}
