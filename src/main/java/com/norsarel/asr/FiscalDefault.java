/*
 * Provides an IFiscal that drives no device: every method either does nothing or returns a fixed
 * value, so callers can run without a fiscal printer. FiscalMgr.create falls back to it when the
 * named class cannot be instantiated, and getCurrentInstance hands back this same object. Numeric
 * calls return 0, state queries return false and checkTotal accepts anything. No state is kept
 * between calls, so call order does not matter.
 */
package com.norsarel.asr;

import com.norsarel.jposservice.xml.fiscaltransactiontotals.FiscalTransactionTotals;

import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;

public class FiscalDefault implements IFiscal
{
	public FiscalDefault() {}
	public void create() {}
	/**
	 * Both checkTotal overloads return true for any item or total, so no total is ever rejected
	 * here.
	 */
	public boolean checkTotal( Itemdata item ) { return true; }
	public boolean checkTotal( long currentTotal ) { return true; }
	public void cancelLastDocument() {}
	public void discardTemporalItems() {}
	/**
	 * The fiscal trailer comes back as an empty string, while the pre and post trailer getters
	 * below return null, so a caller reading both kinds must handle each.
	 */
	public String getFiscalTrailerLines() { return ""; }
	public String getTrailerLinesPost() { return null; }
	public String getTrailerLinesPre() { return null; }
	public void onPropertyEvent( Object source, String pName, Object pValue ) {}
	/**
	 * Every beginFiscal overload returns 0 whatever its arguments, and none of them changes what
	 * isDocumentOpened reports.
	 */
	public int beginFiscal() { return 0; }
	public int beginFiscal( boolean logUnknowState ) { return 0; }
	public int beginFiscal( String register ) { return 0; }
	public int beginFiscal( boolean logUnknowState, String register ) { return 0; }
	public int beginFiscalReport() { return 0; }
	public int beginFixedOutput( final int station, final int documentType ) { return 0; }
	/**
	 * Declared to throw JposException but never does; the same holds for the other throwing
	 * methods here, such as beginNonFiscal and printNormal with cnclTrn.
	 */
	public int beginInsertion( int timeout ) throws JposException { return 0; }
	public int beginNonFiscal() { return 0; }
	public int beginNonFiscal( final int DNFType, final boolean cnclTrn ) throws ValidationRePrintException { return 0; }
	public int beginRemoval( int timeout ) { return 0; }
	public void directIO( final int command, final int[] data, final Object object ) throws JposException {}

	public void directIOWithLargeDelay(final int command, final int[] data, final Object object) throws JposException { }

	public int endFiscal() { return 0; }
	public int endFixedOutput() { return 0; }
	public int endInsertion() { return 0; }
	public int endNonFiscal() { return 0; }
	public int endNonFiscal( final boolean cnclTrn ) throws ValidationRePrintException { return 0; }
	public int endRemoval() { return 0; }
	public void errorOccurred( ErrorEvent e ) {}
	public void flipSlip() {}
	public int getPrinterState() { return 0; }
	public boolean getRecNearEnd() { return false; }
	public boolean getSlipFormInserted() { return false; }
	public boolean getSlipPresent() { return false; }
	public boolean getSlipStation() { return false; }
	public int getSlpLineChars() { return 0; }
	/**
	 * Reports false, so the device always reads as unavailable.
	 */
	public boolean isAvailable() { return false; }
	public boolean isDocumentOpened() { return false; }
	public boolean isEnableFreeText() { return false; }
	public void openCashDrawer() {}
	public void printFiscalPreferences() {}
	public int printFixedOutput( final int documentType, final int lineNumber, final String data ) { return 0; }
	public int printNormal( String data ) { return 0; }
	public int printNormal( final String data, final boolean cnclTrn ) throws ValidationRePrintException { return 0; }
	public int printNormal( final int station, final String data, final boolean cnclTrn ) throws ValidationRePrintException { return 0; }
	public int printAdditionalTax() { return 0; }
	public int printRecItem( final long variablePrice ) { return 0; }
	public int printRecSubTotal() { return 0; }
	public int printRecSubtotalAdjustment() { return 0; }
	public int printRecTotal( final boolean cnclTrn ) { return 0; }
	public int printVariation( final Itemdata item, final long variablePrice, final String printText ) { return 0; }
	public void printZReport() {}
	public void setAsyncMode( final boolean asyncMode ) {}
	public void setBold( final boolean op ) {}
	public void setDate() {}
	/**
	 * The value is dropped, so isDocumentOpened keeps returning false after any call here.
	 */
	public void setDocumentOpened( boolean documentOpened ) {}
	public void setFiscalDate() {}
	public void setFiscalReceiptStation( final int controlState ) {}
	public void setInvoicePrinter( final boolean op ) {}
	public void setLineChars( final int station, final int printerId ) {}
	public void setPOSID() {}
	public void setPrintTendersInDNF( boolean printTendersInDNF ) {}
	public void setRotation( int rotation ) {}
	public int setTaxID() { return 0; }
	public void setTemporalItems( final boolean temporalItems ) {}
	public void showMessages() {}

	public void statusUpdateOccurred( final StatusUpdateEvent statusUpdateEvent ) {}
	public int voidFiscal() { return 0; }
	public int voidFiscal( final int xmlDocNum ) { return 0; }
	public int waitAsynchronousPendingCommand() { return 0; }
	/**
	 * Returns itself, so FiscalMgr.getInstance yields this object rather than a delegate.
	 */
	public IFiscal getCurrentInstance() { return this; }

	@Override public void addFiscalTrailerLine( String s )
	{
	}

	/**
	 * Returns an empty description for any id, including unknown or negative ones.
	 */
	@Override public String getFiscalTransactionDescription( final int id )
	{
		return "";
	}

	/**
	 * No totals exist, so callers receive null rather than an empty FiscalTransactionTotals.
	 */
	@Override public FiscalTransactionTotals getXmlFiscalTotals()
	{
		return null;
	}

	@Override public boolean isCashDrawerOpened()
	{
		return false;
	}

	/**
	 * Both ping overloads return false, so a connectivity check always fails.
	 */
	@Override public boolean ping()
	{
		return false;
	}

	@Override public boolean ping( boolean readResponse ) throws JposException
	{
		return false;
	}

	@Override public void printBarCode( int station, String code, int symbology, int height, int width, int alignment, int textPosition )
	{
	}

	@Override public void readFiscalNumber()
	{

	}

	@Override public void setAdditionalTrailer()
	{

	}

	@Override public void setBarcode( int height, int width, String code, String text )
	{

	}

	@Override public void setEnableFiscalDocument( boolean enableFiscalDocument )
	{

	}

	@Override public void setLetterQuality( int station, boolean quality )
	{

	}

	@Override public void setSlpLineSpacing( int param )
	{

	}

	/**
	 * Reports 0 as the fiscal rounding.
	 */
	@Override public int getFiscalRounding()
	{
		return 0;
	}

	/**
	 * A very large limit, so code that caps the number of tenders by this value effectively never
	 * reaches it.
	 */
	@Override public int getMaxTenders()
	{
		return 1000000;
	}

	@Override public void setEnableNonFiscalDocument( final boolean enable )
	{

	}

	@Override public void setEnablePrintBarCode( final boolean state )
	{

	}
}
