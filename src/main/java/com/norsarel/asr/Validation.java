/*
 * Holds one voucher as an ordered list of line elements and scripts, and prints it to a device
 * station. The constructor fixes code, origin, station and printing place, and the add methods
 * fill lineList. printText expands each ValidationJavaScript through Rhino into lines, then opens
 * a slip or non-fiscal block when the station and place call for it. It prints every element,
 * closes what it opened, and publishes events that can veto the print or force a reprint. getText
 * builds a flat text view of the same list, isValidationEnabled runs an optional gating script,
 * and static helpers wrap serializable objects in a Base64 string marker.
 */
package com.norsarel.asr;

import com.norsarel.jposservice.utils.Base64Helper;
import com.norsarel.jutils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Level;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * This class stores a list of Validation elements. Is able to Print all the elements at
 * once. There is a validation element for each line of the voucher.
 */
public class Validation implements Serializable
{
	/**
	 * Where the validation came from, one of the ORIGEN_ constants; the three-argument constructor
	 * stores ORIGEN_NONE.
	 */
	private final int origen;
	public int getOrigen() {
		return origen;
	}
	/**
	 * Bound as VALIDATION_CODE in every script scope and passed to the persistent printing station
	 * when printing starts.
	 */
	private final int code;
	public int getCode() {
		return code;
	}
	/**
	 * Bit mask of station constants. printText tests it for exact equality (SLIP, SHOW_MESSAGE,
	 * JOURNAL) and also for single bits (CUSTOM, PERSISTENT, JOURNAL, SHOW_MESSAGE), so a combined
	 * value only takes the bit-based branches.
	 */
	private final int station;
	public int getStation() {
		return station;
	}
	/**
	 * One of the *_PRINTING_PLACE values, always compared by equality; these are small integers
	 * rather than bits, so they cannot be combined.
	 */
	private final int printingPlace;
	public int getPrintingPlace() {
		return printingPlace;
	}

	/**
	 * Non-fiscal document type handed to beginNonFiscal when greater than zero; zero makes
	 * printText use the no-argument beginNonFiscal.
	 */
	private int DNFType;
	/**
	 * Takes precedence over DNFType when printText runs with isRePrint true and this value is
	 * greater than zero.
	 */
	private int DNFTypeOnRePrint;
	/**
	 * When true, printText calls FiscalMgr.setAdditionalTrailer after all lines are printed.
	 */
	private boolean printFiscalTrailerLines;
	/**
	 * Set to true by printText when receipt text goes inside a ticket whose fiscal printer has no
	 * free text; only the setter sets it back to false.
	 */
	private boolean printTextAsTrailerLines;
	private boolean reprintAvailable;
	/**
	 * Cleared at the start of each printText call and set by askForSlip when slip insertion fails.
	 */
	private boolean canceled;
	private boolean mandatory;
	/**
	 * Passed to every Engine.print, beginNonFiscal and endNonFiscal call made while printing this
	 * voucher.
	 */
	private boolean rePrintOnException;
	private boolean supervisorRePrintOnException;
	private int validationNumberOnCancel;
	/**
	 * True when the constructor received FISCAL_JOURNAL_STATION. printText then sets the fiscal
	 * receipt station to 1 before the non-fiscal block and to 2 after it.
	 */
	private final boolean fiscalJournalStation;
	/**
	 * Passed to ValidationRePrintOptions in printText; it starts as an empty string.
	 */
	private String source = "";
	/**
     * linked script
     */
    private String jsValidationEnabled;
    /**
     * administers the ability of the user for cancel the voucher
     */
    private boolean admitCancel = true;
    /**
     * indicates if the operation has to be cancel on error
     */
    private boolean cancelTransactionOnError = true;
    /**
     * Program send this voucher to electronic journal
     */
    private boolean sendToElectronicJournal = false;
    /**
     * indicates if the voucher should be confirmed after print
     */
    private boolean needConfirmation = false;
    /**
	 * Сontains an array of {@link ValidationElement}, {@link ValidationLine} and String objects
	 */
	private List<Object> lineList;
	/**
	 * Voucher message.
	 */
	private ValidationLine message = null;
	/**
	 * get any exception on a validation
	 */
	private ValidationPrintException exceptionInValidation;
	/**
	 * indicates how many lines per slip
	 */
	private int slipNumLines = -1;
	/**
	 * indicates how many lines to skip for print in the next slip
	 */
	private int slipOffsetLines = 0;
	/**
	 * Indicates a name to identify the validation. Just for tracing.
	 */
	private String name;
	/**
	 * need single validation print empty line
	 */
	private boolean printEmptyLine;

	/**
	 * When debug is enabled the system prints all validation in log file
	 */
	public static boolean DEBUG = false;

