/*
 * Fiscal printer driver that brackets fiscal receipts, non-fiscal documents, fixed output, slip
 * insertion and slip removal with begin and end calls. Within a receipt it prints items,
 * variations, adjustments, taxes, subtotals and totals. Around that it handles the cash drawer, Z
 * reports, dates, barcodes, header and trailer lines and temporary items. Most print calls return
 * an int status. The beginNonFiscal, endNonFiscal and printNormal overloads that take a boolean
 * declare the checked ValidationRePrintException.
 */
package com.norsarel.asr;

import com.norsarel.jposservice.xml.fiscaltransactiontotals.FiscalTransactionTotals;

import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;

public abstract interface IFiscal {
	public void setInvoicePrinter(boolean printInvoice);
	
	public void setPOSID();
	
	public boolean isAvailable();
	
	public boolean isEnableFreeText();
	
	public String getFiscalTransactionDescription(int translateId);
	
	public void setAsyncMode(boolean asyncMode);
	
	public int printRecItem(long taxrate);
	
	public int printRecSubtotalAdjustment();
	
	public int printVariation(Itemdata itd, long taxRate, String id);
	
	/**
	 * The four beginFiscal overloads differ only in what they take: nothing, an id, a cash drawer
	 * flag, or a header flag with custom data.
	 */
	public int beginFiscal();
	
	public int beginFiscal(String id);
	
	public void readFiscalNumber();
	
	public int beginFiscal(boolean cashdrawer);
	
	public int beginFiscal(boolean printHeader, String customData);
	
	public void setAdditionalTrailer();
	
	public int endFiscal();
	
	public int voidFiscal();
	
	public int voidFiscal(int code);
	
	public boolean ping();
	
	/**
	 * Only this ping overload declares JposException.
	 */
	public boolean ping(boolean state) throws JposException;
	
	public FiscalTransactionTotals getXmlFiscalTotals();
	
	public int getMaxTenders();
	
	public int setTaxID();
	
	public int printAdditionalTax();
	
	public int printRecSubTotal();
	
	public int printRecTotal(boolean ignorePrint);
	
	public int beginNonFiscal();
	
	public int beginNonFiscal(int documentType, boolean forceOpen) throws ValidationRePrintException;
	
	public int endNonFiscal();
	
	public int endNonFiscal(boolean doRePrint) throws ValidationRePrintException;
	
	public int printNormal(String data);
	
	public int printNormal(String data, boolean doReprint) throws ValidationRePrintException;
	
	public int printNormal(int code, String data, boolean doRerint) throws ValidationRePrintException;
	
	public int beginFixedOutput(int documentType, int isServerMethod);
	
	public int printFixedOutput(int documentType, int demo, String in);
	
	public int endFixedOutput();
	
	/**
	 * Of the insertion and removal calls, only beginInsertion declares JposException.
	 */
	public int beginInsertion(int timeout) throws JposException;
	
	public int endInsertion();
	
	public int beginRemoval(int tout);
	
	public int endRemoval();
	
	public boolean getSlipPresent();
	
	public boolean getSlipStation();
	
	public int getSlpLineChars();
	
	public void setFiscalReceiptStation(int system);
	
	public void setRotation(int rotation);
	
	public void printZReport();
	
	public boolean checkTotal(Itemdata itd);
	
	public boolean checkTotal(long totVatExcl);
	
	public int waitAsynchronousPendingCommand();
	
	public int getPrinterState();
	
	public boolean getRecNearEnd();
	
	public boolean getSlipFormInserted();
	
	/**
	 * These take jpos event objects with the same signatures as the JavaPOS StatusUpdateListener
	 * and ErrorListener methods.
	 */
	public void statusUpdateOccurred(StatusUpdateEvent suevt);
	
	public void errorOccurred(ErrorEvent eevt);
	
	public void onPropertyEvent(Object gson, String gen, Object ud);
	
	public void openCashDrawer();
	
	public boolean isCashDrawerOpened();
	
	public void flipSlip();
	
	public void setDate();
	
	public void printBarCode(int station, String data, int type, int code, int height, int width, int trim);
	public void setLineChars(int station, int length);
	public void printFiscalPreferences();
	public void setLetterQuality(int station, boolean letterQuality);
	public void setBold(boolean bold);
	
	public String getFiscalTrailerLines();
	
	public void setDocumentOpened(boolean documentOpened);
	
	public boolean isDocumentOpened();
	 
	public void setTemporalItems(boolean enabled);
	
	/**
	 * Both directIO variants pass a count, an int array and an object, and declare JposException.
	 */
	public void directIOWithLargeDelay(int count, int[] data, Object o) throws JposException;
	
	public void directIO(int count, int[] data, Object o) throws JposException;
	
	public void cancelLastDocument();
	
	public void discardTemporalItems();
	
	public void setBarcode(int station, int nr, String data, String rotation);
	
	public String getTrailerLinesPre();
	public String getTrailerLinesPost();
	public void setPrintTendersInDNF(boolean b);
	
	public void create();

	public void setFiscalDate();

	public int beginFiscalReport();

	public void addFiscalTrailerLine(String trailerLine);

	public void showMessages();

	public void setEnableFiscalDocument(boolean fiscalReceiptTrailerDnf);

	public void setEnableNonFiscalDocument(boolean printPreFormattedMessages);

	public void setEnablePrintBarCode(boolean enableFiscalPrintBarCode);

	/**
	 * Returns an IFiscal, so callers can reach the instance currently in use through this same
	 * interface.
	 */
	public IFiscal getCurrentInstance();

	public void setSlpLineSpacing(int lineIntervals);
	
	public int getFiscalRounding();
	
}