	/**
	 * indicates is the paper should be cut at the end of a no fiscal block
	 */
	public static boolean configCutPaperOnEndNonFiscal = false;

	/**
	 * indicates is the paper should be cut at the beginning of a no fiscal block
	 */
	public static boolean configCutPaperOnBeginNonFiscal = false;


    /**
     * This voucher is not configured to be printed
     */
	public final static int UNKNOWN_STATION = 0;

	/**
	 * This voucher should be printed in the station "J".
	 */
    public final static int JOURNAL_STATION = 0x00000010;

    /**
     * This voucher should be printed in the station "R".
     */
	public final static int RECEIPT_STATION = 0x00000002;

	/**
	 * This voucher should be printed in the station "S".
	 */
	public final static int SLIP_STATION = 0x00000004;


	/**
	 * if enabled 'Show Message Panel' the voucher is shown on the Status and Information Window
	 */
	public final static int SHOW_MESSAGE_STATION = 0x00000020;


	/**
	 * If enalbed, the voucher is printed inside a fiscal op (Receipt or CreditNote) using DNF command.
	 */
	public final static int FISCAL_JOURNAL_STATION = 0x00000040;

	/**
	 * if enabled station is done by a customer program
	 */
    public final static int CUSTOM_STATION = 0x00000080;

    /**
     * if enabled station will persist the print job until the device is available.
     */
    public final static int PERSISTENT_STATION = 0x00000100;

    /**
     * This voucher will not be printed
     */
	public final static int UNKNOWN_PRINTING_PLACE = 0x00000000;

	/**
	 * This voucher should be printed inside the transaction ticket.
	 */
	public final static int INSIDE_TICKET_PRINTING_PLACE = 0x00000001;

    /**
     * This voucher should be printed outside the transaction ticket.
     */
	public final static int OUTSIDE_TICKET_PRINTING_PLACE = 0x00000002;

	/**
	 *
	 * This voucher should be printed out of the transaction, after the PT finishes. Example: inventories
	 **/
	public final static int FINISHED_TICKET_PRINTING_PLACE = 0x00000003;
	
	/**
     * This voucher should be printed inside the transaction ticket.
     */
    public final static int INSIDE_TICKET_BEFORE_TRAILER_PRINTING_PLACE = 0x00000004;
    /**
     * Counted as an inside-ticket place by isInsidePrintingPlace, like
     * INSIDE_TICKET_PRINTING_PLACE and the before-trailer value.
     */
    public final static int INSIDE_TICKET_AFTER_TRAILER_PRINTING_PLACE = 0x00000005;

    public final static int MAX_PRIORITY = 0;
    public final static int LOW_PRIORITY = 10;

    /**
     *  No definition
     */
    public final static int ORIGEN_NONE = 0;
    /**
     *  Validation coming from Validation Descriptor
     */
    public final static int ORIGEN_DP = 1;
    /**
     * Validation coming from Re-Print
     */
    public final static int ORIGEN_REPRINT = 2;
    /**
     *  Validation from customer
     */
    public final static int ORIGEN_CUSTOMER = 10;

    /**
     * Javascript loading function.
     * Create an 'importPackage(java.io);' line for allow the use of all the java.io methods.
     * How to use, inside javascript you can write:
     * parent = loadScript("someScript.js");
     * loading the someScript.js, that can use data from parent script such as RUNTIME
     * var utilmethod = parent.utilmethod();
     *
     * do not use character ';' inside comments
     */
	public static final String LOAD_JS = "importPackage(java.io); function loadScript(name) { var script = ''; var f = new File(name); var br = new BufferedReader(new FileReader(f)); var line = null; while((line = br.readLine())!=null) {     script += line; } return eval(script);} ";

	/**
	 * Delegates with ORIGEN_NONE as the origin.
	 */
	public Validation(int code, int station, int printingPlace)
	{
		this(code, ORIGEN_NONE, station, printingPlace);
	}

	/**
	 * Builds an empty voucher with reprint available and not canceled. The empty-line option is
	 * copied from ValidationMgr's configuration here, so a later configuration change does not
	 * reach objects already built.
	 */
	public Validation(int code, int origen, int station, int printingPlace)
	{
		this.code = code;
		this.origen = origen;

		// Equality test: a station that combines FISCAL_JOURNAL_STATION with other bits is kept as
		// given and fiscalJournalStation stays false.
		if (station == FISCAL_JOURNAL_STATION) {
			this.station = RECEIPT_STATION;
			this.fiscalJournalStation = true;
		} else {
			this.station = station;
			this.fiscalJournalStation = false;
		}

		this.printingPlace = printingPlace;
		this.lineList = new ArrayList<Object>();
		this.DNFType = 0;
		this.DNFTypeOnRePrint = 0;
		this.printFiscalTrailerLines = false;
		this.setPrintTextAsTrailerLines(false);
		this.setReprintAvailable(true);
		this.setCanceled(false);
		this.setValidationNumberOnCancel(0);
		this.setPrintEmptyLine(ValidationMgr.getInstance().configPrintEmptyLine);
	}

	public void addValidationElement(ValidationElement element)
	{
		// Null elements are dropped without notice, so this path never adds null to lineList.
		if (element != null) {
			lineList.add(element);
		}
	}

	public void setMessage(ValidationLine message)
	{
		this.message = message;
	}

	/**
	 * Returns the message text for the item, or an empty string when none is set; askForSlip uses
	 * the length to choose which slpInsert overload to call.
	 */
	public String getMessage(Itemdata item)
	{
		if (message != null)
		{
			return message.getText(item);
		}
		return "";
	}

	public boolean isPrintingPlace(int printingPlace)
	{
		return this.printingPlace == printingPlace;
	}

	private boolean isInsidePrintingPlace(int printingPlace)
	{
		// Three places count as inside the ticket: plain, before trailer and after trailer.
		return printingPlace == INSIDE_TICKET_PRINTING_PLACE || printingPlace == INSIDE_TICKET_BEFORE_TRAILER_PRINTING_PLACE || printingPlace == INSIDE_TICKET_AFTER_TRAILER_PRINTING_PLACE;
	}

	/**
	 * Builds a new list in which each ValidationJavaScript is replaced in place by the elements
	 * its script yields, keeping order; other entries are copied as they are. Example: [lineA,
	 * script, lineB] with a script giving two lines becomes [lineA, s1, s2, lineB]. Scripts run
	 * again on every call.
	 */
	List<Object> getExpandableList(Itemdata item)
	{
		List<Object> expandable = new ArrayList<Object>();
		for (int i = 0; i < lineList.size(); i++)
		{
			if (lineList.get(i) instanceof ValidationJavaScript)
			{
				List<Object> l = getValidationJavaScript(item, (ValidationJavaScript)lineList.get(i));
				if (l != null) {
					Collections.addAll(expandable, l.toArray());
				}
			}
			else
				expandable.add(lineList.get(i));
		}
		return expandable;
	}

	/**
	 * Runs the script file in a fresh Rhino scope. A result convertible to ValidationElement
	 * becomes the only entry; otherwise the result's string form is split on newlines and each
	 * piece is wrapped as a one-text ValidationLine. Any failure is logged and the list collected
	 * so far, possibly empty, is returned.
	 */
	List<Object> getValidationJavaScript(Itemdata item, ValidationJavaScript valScript)
	{
		List<Object> expandable = new ArrayList<Object>();
		// Context.enter binds a Rhino context to the current thread; the finally block's
		// Context.exit pairs with it on every path.
		Context cx = Context.enter();
		try {
            DetectCharSet charSet = DetectCharSet.getInstance();
            Scriptable so = new ImporterTopLevel(cx);
            ScriptableObject.putProperty(so, "RUNTIME", Context.javaToJS(RunTime.get((Item)item), so) );
            ScriptableObject.putProperty(so, "OPTIONS", Context.javaToJS(valScript.getOptions(), so) );
            ScriptableObject.putProperty(so, "FILENAME", Context.javaToJS(valScript.getFileName(), so) );
			ScriptableObject.putProperty(so, "STATION", Context.javaToJS(new Integer(station), so) );
			ScriptableObject.putProperty(so, "PRINTING_PLACE", Context.javaToJS(new Integer(printingPlace), so) );
		    ScriptableObject.putProperty(so, "VALIDATION_CODE", Context.javaToJS(new Integer(code), so) );
            ScriptableObject.putProperty(so, "PRINT_DATA", Context.javaToJS(RunTime.printData, so) );
            // Only the source text of the loadScript helper is bound, so a script must evaluate
            // LOAD_JS itself before it can call loadScript.
            ScriptableObject.putProperty(so, "LOAD_JS", Context.javaToJS(LOAD_JS, so) );
            BufferedReader reader = charSet.getFileReader(valScript.getFileName());
            Object result = cx.evaluateReader(so, reader, valScript.getFileName(), 1, null);
            ValidationElement e = null;
            boolean transformToText = false;
            try {
				// jsToJava throws when the result is not a ValidationElement, which switches to
				// the text mode below.
				e = (ValidationElement )Context.jsToJava(result, ValidationElement.class);
				expandable.add(e);
			} catch (Exception excpt) {
				transformToText = true;
			}
            if(transformToText) {
				String lines = Context.toString(result);
				// Example: a result "A\nB" gives two ValidationLine objects, "A" and "B"; a
				// trailing newline adds no empty last line because String.split drops trailing
				// empty strings.
				String [] line = lines.split("\\n");
				for (int j = 0; j < line.length; j++) {
					ValidationLine currentValidationLine = new ValidationLine(this);
					currentValidationLine.addValidationPrintElement(new ValidationPrintTextElement(line[j]));
					expandable.add(currentValidationLine);
				}
            }
            reader.close();
        } catch (Exception ex) {
            Log.stackTrace(Level.ERROR, getClass(), ex);
		}finally{
			Context.exit();
		}
		return expandable;
	}

	/**
	 * Ask for slip.
	 * @param item
	 * @return canceled operation
	 */
	private boolean askForSlip(Itemdata item) {
		String message = getMessage(item);
		boolean ok = true;
		boolean askForSlip = true;
		// The loop repeats while insertion fails and admitCancel is false, so with admitCancel
		// false it only ends once a slip is inserted.
		while (askForSlip) {
			if (message.length() > 0) {
				ok = DevIo.slpInsert(0, message, cancelTransactionOnError);
			} else {
				ok = DevIo.slpInsert(0, cancelTransactionOnError);
			}

			if (ok || admitCancel) {
				askForSlip = false;
			}
		}

		// A failed insertion marks the voucher canceled and returns true so the caller stops
		// printing.
		if (!ok) {
			this.setCanceled(true);
			return true;
		}

		// Feeds slipOffsetLines blank lines before the voucher text on each newly inserted slip.
		if (slipOffsetLines > 0) {
			offsetLines(station, slipOffsetLines);
		}
		return false;
	}

	/**
	 * Prints numLines lines of ten spaces on the station; a reprint exception on one line is
	 * printed to the error stream and the loop goes on with the next.
	 */
	private void offsetLines(int station, int numLines) {
		for (int i = 0; i < numLines; i++) {
			try {
				Engine.getInstance().print(station, "          ", true, rePrintOnException);
			} catch (ValidationRePrintException e) {
				e.printStackTrace();
			}
		}
	}

	/**
     * Prints all the validation lines.
     * Outside an open fiscal document the printer is put in a non-fiscal receipt while the validation is printed.
     */
	public void printText(Itemdata item, boolean isCopy, boolean isRePrint) throws ValidationRePrintException
	{
	    if(Validation.DEBUG) Log.group(getClass()).info("Validation Print Text");

		// Listeners of VALIDATION_CONFIRMATION can veto the print by answering with the
		// invalidData code; nothing is printed and canceled keeps its previous value.
		ErrorCode rta = Action.publishEvent(this, ActionEvent.VALIDATION_CONFIRMATION, new ValidationMgr.ValidationPrinted((Item)item, this));
		if ( rta.getCode() == ErrorCode.invalidData().getCode() )
		{
			Log.group(getClass()).info("Cancel Printing");
			return;
		}

		// Reset before the copy check below, so a copy skipped because reprint is unavailable
		// reads as not canceled.
		setCanceled(false);
		boolean printCopyPrinted = false;

		if(isCopy && !isReprintAvailable()) {
			return;
		}

        // Records whether this call opened a non-fiscal block, so the same call closes it at the
        // end.
        boolean dnf = false;

		// A slip station first needs a slip inserted; if that fails the method returns with
		// canceled set.
		if(station == Validation.SLIP_STATION) {
			if (askForSlip(item)) {
				return;
			}
		} else if ( ( (station & CUSTOM_STATION) == 0 ) && station != Validation.SHOW_MESSAGE_STATION && station != Validation.JOURNAL_STATION &&
				(printingPlace == OUTSIDE_TICKET_PRINTING_PLACE || printingPlace == FINISHED_TICKET_PRINTING_PLACE ||
				(isInsidePrintingPlace(printingPlace) &&
				FiscalMgr.getInstance().isAvailable() && !FiscalMgr.getInstance().isDocumentOpened() ) ) )
		{
			// Reached for a non-custom station other than show-message and journal when the
			// voucher prints outside the ticket, after it, or inside it while the fiscal printer
			// is available with no document open; the text then goes inside a non-fiscal document.
			if(DEBUG) Log.group(getClass()).info("Begin No Fiscal");
			// The cut before the block applies only to the outside-ticket place, while the cut at
			// the end applies to every non-fiscal block.
			if((printingPlace == OUTSIDE_TICKET_PRINTING_PLACE) && configCutPaperOnBeginNonFiscal)
				DevIo.cutPaper();

			if(fiscalJournalStation) {
				FiscalMgr.getInstance().setFiscalReceiptStation(1);
			}

			// Example: DNFType 0, DNFTypeOnRePrint 3 and isRePrint true open type 3; the same
			// values with isRePrint false use the no-argument beginNonFiscal.
			if (DNFType > 0 || (DNFTypeOnRePrint > 0 && isRePrint)) {
				if(DNFTypeOnRePrint > 0 && isRePrint) {
					FiscalMgr.getInstance().beginNonFiscal(DNFTypeOnRePrint, rePrintOnException);
				}
				else {
					FiscalMgr.getInstance().beginNonFiscal(DNFType, rePrintOnException);
				}
			}
			else {
				FiscalMgr.getInstance().beginNonFiscal();
			}
			dnf = true;
		}

		// Inside a ticket whose fiscal printer refuses free text, receipt text is flagged to go
		// out as trailer lines instead.
		if( !dnf && station == RECEIPT_STATION &&
			isInsidePrintingPlace(printingPlace) &&
			FiscalMgr.getInstance().isAvailable() && 
			!FiscalMgr.getInstance().isEnableFreeText())
		{
			setPrintTextAsTrailerLines(true);
		}

		if(DEBUG) Log.group(getClass()).info("Expand Scripts");
		List<Object> expandable = getExpandableList(item);
		// Only copies publish these options to listeners; the loop below reads from them the index
		// for the copy text, the centering choice and the ignore patterns.
		ValidationMgr.ValidationRePrintOptions options = new ValidationMgr.ValidationRePrintOptions(this, expandable.size(), source);
		if(isCopy)
		{
			Action.publishEvent(this, ActionEvent.RE_PRINT_VALIDATION_OPTIONS, options);
		}

		// The persistent bit wraps the whole line loop between start and end calls on the
		// persistent printing station.
		if ((station & PERSISTENT_STATION) > 0) {
			ValidationMgr.getInstance().persitentPrintingStation.start(this.code, name, station);
		}

		if(DEBUG) Log.group(getClass()).info("Print Lines");
		// stationToPrint is the mask for device calls; station itself stays unchanged for the
		// later tests.
		int stationToPrint = station;
		// Without version-2 compatibility, a journal bit also sets the value 1 and the
		// electronic-journal option adds the journal bit. Example: station 0x12 (journal plus
		// receipt) prints on 0x13.
		if (!Engine.isVersionCompatibility2()) {
			if(((station & JOURNAL_STATION)>0)) {
				stationToPrint |= 1;
			}
			if (isSendToElectronicJournal()) {
				stationToPrint |= JOURNAL_STATION;
			}
		}
		// Collects the text shown in the message panel when the show-message bit is set.
		List<String> lines = new ArrayList<String>();
		for(int i=0; i<expandable.size(); i++)
		{
			// With slipNumLines N above zero on a slip station, the slip is removed and a new one
			// requested before each index i where (i+1) % N is 0. Example: N=10 swaps before
			// indices 9, 19 and so on, so the first slip gets indices 0 to 8. A failed insertion
			// returns at once.
			if(slipNumLines > 0 && ((i+1) % slipNumLines) == 0 && station == Validation.SLIP_STATION) {
				DevIo.slpRemove();
				if (askForSlip(item)) {
					return;
				}
			}

			// A skip index of -1 disables the copy text inside the loop and also the fallback
			// after it.
			if(options.getSkipLines() == -1) {
				printCopyPrinted = true;
			} else if(!printCopyPrinted && isCopy && options.getSkipLines() == i) {
				String text = Mnemo.getMenu(207);
				if(options.isCenterText())
					text = FmtIo.center(text.trim(), 40, ' ');
				if (DEBUG) Log.group(getClass()).info("Print: '" + text + "'");

				if((station & SHOW_MESSAGE_STATION)>0) {
					lines.add(text);
				}

				Engine.getInstance().print(stationToPrint, text, true, rePrintOnException);
				printCopyPrinted = true;
			}

			// The ignore option is a semicolon-separated list; an element whose text contains any
			// entry is not printed. Example: "TOTAL;CARD" drops a line "TOTAL 12.00".
			String ignore = options.getIgnoreLinesWith();
			boolean ignoreLine = false;
			if(ignore != null && ignore.length() > 0) {
				String line = ( (ValidationElement)expandable.get(i)).getText(item);
				String [] ignoreList = ignore.split(";");
				if(line != null && ignoreList != null) {
					for(int index=0; index<ignoreList.length && !ignoreLine; index++) {
						if(line.indexOf(ignoreList[index]) >= 0) {
							ignoreLine = true;
						}
					}
				}
			}

			if(!ignoreLine) {
				if (DEBUG) Log.group(getClass()).info("Print: '" + ( (ValidationElement)expandable.get(i)).getText(item) + "'");

				// Only ValidationLine entries add text to the message panel; other element types
				// still print.
				if((station & SHOW_MESSAGE_STATION)>0  && (ValidationElement)expandable.get(i) instanceof ValidationLine) {
					ValidationLine line = (ValidationLine)expandable.get(i);
					lines.add(line.getText(item));
				}

				// The first ValidationPrintException is stored and ends the loop; the remaining
				// lines are skipped, but the closing steps below still run.
				try {
					( (ValidationElement)expandable.get(i)).printText(item, stationToPrint, rePrintOnException);
				} catch (ValidationPrintException e) {
					exceptionInValidation = e;
					break;
				}
			}
		}
		if (lines.size()>0) {
			RunTime.get().panel.showMessage(lines);
		}
		if(printFiscalTrailerLines) {
			if(DEBUG) Log.group(getClass()).info("Print Additional trailer");
			FiscalMgr.getInstance().setAdditionalTrailer();
		}

		// If the loop never reached the skip index, for example because there are fewer lines than
		// the index, the copy text is printed after all lines.
		if(isCopy && !printCopyPrinted) {
		    Engine.getInstance().print(stationToPrint, Mnemo.getMenu(207), true, rePrintOnException);
		}

		// This compares station, so a slip is removed even when extra bits were added to the
		// printing station.
		if(station == SLIP_STATION) {
			DevIo.slpRemove();
	    }

		// Closes the non-fiscal block this call opened, cutting paper first when configured, and
		// sets the fiscal receipt station back to 2 for fiscal-journal vouchers.
		if(dnf) {
			if(DEBUG) Log.group(getClass()).info("End No Fiscal");
			if(configCutPaperOnEndNonFiscal)
				DevIo.cutPaper();
			
			FiscalMgr.getInstance().endNonFiscal(rePrintOnException);

			if(fiscalJournalStation) {
				FiscalMgr.getInstance().setFiscalReceiptStation(2);
			}
		}

		if ((station & PERSISTENT_STATION) > 0) {
			ValidationMgr.getInstance().persitentPrintingStation.end();
		}

		// A VALIDATION_PRINTED listener answering invalidData makes the caller print again through
		// ValidationRePrintException, raised after devices were released.
		rta = Action.publishEvent(this, ActionEvent.VALIDATION_PRINTED, new ValidationMgr.ValidationPrinted((Item)item, this));
		if ( rta.getCode() == ErrorCode.invalidData().getCode() )
		{
			Log.group(getClass()).info("Re-Printing");
			throw new ValidationRePrintException();
		}

		// needConfirmation is cleared on the object itself, so later calls on this voucher skip
		// confirmation too.
		if (this.exceptionInValidation != null) {
			needConfirmation = false;
		}
		// A refused confirmation is reported the same way as a listener-requested reprint.
		if (needConfirmation) {
			if(!ValidationMgr.getInstance().confirmVoucher(this)) {
				Log.group(getClass()).info("Re-Printing");
				throw new ValidationRePrintException();
			}
		}
		if(DEBUG) Log.group(getClass()).info("End Print Text");
	}
	/**
     * Executes the javascript and returns its result split in lines.
     */
	public static List<String> execValidation(String options, String fileName, Item item)
	{
	    Context cx = Context.enter();
        try {
            DetectCharSet charSet = DetectCharSet.getInstance();
            Scriptable so = new ImporterTopLevel(cx);
            ScriptableObject.putProperty(so, "RUNTIME", Context.javaToJS(RunTime.get(item), so) );
            ScriptableObject.putProperty(so, "OPTIONS", Context.javaToJS(options, so) );
            ScriptableObject.putProperty(so, "FILENAME", Context.javaToJS(fileName, so) );
            // No voucher exists here, so STATION, PRINTING_PLACE and VALIDATION_CODE are bound as
            // 0, and LOAD_JS is not bound.
            ScriptableObject.putProperty(so, "STATION", Context.javaToJS(new Integer(0), so) );
			ScriptableObject.putProperty(so, "PRINTING_PLACE", Context.javaToJS(new Integer(0), so) );
            ScriptableObject.putProperty(so, "VALIDATION_CODE", Context.javaToJS(new Integer(0), so) );
            ScriptableObject.putProperty(so, "PRINT_DATA", Context.javaToJS(RunTime.printData, so) );
            BufferedReader reader = charSet.getFileReader(fileName);
            Object result = cx.evaluateReader(so, reader, fileName, 1, null);
            String lines = Context.toString(result);
            // The result is always split into text lines; unlike getValidationJavaScript, no
            // ValidationElement conversion is tried.
            String [] line = lines.split("\\n");
            List<String> ls = new ArrayList<String>();
            for(String string : line) {
            	ls.add(string);
            }
            reader.close();
            return ls;
        } catch (Exception ex) {
            Log.stackTrace(Level.ERROR, Validation.class, ex);
		}finally{
			Context.exit();
		}
		// Reached only when reading or evaluation fails, so callers receive null in that case.
		return null;
	}

	/**
	 * Joins the text of each element the script yields with ";", the separator getText later
	 * splits on; an element whose text is null appends the word null.
	 */
	private String getJavaScriptValidationTextLines(Itemdata item, ValidationJavaScript vJavaScript) {
		String line = "";
		StringBuilder sb = new StringBuilder();
		List<Object> list = getValidationJavaScript(item, vJavaScript);
		for(int i=0; i<list.size(); i++)
		{
			if (i>0)
			{
				sb.append(";");
			}
			ValidationElement vElement = (ValidationElement)list.get(i);
			sb.append(vElement.getText(item));
		}
		line = sb.toString();
		return line;
	}

	/**
	 * Returns an array of string.
	 */
	public String[] getText(Itemdata item)
	{
		// Concatenates each entry's text with ";" and splits on ";", so one entry containing ";"
		// yields several strings. Example: "A", null, "B;C" gives A, B, C. The separator depends
		// on the index, so a null first entry makes the result start with an empty string.
		String line;
		StringBuffer lines = new StringBuffer(1024);
		for(int i=0; i<lineList.size(); i++)
		{
			if (lineList.get(i) instanceof ValidationJavaScript)
			{
				line = getJavaScriptValidationTextLines(item, (ValidationJavaScript)lineList.get(i));
			}
			else
			{
				line = ((ValidationElement)lineList.get(i)).getText(item);
			}
			if (line != null) {
				if (i>0)
				{
					lines.append(";");
				}
				lines.append(line);
			}
		}
		// An empty lineList gives an array holding one empty string, since "".split(";") returns
		// [""].
		return lines.toString().split(";");
	}

	/**
	 * Values above zero select the non-fiscal document type that printText opens.
	 */
	public void setDNFType(int DNFType) {
		this.DNFType = DNFType;
	}
	
	/**
    * Define DNF Type for only Re-Print
    */
   public void setDNFTypeOnRePrint(int DNFType) {
       this.DNFTypeOnRePrint = DNFType;
   }

	public void setPrintFiscalTrailerLines(boolean printFiscalTrailerLines) {
		this.printFiscalTrailerLines = printFiscalTrailerLines;
	}

	public void setPrintTextAsTrailerLines(boolean printTextAsTrailerLines) {
		this.printTextAsTrailerLines = printTextAsTrailerLines;
	}

	public boolean isPrintTextAsTrailerLines() {
		return printTextAsTrailerLines;
	}

	/**
	 * When false, printText returns without printing for copies.
	 */
	public void setReprintAvailable(boolean reprintAvailable) {
		this.reprintAvailable = reprintAvailable;
	}

	public boolean isReprintAvailable() {
		return reprintAvailable;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setValidationNumberOnCancel(int validationNumberOnCancel) {
		this.validationNumberOnCancel = validationNumberOnCancel;
	}

	public int getValidationNumberOnCancel() {
		return validationNumberOnCancel;
	}

	/**
	 * Scripts without a file name are not added, so every script in lineList has a non-null file
	 * name.
	 */
	public void addScript(ValidationJavaScript validationScript)
	{
		if ((validationScript != null) && (validationScript.getFileName() != null))
		{
			lineList.add(validationScript);
		}
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isRePrintOnException() {
		return rePrintOnException;
	}

	public void setRePrintOnException(boolean rePrintOnException) {
		this.rePrintOnException = rePrintOnException;
	}

	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Set a javascript that will be called for verify if the voucher will be printed
	 * @param jsValidationEnabled
	 */
	public void setJsValidationEnabled(String jsValidationEnabled)
	{
		this.jsValidationEnabled = jsValidationEnabled;
	}

	/**
	 * Returns true when no script is set. Otherwise it runs the script with the printing bindings
	 * except OPTIONS and LOAD_JS and returns its Boolean result. A result that does not convert,
	 * or any error while reading or evaluating, is logged and counts as true, so only a false
	 * result suppresses the voucher.
	 */
	public boolean isValidationEnabled(Itemdata item)
	{
	    if(this.jsValidationEnabled != null) {
    	    DetectCharSet charSet = DetectCharSet.getInstance();
    	    Context cx = Context.enter();
    	    try {
                Scriptable so = new ImporterTopLevel(cx);
                ScriptableObject.putProperty(so, "RUNTIME", Context.javaToJS(RunTime.get((Item)item), so) );
                ScriptableObject.putProperty(so, "FILENAME", Context.javaToJS(this.jsValidationEnabled, so) );
                ScriptableObject.putProperty(so, "STATION", Context.javaToJS(new Integer(this.station), so) );
    			ScriptableObject.putProperty(so, "PRINTING_PLACE", Context.javaToJS(new Integer(this.printingPlace), so) );
    	        ScriptableObject.putProperty(so, "VALIDATION_CODE", Context.javaToJS(new Integer(this.code), so) );
    	        ScriptableObject.putProperty(so, "PRINT_DATA", Context.javaToJS(RunTime.printData, so) );
                BufferedReader reader = charSet.getFileReader(this.jsValidationEnabled);
                Object result;
                try {
                    result = cx.evaluateReader(so, reader, this.jsValidationEnabled, 1, null);
                } finally {
                    // The reader is closed even when evaluation throws.
                    reader.close();
                }
    	        try {
    				Boolean rta = (Boolean)Context.jsToJava(result, Boolean.class);
    	            return rta;
    			} catch (Exception e) {
    	            Log.stackTrace(Level.ERROR, getClass(), e);
    				return true;
    			}
            } catch (Exception ex) {
                Log.stackTrace(Level.ERROR, getClass(), ex);
    		}finally{
    			Context.exit();
    		}
        }
		return true;
	}
	/**
	 * With false, askForSlip repeats slip insertion until it succeeds.
	 */
	public void setAdmitCancel(boolean admitCancel) {
		this.admitCancel = admitCancel;
	}

	/**
	 * Passed to every slpInsert call made by askForSlip.
	 */
	public void setCancelTransactionOnError(boolean cancelTransactionOnError) {
		this.cancelTransactionOnError = cancelTransactionOnError;
	}

	/**
	 * Defaults to -1; any value of zero or less disables slip swapping in printText.
	 */
	public void setSlipNumLines(int numLines) {
		this.slipNumLines = numLines;
	}

	public int getSlipNumLines() {
		return slipNumLines;
	}

	/**
	 * Number of blank lines fed after each slip insertion.
	 */
	public void setSlipOffsetLines(int offsetLines) {
		this.slipOffsetLines = offsetLines;
	}

	public int getSlipOffsetLines() {
		return slipOffsetLines;
	}

	public boolean isSendToElectronicJournal() {
		return sendToElectronicJournal;
	}

	public void setSendToElectronicJournal(boolean sendToElectronicJournal) {
		this.sendToElectronicJournal = sendToElectronicJournal;
	}

	public boolean isNeedConfirmation() {
		return needConfirmation;
	}

	/**
	 * When true, printText asks ValidationMgr to confirm the voucher after printing; a print error
	 * clears it.
	 */
	public void setNeedConfirmation(boolean needConfirmation) {
		this.needConfirmation = needConfirmation;
	}

	public boolean isSupervisorRePrintOnException() {
		return supervisorRePrintOnException;
	}

	public void setSupervisorRePrintOnException(boolean supervisorRePrintOnException) {
		this.supervisorRePrintOnException = supervisorRePrintOnException;
	}

	public void setPrintEmptyLine(boolean printEmptyLine) {
		this.printEmptyLine = printEmptyLine;
	}
	/**
	 * @return whether empty lines are printed, by default as set in configuration
	 */
	public boolean isPrintEmptyLine() {
		return printEmptyLine;
	}
	/**
	 * Holds the last ValidationPrintException from printText; a later successful print does not
	 * clear it.
	 */
	public ValidationPrintException getExceptionInValidation() {
		return exceptionInValidation;
	}

	/**
	 * Wraps the serialized object in a "<Base64Object:...>" marker; returns null if serialization
	 * throws IOException.
	 */
	public static String toBase64String(Serializable o){
		try {
			return "<Base64Object:"+Base64Helper.toString(o)+">";
		} catch (IOException e) {
			Log.group(Validation.class).error(e);
			return null;
		}
	}

	/**
	 * Detects the marker anywhere in the string, not only at its start; a null argument throws.
	 */
	public static boolean isBase64String(String o){
		return o.contains("<Base64Object:");
	}

	/**
	 * Removes newlines, then drops the marker prefix and one trailing character, taking for
	 * granted that the string starts with the marker and ends with ">". Example:
	 * "<Base64Object:QUJD>" decodes "QUJD". Any failure, including a too-short string, is logged
	 * and gives null.
	 */
	public static Serializable fromBase64String(String o){
		try {
			o = o.replaceAll("\n", "");
			o = o.substring("<Base64Object:".length(), o.length()-1);
			return (Serializable)Base64Helper.toObject(o);
		} catch (IOException e) {
			Log.group(Validation.class).error(e);
		} catch (RuntimeException e) {
			Log.group(Validation.class).error(e);
		} catch (ClassNotFoundException e) {
			Log.group(Validation.class).error(e);
		}
		return null;
	}

	public String getName() {
		return name;
	}

	/**
	 * The name is passed to the persistent printing station when printing starts.
	 */
	public void setName(String name) {
		this.name = name;
	}

}
