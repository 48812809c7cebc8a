package com.norsarel.asr;

import com.norsarel.asr.xml.XMLFactory;
import com.norsarel.asr.xui.XInvokeAndWait;
import com.norsarel.asr.xui.XRefreshDisplay;
import com.norsarel.jposservice.utils.BarCodeParam;
import com.norsarel.jposservice.utils.NCRFiscalPrinterConst;
import com.norsarel.jposservice.xml.fiscaltransactiontotals.FiscalTransactionTotals;
import com.norsarel.jposservice.xml.fiscalztotals.FiscalZTotals;
import com.norsarel.jposservice.xml.fiscalztotalsbyvat.Detail;
import com.norsarel.jposservice.xml.fiscalztotalsbyvat.FiscalZTotalsByVat;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Mask;
import com.norsarel.jutils.Util;
import com.norsarel.percalc.xml.perceptionstoapply.PerceptionToApply;
import com.norsarel.percalc.xml.perceptionstoapply.PerceptionsToApply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import jpos.BaseJposControl;
import jpos.FiscalPrinter;
import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import org.apache.log4j.Level;

/**
 * Registers itself on its own FiscalPrinter as error and status listener in init, and implements
 * IFiscal so callers can go through getCurrentInstance instead of the static getters.
 */
public class Fiscal extends Struc implements ErrorListener,
		StatusUpdateListener, JposConst, FiscalPrinterConst,
		IPropertyListener, NCRFiscalPrinterConst, IFiscal {

	/**
	 * Base printer instance, created on first use by getInstance, getCurrentInstance or
	 * getBaseInstance.
	 */
	static Fiscal fiscalInstance = null;
	/**
	 * Invoice printer instance, created only by getInvoiceInstance; getInstance hands it out only
	 * while invoicePrinter is true and it reports itself available.
	 */
	static Fiscal invoiceFiscalInstance = null;

	/**
	 * Shared by both instances: create registers it as their property and error listener, and
	 * message display and error answers are read back from it.
	 */
	static ActionFiscal actionFiscal = new ActionFiscal();

	public final static String FISCAL_PROPERTY_NAME = "asr.FiscalPrinter";
	public final static String INVOICE_FISCAL_PROPERTY_NAME = "asr.InvoiceFiscalPrinter";
	/**
	 * Static routing switch read by getInstance and getCurrentInstance; endFiscal clears it after
	 * a document that is not canceling and voidFiscal always clears it, so routing to the invoice
	 * printer normally lasts one document.
	 */
	static boolean invoicePrinter = false;

	/**
	 * Escape character that starts every print-control sequence built by parseText and stripped by
	 * eliminateESCSequences, e.g. ESC + DOUBLE_WIDE.
	 */
	public final static char ESC = 0x1b;
	public final static String DOUBLE_WIDE = "|2C";
	public final static String NORMAL_SIZE = "|1C";

	public final static String BOLD = "|bC";
	public final static String NORMAL = "|N";

	public final static char BACK = '\\';

	/**
	 * Document types returned by getDocumentType and stored in tra.codeFiscal; D_UNDEF means no
	 * document is printed for the transaction.
	 */
	public final static int D_UNDEF = 0;
	public final static int D_TICKET = 1;
	public final static int D_TICKET_INVOICE_A = 2;
	public final static int D_TICKET_INVOICE_B = 3;
	public final static int D_INVOICE_A = 4;
	public final static int D_INVOICE_B = 5;
	public final static int D_VOID_A = 6;
	public final static int D_VOID_B = 7;
	public final static int D_DNF = 8;
	public final static int D_VOID = 9;
	public final static int D_Z_REPORT = 10;
	public final static int D_ND_A = 11;
	public final static int D_ND_B = 12;
	public final static int D_REPRINT_RECEIPT = 13;
	public final static int D_TICKET_VOID_A = 14;
	public final static int D_TICKET_VOID_B = 15;

	/**
	 * Non-fiscal document subtypes from getDefaultDNFType; beginNonFiscal sends 100 plus one of
	 * these as the receipt type, so DNF_LOAN becomes 103.
	 */
	public final static int DNF_UNDEF = 0;
	public final static int DNF_ROA = 1;
	public final static int DNF_PAIDOUT = 2;
	public final static int DNF_LOAN = 3;
	public final static int DNF_PICKUP = 4;
	public final static int DNF_REPORT = 5;

	public final static String DUPLICATE_ONLY_TAG = "<DUPLICATE_ONLY>";
	/**
	 * Static message shown when a fiscal error cancels the document; init overwrites it from
	 * asr.FiscalError, so the instance initialised last sets it for both.
	 */
	public static String fiscalError;

	/**
	 * True only after init opened and claimed the device; almost every method returns a neutral
	 * value (0, false or null) while it is false.
	 */
	private boolean available; // service available
	private boolean documentOpened;
	/**
	 * Set by errorOccurred when the listener answer means cancel; waitAsynchronousPendingCommand
	 * turns it into a JPOS_E_FAILURE result and clears it, and the begin methods clear it as well.
	 */
	private boolean canceled; // ESC pressed
	private boolean slipFormInserted; // slip form is inserted
	private FiscalPrinter fiscalPrinter;
	/**
	 * Semicolon-separated customer record built by setTaxID, sent with printRecTaxID when a fiscal
	 * document begins and emptied at the end of endFiscal.
	 */
	private StringBuffer taxID; // customer tax identification
	/**
	 * Tenders queued by printRecTotal(false) and printed by printRecTotal(true); the list is
	 * cleared only when a fiscal document or fixed output begins.
	 */
	private List<Itemdata> tenders; // list of accumulated tenders

	private List<IPropertyListener> propertyListeners;
	private List<IErrorListener> errorListeners;
	private boolean enableFreeText;
	private boolean asyncMode;

	private IFiscalLayout fiscalLayout; // fiscal layout
	private int station; // current fiscal station

	/**
	 * Buffer of parsed trailer lines, each ending in ';'; it stays null until beginFiscal,
	 * beginNonFiscal or initTrailerLine creates it, so addFiscalTrailerLine needs one of those
	 * first.
	 */
	private StringBuffer trailerLine;
	private boolean bold; // if true, document prints in bold
	private FiscalTransactionTotals fiscalTransactionTotals;

	/**
	 * Barcode stored by setBarcode and printed once at the end of the next document by endFiscal,
	 * which then resets it to null.
	 */
	private Barcode barcode = null;
	private boolean printLogonLogoffReceipt;
	private boolean printMediaDeclareReceipt = true;
	private boolean printDuplicateReceipt;
	private boolean printTendersInDNF;

	private String fiscalId;
	private boolean showJposErrorAtCancel = false;
	private JposException directIOException;

	private boolean synchronizeCommands = false;

	private String suePrinterOffline = null;
	private String sueJrnEmpty = null;
	private String sueJrnNearEmpty = null;
	private String sueRecEmpty = null;
	private String sueRecNearEmpty = null;
	private String sueCoverOpen = null;
	private String limiteComprobText = null;
	private String fiscalErrorIgnored = null;
	private boolean retryVoidDocument = false;
	private boolean sendPriveOverrideAsAdjustment = false;
	private boolean printDNFonAC19 = false;
	private boolean enableFiscalDocument = true;
	private boolean enableNonFiscalDocument = true;
	private boolean enablePrintBarCode = true;
	private List<Integer> inmutablePerceptionList;
	private boolean configWriteIDCTransctionTotals = true;
	/**
	 * Document number read right after a receipt begins; writeIDCInformation reuses it instead of
	 * querying the printer again when it is not 0.
	 */
	private int tranFiscal;
	private boolean configAssignTransactionFiscalInBeginFiscal = true;
	private boolean configCheckJposStateAfterEndFiscalCommand = false;
	private boolean includeDiscountInItemAmount = false;
	private boolean printMiscActionCode = false;
	/**
	 * Set true by beginFiscal (false for DNF reports) or passed in to beginNonFiscal;
	 * getCancelTransactionOnError combines it with doNotCancelActionCodeList.
	 */
	private boolean cancelTransactionOnError;
	/**
	 * True between beginFixedOutput and endFixedOutput; while it is set, endFiscal delegates to
	 * endFixedOutput instead of closing a receipt.
	 */
	private boolean fixedOutputStarted = false;

	private boolean askForSupervisorToIgnoreFiscalError;
	private String messageAskSupervisorToIgnoreFiscalError;
	/**
	 * Action codes read from asr.DoNotCancelInActionCodes; transactions with one of these codes
	 * only show fiscalErrorIgnored and stay alive when the printer fails.
	 */
	private Set<Integer> doNotCancelActionCodeList = new HashSet<Integer>();
	private boolean writeReceiptInternalNumber = false;
	private int waitAsynchronousSleep = 200;
	private boolean printZAtLast = false;
	private boolean abortZOnError = false;
	/**
	 * Rounding reported by the printer through recoverFiscalRounding; printRecSubTotal books it
	 * into the transaction and resets it, and the begin, end and void paths reset it too.
	 */
	private int fiscalRounding = 0;
	private boolean adjustFiscalRounding = false;
	private boolean accumPerceptionNonInmutable = false;
	private String textPerceptionAccumulated = "";
	private int offsetTextPerceptionAccumulated = 0;
	private boolean printRoundingAsTender = false;
	private boolean sendOriginalTransaction = false;
	private boolean configSendCustomerNumberToFiscal = false;
	private int configTimeoutOnFiscalError = 0;
	private boolean sendTrxNumberToFiscal = false;
	private int maxTenders = 99;
	private int posFiscalNumber = 0;
	// AC that must not be printed on the receipt
	private List<Integer> actionCodesNotToPrintList = new ArrayList<Integer>();

	/**
	 * Immutable holder for the barcode parameters kept between setBarcode and the endFiscal call
	 * that prints them.
	 */
	private static class Barcode {

		private final int height;
		private final int width;
		private final String barcode;
		private final String barCodeText;

		public Barcode(int height, int width, String barcode, String barCodeText) {
			super();
			this.height = height;
			this.width = width;
			this.barcode = barcode;
			this.barCodeText = barCodeText;
		}

	}

	/**
	 * Starts unavailable with no open document; station 2 is what printNormal(text) uses until
	 * setFiscalReceiptStation changes it.
	 */
	public Fiscal() {
		available = false;
		canceled = false;
		setDocumentOpened(false);
		taxID = new StringBuffer("");
		tenders = new ArrayList<Itemdata>();
		propertyListeners = new ArrayList<IPropertyListener>();
		errorListeners = new ArrayList<IErrorListener>();
		enableFreeText = false;
		station = 2;
		bold = false; // (default value is false)
		printTendersInDNF = false;
		fiscalRounding = 0;
	}

	/**
	 * Registers actionFiscal on whichever instance getInstance returns at this moment and on the
	 * invoice instance, creating either one if needed.
	 */
	public void create() {
		getInstance().addPropertyListener(actionFiscal);
		getInstance().addErrorListener(actionFiscal);
		getInvoiceInstance().addPropertyListener(actionFiscal);
		getInvoiceInstance().addErrorListener(actionFiscal);
	}

	/**
	 * Always the base instance, whatever the invoicePrinter flag says.
	 */
	static Fiscal getBaseInstance() {
		if (fiscalInstance == null) {
			fiscalInstance = new Fiscal();
		}
		return fiscalInstance;
	}

	/**
	 * Instance-level form of getInstance with the same routing rule, so code holding an IFiscal
	 * reaches the same printer.
	 */
	@Override
	public IFiscal getCurrentInstance() {
		if (fiscalInstance == null) {
			fiscalInstance = new Fiscal();
		}
		if (invoicePrinter && invoiceFiscalInstance != null && invoiceFiscalInstance.isAvailable()) {
			return invoiceFiscalInstance;
		} else {
			return fiscalInstance;
		}
	}

	/**
	 * Creates the base instance if needed, then returns the invoice instance only when the flag is
	 * set, the invoice instance exists and it is available. For example, with the flag set but the
	 * invoice printer never initialised, calls keep going to the base printer.
	 */
	public static Fiscal getInstance() {
		if (fiscalInstance == null) {
			fiscalInstance = new Fiscal();
		}
		if (invoicePrinter && invoiceFiscalInstance != null && invoiceFiscalInstance.isAvailable()) {
			return invoiceFiscalInstance;
		} else {
			return fiscalInstance;
		}
	}

	/**
	 * Lazily creates the invoice instance; it stays unavailable until init is called on it with a
	 * property name whose Name entry is set.
	 */
	public static Fiscal getInvoiceInstance() {
		if (invoiceFiscalInstance == null) {
			invoiceFiscalInstance = new Fiscal();
		}
		return invoiceFiscalInstance;
	}

	/**
	 * Removes the sequences that parseText and the constants produce: ESC|1C to ESC|4C, ESC|bC,
	 * ESC|N and ESC|rvC. For example ESC|2C + TOTAL + ESC|1C becomes TOTAL; any other text,
	 * including a lone ESC, is kept.
	 */
	public static String eliminateESCSequences(String text) {
		text = text.replaceAll("" + ESC + "\\|[1-4]C", "");
		text = text.replaceAll("" + ESC + "\\|bC", "");
		text = text.replaceAll("" + ESC + "\\|N", "");
		text = text.replaceAll("" + ESC + "\\|rvC", "");
		return text;
	}

	// show printer messages (call to ActionFiscal only)
	public void showMessages() {
		showMessages(false);
	}

	/**
	 * The configured timeout goes to the message display before any pending error is shown;
	 * clearQueueOnRetry is forwarded only to the error display.
	 */
	public void showMessages(boolean clearQueueOnRetry) {
		actionFiscal.showFiscalMessages(configTimeoutOnFiscalError);
		actionFiscal.showFiscalError(clearQueueOnRetry);
	}

	public void setInvoicePrinter(boolean invoicePrinter) {
		setInvoicePrinterStatic(invoicePrinter);
	}

	public static void setInvoicePrinterStatic(boolean invoicePrinter) {
		Fiscal.invoicePrinter = invoicePrinter;
	}

	// initialize fiscal printer from asr.FiscalPrinter
	public void init() {
		init(FISCAL_PROPERTY_NAME);
	}

	// initialize fiscal printer
	public void init(String propertyName) {

		boolean continueStartUpOnFiscalError = false;
		Object layout; // fiscal layout

		// The printer is set up only when the system property propertyName + "Name" is non-empty,
		// e.g. asr.FiscalPrinterName for init(); otherwise the instance stays unavailable and
		// printing calls become no-ops.
		if (System.getProperty(propertyName + "Name", "").length() > 0) { // if
																			// fiscal
																			// name
																			// given

			fiscalPrinter = new FiscalPrinter(); // create fiscal printer
			try {
				// Settings are read before the device is opened, so they are set even when open or
				// claim throws; the flags parsed with compareToIgnoreCase accept "true" in any
				// case.
				configAssignTransactionFiscalInBeginFiscal = Boolean.valueOf(System.getProperty("asr.AssignTransactionFiscalInBeginFiscal", "true"));
				configCheckJposStateAfterEndFiscalCommand = Boolean.valueOf(System.getProperty("asr.CheckJposStateAfterEndFiscalCommand", "false"));
				suePrinterOffline = System.getProperty("asr.SuePrinterOffline", "IMPRESORA FUERA DE LINEA");
				sueJrnEmpty = System.getProperty("asr.SueJrnEmpty", "JOURNAL SIN PAPEL");
				sueJrnNearEmpty = System.getProperty("asr.SueJrnNearEmpty", "JOURNAL CON POCO PAPEL");
				sueRecEmpty = System.getProperty("asr.SueRecEmpty", "RECEIPT SIN PAPEL");
				sueRecNearEmpty = System.getProperty("asr.SueRecNearEmpty", "RECEIPT CON POCO PAPEL");
				sueCoverOpen = System.getProperty("asr.SueCoverOpen", "IMPRESORA CON TAPA ABIERTA");
				limiteComprobText = System.getProperty("asr.TextoLimiteComprobante", "SE SUPERO EL MAXIMO ADMITIDO PARA EL COMPROBANTE");
				fiscalErrorIgnored = System.getProperty("asr.FiscalErrorIgnored", "ERROR FISCAL. IGNORADO.");

				askForSupervisorToIgnoreFiscalError = Boolean.valueOf(System.getProperty("asr.AskForSupervisorToIgnoreFiscalError", "false"));
				messageAskSupervisorToIgnoreFiscalError = System.getProperty("asr.MessageAskSupervisorToIgnoreFiscalError", "IGNORAR ERROR IMPRESORA");
				continueStartUpOnFiscalError = System.getProperty("asr.ContinueStartUpOnFiscalError", "false").compareToIgnoreCase("true") == 0;
				sendPriveOverrideAsAdjustment = System.getProperty("asr.SendPriveOverrideAsAdjustment", "false").compareToIgnoreCase("true") == 0;
				printDNFonAC19 = System.getProperty("asr.PrintDNFonAC19", "false").compareToIgnoreCase("true") == 0;
				retryVoidDocument = System.getProperty("asr.RetryVoidDocument", "false").compareToIgnoreCase("true") == 0;
				writeReceiptInternalNumber = System.getProperty("asr.WriteReceiptInternalNumber", "false").compareToIgnoreCase("true") == 0;
				String perceptionAsItemList = System.getProperty("asr.InmutablePerceptionList");
				// A non-numeric value makes Integer.parseInt throw NumberFormatException, which
				// lands in the generic catch below and skips the rest of the setup.
				waitAsynchronousSleep = Integer.parseInt(System.getProperty("asr.PrinterWaitAsynchronousSleep", "200"));
				printZAtLast = System.getProperty("asr.PrinterZAtLast", "false").compareToIgnoreCase("true") == 0;
				abortZOnError = Boolean.valueOf(System.getProperty("asr.AbortZOnError", "false"));

				// Comma-separated perception ids; when this list exists, printAdditionalTax splits
				// perceptions into item lines and VAT lines. A missing or empty property leaves
				// the list null.
				if (perceptionAsItemList != null && perceptionAsItemList.length() > 0) {
					String list[] = perceptionAsItemList.split(",");
					inmutablePerceptionList = new ArrayList<Integer>();
					for (int i = 0; i < list.length; i++) {
						inmutablePerceptionList.add(new Integer(Util.parseInt(list[i])));
					}
				}

				adjustFiscalRounding = System.getProperty("asr.AdjustFiscalRounding", "false").compareToIgnoreCase("true") == 0;
				accumPerceptionNonInmutable = System.getProperty("asr.AccumPerceptionNonInmutable", "false").compareToIgnoreCase("true") == 0;
				textPerceptionAccumulated = System.getProperty("asr.TextPerceptionAccumulated", "OTRAS (*)");
				offsetTextPerceptionAccumulated = Integer.parseInt(System.getProperty("asr.OffsetTextPerceptionAccumulated", "0"));
				printRoundingAsTender = System.getProperty("asr.PrintRoundingAsTender", "false").compareToIgnoreCase("true") == 0;
				sendOriginalTransaction = System.getProperty("asr.SendOriginalTransaction", "false").compareToIgnoreCase("true") == 0;
				configSendCustomerNumberToFiscal = System.getProperty("asr.SendCustomerNumberToFiscal", "false").compareToIgnoreCase("true") == 0;
				sendTrxNumberToFiscal = System.getProperty("asr.SendTrxNumberToFiscal", "false").compareToIgnoreCase("true") == 0;
				fiscalError = System.getProperty("asr.FiscalError", "ERROR FISCAL. DOCUMENTO CANCELADO");
				configTimeoutOnFiscalError = Integer.parseInt(System.getProperty("asr.TimeoutOnFiscalError", "0"));

				String strActionCodesNotToPrintList = System.getProperty("asr.ActionCodesNotToPrintList");
				if (strActionCodesNotToPrintList != null && !strActionCodesNotToPrintList.trim().isEmpty()) {
					String list[] = strActionCodesNotToPrintList.split(",");
					for (int i = 0; i < list.length; i++) {
						actionCodesNotToPrintList.add(new Integer(Util.parseInt(list[i])));
					}
				}

				// Opens the logical device named by the Name property and claims it with a 1000 ms
				// timeout; a failure here jumps to the catch blocks with available still false.
				fiscalPrinter.open(System.getProperty(propertyName + "Name", "")); // open
																					// service
				fiscalPrinter.claim(1000); // claim service

				// Listeners are attached after the claim, and available becomes true right after
				// them, before the layout and the fiscal-id reads below run.
				fiscalPrinter.addErrorListener(this); // set error listener
				fiscalPrinter.addStatusUpdateListener(this); // set status
																// update
																// listener

				available = true; // fiscal printer available

				if (System.getProperty("FreeTextEnabled", "false").compareToIgnoreCase("true") == 0) {
					enableFreeText = true;
				}

				// create fiscal layout
				String layoutName = System.getProperty(propertyName + "Layout",
						"com.norsarel.asr.FiscalDummyLayout");
				// the layout class name may be followed by custom options
				String tmp[] = layoutName.split("\\s+");
				// The Layout property holds a class name, optionally followed by
				// whitespace-separated options; the first token is instantiated through its
				// no-argument constructor. When more tokens exist, the whole token array goes
				// through POSConfigurations.getMapOptions into the layout's init.
				layout = Class.forName(tmp[0]).getConstructor((Class[]) null).newInstance((Object[]) null);
				fiscalLayout = (IFiscalLayout) layout;
				if (tmp.length > 1){
					fiscalLayout.init(POSConfigurations.getMapOptions(tmp));
				}

				if (System.getProperty("asr.PrintLogonLogoffReceipt", "false").compareToIgnoreCase("true") == 0) {
					printLogonLogoffReceipt = true;
				}
				if (System.getProperty("asr.PrintMediaDeclareReceipt", "true").compareToIgnoreCase("false") == 0) {
					printMediaDeclareReceipt = false;
				}
				if (System.getProperty("asr.ShowJposErrorAtCancel", "false").compareToIgnoreCase("true") == 0) {
					showJposErrorAtCancel = true;
				}
				// Either spelling of the property turns synchronizeCommands on; with assertions
				// enabled, the misspelled one is accepted only under version compatibility 2.
				if (Boolean.valueOf(System.getProperty("asr.SynchronizeCommands", "false")) || System.getProperty("asr.SyncronizeCommands", "false").compareToIgnoreCase("true") == 0) {
					assert Engine.getInstance().isVersionCompatibility2()
							|| Boolean.valueOf(System.getProperty("asr.SynchronizeCommands", "false")) : "Fix typo: syncronize->synchronize";
					synchronizeCommands = true;
				}
				if (System.getProperty("asr.IncludeDiscountInItemAmount", "false").compareToIgnoreCase("true") == 0) {
					includeDiscountInItemAmount = true;
				}
				if (System.getProperty("asr.PrintMiscActionCode", "false").compareToIgnoreCase("true") == 0) {
					printMiscActionCode = true;
				}
				doNotCancelActionCodeList = POSConfigurations.toIntSet(System
						.getProperty("asr.DoNotCancelInActionCodes", ""));
				// These reads come after available was set, because getPOSFiscalID and
				// getPOSFiscalNumber return null and 0 on an unavailable printer.
				fiscalId = getPOSFiscalID();
				posFiscalNumber = getPOSFiscalNumber();
				tranFiscal = 0;
				maxTenders = Integer.parseInt(System.getProperty("asr.FiscalMaxTenders", "99"));

			} catch (JposException e) {
				// A JPOS failure is logged first, then the VALIDATE_FISCAL_PRINTER_INIT_ERROR
				// event decides: any error answer returns quietly. Otherwise the message is shown
				// and, unless asr.ContinueStartUpOnFiscalError is true, the engine is stopped with
				// code 255.
				handleJposException(e); // evaluate exception
				ErrorCode rta = Action.publishEvent(this,
						ActionEventCla.VALIDATE_FISCAL_PRINTER_INIT_ERROR, null);
				if (rta.isAnyError()) {
					return;
				}

				Action.gui.showMessage(e.getMessage(), 1, true); // show
																	// message
				// stop default if applicable
				if (!continueStartUpOnFiscalError) {
					Engine.getInstance().eventStop(255);
				}
			} catch (Exception e) {
				// Any other exception takes the same path but is logged with its stack trace and
				// shown with the split-message option.
				Log.stackTrace(Level.ERROR, this.getClass(), e.getMessage(), e);
				ErrorCode rta = Action.publishEvent(this,
						ActionEventCla.VALIDATE_FISCAL_PRINTER_INIT_ERROR, null);
				if (rta.isAnyError()) {
					return;
				}

				Action.gui.showMessage(e.getMessage(), 1, true, Gui.SHOW_MESSAGE_LIMIT_SPLIT); // show
																								// message
				// stop default if applicable
				if (!continueStartUpOnFiscalError) {
					Engine.getInstance().eventStop(255);
				}
			}
		}
	}

	/**
	 * With asr.SendTrxNumberToFiscal the POS id is the terminal number plus
	 * "employee;transaction". Otherwise it is "0" + lPOS.trans and "1," + value, so trans 12 and
	 * value 345 give "012" and "1,345". Exceptions are only logged.
	 */
	private void setPOSID(final long value) {
		try {
			if (sendTrxNumberToFiscal) {
				fiscalPrinter.setPOSID("" + RunTime.get().terminal.getTerminalNumber(),
						"" + RunTime.get().terminal.getEmployeeNumber()
								+ ";"
								+ RunTime.get().terminal
										.getTransactionNumber());
			} else {
				fiscalPrinter.setPOSID("0" + Action.lPOS.trans, "1," + value);
			}
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
	}

	/**
	 * Refreshes tra.fiscalPOS and tra.tranFiscal from lPOS first, then sends the same default POS
	 * id format using lPOS.total.
	 */
	public void setPOSID() {
		try {
			readFiscalNumber();
			fiscalPrinter.setPOSID("0" + Action.lPOS.trans, "1," + Action.lPOS.total);
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
	}

	// idicate if device is available return true if available
	public boolean isAvailable() {
		return available;
	}

	public boolean isEnableFreeText() {
		return enableFreeText;
	}

	// add listener to be informed of property events
	public void addPropertyListener(IPropertyListener listener) {
		propertyListeners.add(listener);
	}

	// publish property listener event
	private void publishPropertyEvent(String name, String value) {
		// Each registered listener is notified in registration order, with this instance as the
		// source.
		for (int i = 0; i < propertyListeners.size(); i++) {
			propertyListeners.get(i).onPropertyEvent(
					this, name, value);
		}
	}

	// add error event listener
	public void addErrorListener(IErrorListener listener) {
		errorListeners.add(listener);
	}

	// publish error listener event return the error answer
	private int publishErrorEvent(String name, String value) {
		// Every listener is called, but only the first one's answer is kept; with no listeners the
		// answer is 0, which errorOccurred treats as retry.
		int errorAnswer = 0;
		for (int i = 0; i < errorListeners.size(); i++) {
			int error = errorListeners.get(i).onErrorEvent(
					this, name, value);
			if (i == 0) {
				errorAnswer = error;
			}
		}
		return errorAnswer;
	}

	// return fiscal layout
	public IFiscalLayout getFiscalLayout() {
		// Falls back to FiscalDummyLayout when init never created a layout, so callers get a
		// non-null layout.
		if (fiscalLayout == null) {
			fiscalLayout = new FiscalDummyLayout();
		}
		return fiscalLayout;
	}

	// return true if state is idle
	public boolean isIdle() {
		// An unavailable printer is reported as idle.
		if (available) {
			return fiscalPrinter.getState() == JPOS_S_IDLE;
		}
		return true;
	}

	/**
	 * Returns an empty string for D_UNDEF, D_Z_REPORT, D_REPRINT_RECEIPT and any unknown value.
	 */
	public String getFiscalTransactionDescription(int fiscalTransaction) {
		if (fiscalTransaction == D_TICKET) {
			return "Ticket";
		}
		if (fiscalTransaction == D_TICKET_INVOICE_A) {
			return "Ticket Factura A";
		}
		if (fiscalTransaction == D_TICKET_INVOICE_B) {
			return "Ticket Factura B";
		}
		if (fiscalTransaction == D_INVOICE_A) {
			return "Factura A";
		}
		if (fiscalTransaction == D_INVOICE_B) {
			return "Factura B";
		}
		if (fiscalTransaction == D_VOID_A) {
			return "Nota Credito A";
		}
		if (fiscalTransaction == D_VOID_B) {
			return "Nota Credito B";
		}
		if (fiscalTransaction == D_DNF) {
			return "DNF";
		}
		if (fiscalTransaction == D_VOID) {
			return "Nota Credito";
		}
		if (fiscalTransaction == D_ND_A) {
			return "Nota Debito A";
		}
		if (fiscalTransaction == D_ND_B) {
			return "Nota Debito B";
		}
		if (fiscalTransaction == D_TICKET_VOID_A) {
			return "Ticket Nota Credito A";
		}
		if (fiscalTransaction == D_TICKET_VOID_B) {
			return "Ticket Nota Credito B";
		}
		return "";
	}

	public void setAsyncMode(boolean asyncMode) {
		// Ignored when unavailable; the cached asyncMode changes only after the printer accepted
		// the mode, so it keeps matching the device when the call fails.
		if (!available) {
			return;
		}

		try {
			fiscalPrinter.setAsyncMode(asyncMode); // turn async mode
			this.asyncMode = asyncMode;
		} catch (JposException e) {
			handleJposException(e);
		}
	}

	private boolean isReturn() {
		return tra.isAnyVoidTransaction();
	}

	/**
	 * Returns and misc-void transactions have their amounts negated by printRecItem,
	 * printVariation and checkTotal before sending.
	 */
	private boolean isReturnOrMiscVoid() {
		return tra.isAnyVoidTransaction() || tra.isAnyMiscVoidTransaction();
	}

	// get document type
	public int getDocumentType() {
		// The type depends only on tra.code, except that action codes listed in
		// asr.ActionCodesNotToPrintList force D_UNDEF.
		int type = D_UNDEF;

		boolean doNotPrint = shouldNotPrintByAC();
		if (doNotPrint) {
			return type;
		}

		switch (tra.code) {
		case 0:
			type = isReturn() ? D_VOID : D_TICKET;
			break;
		// Cases 1 to 45 share fall-through. Codes 1 and 2 continue only when logon/logoff receipts
		// are enabled, and 9 only when media-declare receipts are enabled. Code 33 stops with
		// tra.miscFiscalDocumentType, or D_UNDEF when that is not positive. Every code that
		// reaches case 45 becomes D_DNF: code 2 with printLogonLogoffReceipt true passes both
		// checks and yields D_DNF, while with it false the result stays D_UNDEF.
		case 1:
		case 2:
			if (!printLogonLogoffReceipt) {
				break;
			}
		case 5:
		case 6:
		case 9:
			if (tra.code == 9 && !printMediaDeclareReceipt) {
				break;
			}
		case 10:
		case 11:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 30:
		case 33:
			if (tra.code == 33) {
				if (tra.miscFiscalDocumentType > 0) {
					type = tra.miscFiscalDocumentType;
				}
				break;
			}
		case 45:
			type = D_DNF;
			break;
		// Code 4 is an invoice-type document. Returns become credit notes; otherwise it is a debit
		// note or an invoice. A or B comes from the customer's tax payer condition, and the ticket
		// variant from isSimpleFiscalDocument.
		case 4:
			if (isReturn()) {
				if (istaxPayerConditionA(cus.getTaxPayerCondition())) {
					type = tra.isSimpleFiscalDocument() ? D_TICKET_VOID_A
							: D_VOID_A;
				} else {
					type = tra.isSimpleFiscalDocument() ? D_TICKET_VOID_B
							: D_VOID_B;
				}
			} else {
				if (istaxPayerConditionA(cus.getTaxPayerCondition())) {
					if (tra.isDebitNote()) {
						type = D_ND_A;
					} else {
						type = tra.isSimpleFiscalDocument() ? D_TICKET_INVOICE_A
								: D_INVOICE_A;
					}
				} else {
					if (tra.isDebitNote()) {
						type = D_ND_B;
					} else {
						type = tra.isSimpleFiscalDocument() ? D_TICKET_INVOICE_B
								: D_INVOICE_B;
					}
				}
			}
			break;
		// Codes 15, 28 and 76 print as DNF only with asr.PrintMiscActionCode, and 19 only with
		// asr.PrintDNFonAC19; 20 always does, and 99 is the Z report.
		case 15:
		case 28:
		case 76:
			if (printMiscActionCode) {
				type = D_DNF;
			}
			break;
		case 19:
			if (printDNFonAC19) {
				type = D_DNF;
			}
			break;
		case 20:
			type = D_DNF;
			break;
		case 99:
			type = D_Z_REPORT;
			break;
		}
		return type;
	}

	// get default DNF Type
	public int getDefaultDNFType() {
		// Codes 19 and 21 to 27 map to DNF_REPORT, which beginFiscal uses to keep the transaction
		// alive on printer errors; unlisted codes give DNF_UNDEF.
		int dnfType = DNF_UNDEF;
		boolean doNotPrint = shouldNotPrintByAC();
		if (doNotPrint) {
			return dnfType;
		}

		switch (tra.code) {
		case 5:
			dnfType = DNF_ROA;
			break;
		case 6:
			dnfType = DNF_PAIDOUT;
			break;
		case 10:
			dnfType = DNF_LOAN;
			break;
		case 11:
			dnfType = DNF_PICKUP;
			break;
		case 19:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
			dnfType = DNF_REPORT;
			break;
		}
		return dnfType;
	}

	/**
	 * True when tra.code appears anywhere in the list, and false for an empty list.
	 */
	private boolean shouldNotPrintByAC() {
		boolean doNotPrint = false;
		for (int ac : actionCodesNotToPrintList) {
			if (tra.code == ac) {
				doNotPrint = true;
			}
		}
		return doNotPrint;
	}

	// Return if is taxPayer Condition A
	public boolean istaxPayerConditionA(int condition) {
		// Conditions 1 and 2 select the A variants of invoices, credit notes and debit notes;
		// every other value selects B.
		switch (condition) {
		case 1:
		case 2:
			return true;
		default:
			return false;
		}
	}

	// release fiscal resources
	public void release() {
		// Releases the claim before closing the device; JPOS failures go to handleJposException.
		if (available) {
			try {
				fiscalPrinter.release();
				fiscalPrinter.close();
			} catch (JposException e) {
				handleJposException(e);
			}
		}
	}

	// Return PLU EAN or ""
	public String getEan() {
		// Prefers the PLU's EAN and falls back to the current sales item's; the result is an empty
		// string rather than null when neither exists.
		if (plu.eanupc != null && !plu.eanupc.isEmpty()) {
			return plu.eanupc;
		}

		String ean = GdSales.itm.getEanupc();
		if (ean != null && !ean.isEmpty()) {
			return ean;
		}

		return "";
	}

	// Return RuleType
	public char getRuleType() {
		// Returns the second character of the price rule found for the EAN, or 0 when there is no
		// EAN or the lookup throws or finds nothing; printRecItem compares it with '$'.
		String ean = getEan();
		if (ean == null) {
			return 0;
		}
		if (ean.isEmpty()) {
			return 0;
		}
		String rule = null;
		try {
			rule = GdPrice.ean_special('P', ean);
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
		if (rule == null) {
			return 0;
		}
		return rule.charAt(1);
	}

	// print receipt item
	public int printRecItem(long discount) {
		// Uses the item runtime, so the layout builds its lines from the current item.
		return printRecItem(discount, RunTime.getItemRuntime());
	}

	// print receipt item
	public int printRecItem(long discount, RunTime runtime) {
		// Returns 1 only when the printer rejects a command, which callers take as a request to
		// cancel. Every skipped case (unavailable, DNF document, no open document) returns 0.
		if (!available) { // if fiscal is not available
			return 0;
		}

		// DNF documents don't print items
		if (getDocumentType() == D_DNF) {
			return 0;
		}

		if (!isDocumentOpened()) {
			return 0;
		}

		try {

			// Quantity is qty times dec; a zero result falls back to 1000, the same value this
			// method sends for single-line entries.
			int qty = itm.qty * itm.dec;
			long unitPrice = itm.getUnitPrice();

			if (qty == 0) {
				qty = 1000;
			}

			// Layout section 1 supplies the pre- and post-lines, which are set before every item
			// command.
			fiscalPrinter.setPreLine(fiscalLayout.getPreLine(1,
					runtime));
			fiscalPrinter.setPostLine(fiscalLayout.getPostLine(
					1, runtime));

			String itemName = fiscalLayout.getItemName(runtime);
			int vatRate = fiscalLayout.getVatRate(runtime);
			int internalTax = fiscalLayout.getInternalTax(runtime);
			String internalTaxName = fiscalLayout.getInternalTaxName(runtime);
			boolean includeTotalPriceInUnitPrice = false;
			// Only ItemCla items can ask for the whole amount to be sent as the unit price.
			if (runtime.getItem() instanceof ItemCla) {
				ItemCla item = (ItemCla) runtime.getItem();
				includeTotalPriceInUnitPrice = item
						.isIncludeTotalPriceInUnitPrice();
			}

			long discountAmt = 0;
			// With asr.IncludeDiscountInItemAmount on a clean ticket, the amounts of the credits
			// linked to this item's EAN are added to the printed item amount.
			if (includeDiscountInItemAmount && GdSales.isCleanTicket()) {
				List itemCredits = runtime.transaction
						.getCreditForItem(itm.getEanupc());
				for (int i = 0; i < itemCredits.size(); i++) {
					Item credit = (Item) itemCredits.get(i);
					discountAmt += credit.getAmt();
				}
			}

			// A non-zero discount argument prints only a discount line, a VOID:1 entry whose
			// amount and unit price are both the discount.
			if (discount != 0) { // if item discounted

				fiscalPrinter.printRecItemFuel(itemName, discount, qty, vatRate,
						discount, "VOID:1", internalTax, internalTaxName); // item
																			// discount
			} else { // normal item

				long amt = itm.amt + discountAmt;

				// Amount sign flips for returns and misc voids before the void/sale decision
				// below.
				if(isReturnOrMiscVoid())
				{
					amt *= -1;	
				}
				
				// An item counts as voided when bit 0x80 is set in its flag, or in originalFlag
				// while tra.res is positive. Negative amounts go as VOID:1 and the rest as VOID:2.
				if ((itm.flag & 0x80) > 0
						|| (tra.res > 0 && (itm.originalFlag & 0x80) > 0)) { // item
					// is
					// voided
					if (amt < 0) {
						fiscalPrinter.printRecItemFuel(itemName, amt, qty,
								vatRate, amt, "VOID:1", internalTax,
								internalTaxName); // voided item
					} else {
						fiscalPrinter.printRecItemFuel(itemName, amt, qty,
								vatRate, amt, "VOID:2", internalTax,
								internalTaxName); // voided item
					}
				} else {
					long adjustment = 0;
					// When the price was overridden (prpos differs from price) and
					// asr.SendPriveOverrideAsAdjustment is on, the item prints at its base price
					// and the difference goes out as a separate adjustment line below.
					if (sendPriveOverrideAsAdjustment
							&& itm.prpos != itm.price && !itm.isVoid()) {
						unitPrice = itm.price;
						// With a label price, and either not resuming a suspended sale or a '$'
						// rule, the line uses amount price, unit price prlbl and adjustment prpos
						// - price. Otherwise the adjustment is the per-unit difference times |qty|
						// and the amount is price times qty, both passed through FmtIo.roundBy
						// with 1000.
						if (itm.getPrlbl() != 0
								&& (!dct.resumingSuspended || getRuleType() == '$')) { // Price
																						// Variation
																						// (Rule-Type)
																						// with
																						// discount
																						// base
							amt = itm.price;
							unitPrice = itm.getPrlbl();
							adjustment = itm.prpos - itm.price;
						} else { // Price Level
							int adj = (itm.prpos - itm.price) * Math.abs(qty);
							adjustment = (int) FmtIo.roundBy(adj, 1000);
							amt = FmtIo.roundBy(itm.price * (long) qty, 1000);
						}
					}

					// Negative amounts are sent with the quantity negated. With
					// includeTotalPriceInUnitPrice the line carries quantity ±1000 and the whole
					// amount as unit price.
					if (amt < 0) {
						if (!includeTotalPriceInUnitPrice) {
							fiscalPrinter.printRecItemFuel(itemName, amt,
									-qty, vatRate, unitPrice, itm.ptyp,
									internalTax, internalTaxName); // sold item
						} else {
							fiscalPrinter.printRecItemFuel(itemName, amt, -1000,
									vatRate, amt, itm.ptyp, internalTax,
									internalTaxName); // sold item
						}
					} else {
						if (!includeTotalPriceInUnitPrice) {
							fiscalPrinter.printRecItemFuel(itemName, amt, qty,
									vatRate, unitPrice, itm.ptyp, internalTax,
									internalTaxName); // sold item
						} else {
							fiscalPrinter.printRecItemFuel(itemName, amt, 1000,
									vatRate, amt, itm.ptyp, internalTax,
									internalTaxName); // sold item
						}
					}

					// Send priceOverride as adjustment
					if (adjustment != 0) {
						// The flag is true while the layout rebuilds the pre-line, post-line and
						// item name for the adjustment line, and is reset once the line is sent;
						// internal tax is sent as 0.
						itm.sendingPriceOverrideAsAdjustment = true;
						fiscalPrinter.setPreLine(fiscalLayout.getPreLine(
								1, runtime));
						fiscalPrinter.setPostLine(fiscalLayout.getPostLine(
								1, runtime));
						itemName = fiscalLayout.getItemName(runtime);
						if (adjustment < 0) {
							fiscalPrinter.printRecItemFuel(itemName,
									adjustment, 1000, vatRate, adjustment,
									"VOID:1", 0, internalTaxName);
						} else {
							fiscalPrinter.printRecItemFuel(itemName,
									adjustment, 1000, vatRate, adjustment,
									"VOID:2", 0, internalTaxName);
						}
						itm.sendingPriceOverrideAsAdjustment = false;
					}
				}
			}
		} catch (JposException e) {
			// In synchronous mode the error is shown here after a 200 ms pause. Pending
			// ActionFiscal messages or a -1 error answer take priority; otherwise the printer's
			// error string goes to the panel.
			handleJposException(e);
			Log.group(this.getClass()).debug("asyncMode: " + asyncMode);
			if (!asyncMode) {
				Thread.currentThread().yield();
				try {
					Thread.currentThread().sleep(200);
				} catch (Exception e1) {
				}
				if (actionFiscal.getFiscalMessagesCount() > 0
						|| actionFiscal.getFiscalErrorAnswer() == -1) {
					actionFiscal.showFiscalMessages(configTimeoutOnFiscalError);
					actionFiscal.showFiscalError();
				} else {
					try {
						RunTime.get().panel.showMessage(
								fiscalPrinter.getErrorString(), 1,
								true);
					} catch (Exception e1) {
					}
				}
			}
			return 1;
		} // throws fiscal exception to cancel

		// Waits for the printer only when asr.SynchronizeCommands is on; its result is not used
		// here.
		synchronizeCommands(); // synchronize

		return 0;
	}

	/**
	 * Failures are logged but still return 0, so a rejected adjustment does not cancel the
	 * transaction.
	 */
	public int printRecSubtotalAdjustment() {
		if (!available) {
			return 0;
		}

		// DNF documents don't print adjustments
		if (getDocumentType() == D_DNF) {
			return 0;
		}

		if (!isDocumentOpened()) {
			return 0;
		}

		try {
			int adjustmentType;
			// A negative itm.crd is sent as adjustment type 1, anything else as type 2, with the
			// item text and crd as the amount.
			if (itm.crd < 0) { // Discount of Sub Total
				adjustmentType = 1;
			} else {
				adjustmentType = 2;
			}
			fiscalPrinter.printRecSubtotalAdjustment(adjustmentType, itm.text,
					itm.crd);
		} catch (JposException e) {
			handleJposException(e);
		}

		synchronizeCommands(); // synchronize
		return 0;
	}

	// print variation adjustment
	public int printVariation(Itemdata item, long amt, String name) {
		// Runs without checking availability or an open document. Negative amounts go as type 1
		// and others as type 2, with quantity 1000 and the VAT rate times 10, so rate 21 is sent
		// as 210.
		try {
			int qty = 1000;
			if(isReturnOrMiscVoid())
			{
				amt *= -1;
			}
			
			if (amt < 0) { // removed variation
				fiscalPrinter.printRecVoidItem(name, amt, qty,
						1, amt, vat[item.vat].rate * 10);
			} else { // additional variation
				fiscalPrinter.printRecVoidItem(name, amt, qty,
						2, amt, vat[item.vat].rate * 10);
			}
		} catch (JposException e) {
			handleJposException(e);
		}

		return 0;
	}

	// begin fiscal document
	public int beginFiscal(String header) {
		return beginFiscal(false, header);
	}

	// begin fiscal document
	public int beginFiscal() {
		return beginFiscal(false);
	}

	public void readFiscalNumber() {
		// Reads lPOS record 3 and copies its trans and total into tra.fiscalPOS and
		// tra.tranFiscal.
		Action.lPOS.read(3);
		tra.fiscalPOS = Action.lPOS.trans;
		tra.tranFiscal = (int) Action.lPOS.total;
	}

	public int beginFiscalReport() {
		// Layout header section 5 becomes the additional header of the report document.
		return beginFiscal(getFiscalLayout().getHeaderLines(5,
				RunTime.get()));
	}

	// begin fiscal document. Forces beginFiscal
	public int beginFiscal(boolean forceBegin) {
		return beginFiscal(forceBegin, null);
	}

	private void initTrailerLine() {
		// 410 is only the initial capacity; the buffer grows as lines are appended.
		trailerLine = new StringBuffer(410);
	}

	// begin fiscal document. Forces beginFiscal
	public int beginFiscal(boolean forceBegin, String header) {
		ErrorCode rta = null;

		if (!available) { // if fiscal is not available
			return 0;
		}

		// Per-document state is reset before any early return, so even a skipped document starts
		// with a fresh trailer buffer, no cancel flag and zero rounding.
		initTrailerLine();

		canceled = false;

		printTendersInDNF = false;
		cancelTransactionOnError = true;
		fixedOutputStarted = false;
		fiscalRounding = 0;

		try {
			int documentType = getDocumentType(); // get document type

			// A Z report only refreshes the fiscal numbers here; the report itself prints in
			// printZReport.
			if (documentType == D_Z_REPORT) {
				readFiscalNumber();
				return 0;
			}

			// setEnableFiscalDocument(false) suppresses documents until endFiscal or voidFiscal
			// sets the flag back to true.
			if (!enableFiscalDocument) {
				return 0;
			}

			// Clean tickets skip fiscal printing, except for DNF documents or a forced begin.
			if (Terminal.cleanTicket
					&& documentType != D_DNF
					&& !forceBegin) { // if clean ticket
				readFiscalNumber();
				return 0;
			}

			// Simple-invoice and full-invoice documents are printed only when the matching ctl
			// switch allows it.
			if (documentType == D_TICKET_INVOICE_A
					|| documentType == D_TICKET_INVOICE_B
					|| documentType == D_TICKET_VOID_A
					|| documentType == D_TICKET_VOID_B) {
				if (!Struc.ctl
						.getPrintTicketInSimpleInvoiceTransaction()) {
					return 0;
				}
			}

			if (documentType == D_VOID
					|| documentType == D_VOID_A
					|| documentType == D_VOID_B
					|| documentType == D_INVOICE_A
					|| documentType == D_INVOICE_B
					|| documentType == D_ND_A
					|| documentType == D_ND_B) {
				if (!Struc.ctl
						.getPrintTicketInInvoiceTransaction()) {
					return 0;
				}
			}

			// Action handlers receive the document type and can veto the document with any error
			// answer.
			rta = Action.publishEvent(this, ActionEventCla.BEGIN_FISCAL_PRINTER,
					new Integer(documentType));

			if (rta.isAnyError()) {
				Log.group(this.getClass()).info("BeginFiscal Rejected by action: "+rta);
				return 0;
			}
			
			// a DNF report does not cancel the transaction on error
			if (documentType == D_DNF && getDefaultDNFType() == DNF_REPORT) {
				// DNF reports keep the transaction alive when the printer fails.
				cancelTransactionOnError = false;
			}
			Log.group(this.getClass()).info("beginFiscal. documentType: " + documentType + " getDefaultDNFType: " + getDefaultDNFType() + " cancelTransactionOnError: " + cancelTransactionOnError);
			
			tra.codeFiscal = documentType; // set Document Type

			// The opened flag is set before the receipt commands below; the default branch clears
			// it again for types that begin no receipt.
			tenders.clear(); // initialize tenders
			setDocumentOpened(true);

			// Clean tickets keep the current mode; other documents are printed asynchronously.
			if (!Terminal.cleanTicket) { // if not clean ticket
				setAsyncMode(true); // turn async mode
			}

			readFiscalNumber();
			setPOSID(Action.lPOS.total);

			// A caller-supplied header replaces the layout header for this document type.
			if (header == null) {
				fiscalPrinter.setAdditionalHeader(fiscalLayout.getHeaderLines(
						getDocumentType(), RunTime.getItemRuntime()));
			} else {
				fiscalPrinter.setAdditionalHeader(header);
			}

			// Each branch picks the receipt type, using the first value of each ternary for simple
			// fiscal documents. The customer tax id is sent before beginFiscalReceipt when a
			// customer with a non-empty tax id is active.
			switch (documentType) {
			case D_DNF:
				// With propagateError false, beginNonFiscal builds no ValidationRePrintException,
				// so this catch only satisfies the checked-exception rule.
				try {
					beginNonFiscal(getDefaultDNFType(), false,
							cancelTransactionOnError);
				} catch (ValidationRePrintException e) {
				}
				break;
			case D_VOID_A:
			case D_VOID_B:
			case D_VOID:
			case D_TICKET_VOID_A:
			case D_TICKET_VOID_B:
				fiscalPrinter.setFiscalReceiptType(tra.isSimpleFiscalDocument() ? 1003
						: 1000);
				if (cus.getNumber() != null) { // if customer is active
					if (taxID != null && taxID.length() > 0) {
						fiscalPrinter.printRecTaxID(taxID.toString()); // set
																		// tax
																		// id
					}
				}
				fiscalPrinter.beginFiscalReceipt(false); // begin void fiscal
															// document
				break;
			case D_TICKET_INVOICE_A:
			case D_TICKET_INVOICE_B:
			case D_INVOICE_A:
			case D_INVOICE_B:
				// Invoices send a receipt type and begin a receipt only when a customer number is
				// set.
				if (cus.getNumber() != null) {
					fiscalPrinter.setFiscalReceiptType(tra.isSimpleFiscalDocument() ? 6
							: 1005);
					if (taxID != null && taxID.length() > 0) {
						Log.group(this.getClass()).debug(taxID.toString());
						fiscalPrinter.printRecTaxID(taxID.toString()); // set
																		// tax
																		// id
					}
					fiscalPrinter.beginFiscalReceipt(false); // begin fiscal
																// invoice
				}

				break;
			case D_TICKET: // fiscal ticket
				if (cus != null && cus.getNumber() != null && taxID != null && taxID.length() > 0) { // if
																										// customer
																										// is
																										// active
					fiscalPrinter.printRecTaxID(taxID.toString()); // set tax id
				}
				fiscalPrinter.setFiscalReceiptType(4);
				fiscalPrinter.beginFiscalReceipt(false); // begin fiscal
															// document
				break;
			case D_ND_A:
			case D_ND_B:
				fiscalPrinter.setFiscalReceiptType(tra.isSimpleFiscalDocument() ? 1004
						: 1001);
				if (cus.getNumber() != null && taxID != null && taxID.length() > 0) {
					fiscalPrinter.printRecTaxID(taxID.toString()); // set tax
																	// id
				}
				fiscalPrinter.beginFiscalReceipt(false); // begin fiscal
															// debit note

				break;
			default:
				setDocumentOpened(false); // reset flag
				break;
			}

			// With asr.AssignTransactionFiscalInBeginFiscal, the document number is fetched now
			// and kept in tranFiscal for writeIDCInformation; head_txt is then passed to
			// Action.prtBlock.
			if (isDocumentOpened()) {
				if (configAssignTransactionFiscalInBeginFiscal) {
					tranFiscal = getCurrentDocumentNumber();
					tra.tranFiscal = tranFiscal;
				}
				Action.prtBlock(32, Struc.head_txt, 0, 10);
			}

		} catch (JposException e) { // Fiscal Printer Exception
			// On failure, transactions whose action code is in doNotCancelActionCodeList only show
			// fiscalErrorIgnored. Any other is marked canceling and canceled through GdTrans,
			// showing the JPOS message or fiscalError according to asr.ShowJposErrorAtCancel.
			handleJposException(e);
			if (doNotCancelActionCodeList.contains(RunTime.get().transaction.getActionCode())) {
				Action.gui.clearLink(fiscalErrorIgnored, 1);
				// do not cancel
			} else {
				tra.canceling = true;
				Action.get(GdTrans.class).action5(2); // cancel transaction
				if (showJposErrorAtCancel) {
					Action.gui.clearLink(e.getMessage(), 1);
				} else {
					Action.gui.clearLink(fiscalError, 1); // show
															// error
				}
			}
		}

		synchronizeCommands(); // synchronize
		return 0;
	}

	private int synchronizeCommands() {
		// Returns 0 when synchronisation is off, otherwise the wait result, which is
		// JPOS_E_FAILURE after a cancel answer.
		if (synchronizeCommands) {
			return waitAsynchronousPendingCommand(); // wait until printer is
														// done printing
		}
		return 0;
	}

	public void setAdditionalTrailer() {
		// The trailer sent is the pending trailer lines followed by the layout trailer for the
		// current document type; errors are only printed to standard error.
		try {
			fiscalPrinter.setAdditionalTrailer(getFiscalTrailerLines()
					+ fiscalLayout.getTrailerLines(getDocumentType(),
							RunTime.getItemRuntime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPrintDuplicateReceipt(boolean printDuplicateReceipt) {
		if (!available) {
			return;
		}

		// The cached flag changes even when the printer call fails, which is only logged.
		this.printDuplicateReceipt = printDuplicateReceipt;
		try {
			fiscalPrinter.setDuplicateReceipt(printDuplicateReceipt);
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
	}

	public void printDuplicateReceipt() {
		if (!available) {
			return;
		}

		// Turns the duplicate flag on, reprints the last receipt under the reprint header, and
		// turns the flag off again.
		setPrintDuplicateReceipt(true);
		try {
			fiscalPrinter.setDuplicateReceipt(printDuplicateReceipt);
			fiscalPrinter
					.setAdditionalHeader(fiscalLayout.getHeaderLines(
							D_REPRINT_RECEIPT, RunTime.get()));
			fiscalPrinter.printDuplicateReceipt();

		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
		setPrintDuplicateReceipt(false);
	}

	// end fiscal document. return 1 if document ended
	public int endFiscal() {
		// Returns 1 when the document closed without failure and 0 otherwise; failures show
		// fiscalError and mark the transaction canceling unless its action code is exempt.
		int rta = 0;
		Log.group(this.getClass()).info(
				"endFiscal. Invoice Printer: " + invoicePrinter + " Opened: "
						+ documentOpened + " Doc Type: " + getDocumentType());
		// Re-enables fiscal documents before anything else, so a suppression set with
		// setEnableFiscalDocument(false) ends here.
		enableFiscalDocument = true;
		RunTime runtime = RunTime.get();
		if (!available ) { // if fiscal is not available
			return 0;
		}
		
		// With no open document, the stage 4 and 5 validations are still printed before returning.
		if (!isDocumentOpened()) {
			runtime.validationMgr.printValidations(4);
			runtime.validationMgr.printValidations(5);
		}

		// writeIDC becomes false once the fiscal-receipt path has written IDC records, so the
		// fallback at the end does not write them twice.
		boolean writeIDC = true;
		if (!isDocumentOpened()) {
			return 0;
		}

		try {
			setAdditionalTrailer();
			// Fixed output documents are closed by endFixedOutput, which also writes their IDC
			// records.
			if (fixedOutputStarted) {
				return endFixedOutput();
			}
			// A transaction that is already canceling clears the flag and throws, so the catch
			// below runs the usual error handling.
			if (tra.canceling) { // nothing was printed
				setDocumentOpened(false); // reset flag
				throw new JposException(JPOS_E_FAILURE); // cancel transaction
			}
			switch (getDocumentType()) { // get document type
			case D_DNF:
				// DNF with a barcode on a misc transaction: pending trailer lines become the
				// pre-line, the barcode prints and its text becomes the next pre-line. The trailer
				// is that pre-line plus lines added by stage-4 validations plus the layout
				// trailer, followed by ';' and any lines added by stage-5 validations. If stage 4
				// adds "A;" and stage 5 adds "B;", the trailer ends with "A;" + layout lines +
				// ";B;".
				if (barcode != null && runtime.transaction.isMiscTransaccion()) {
					// print barcode at end of document
					writeFiscalAddtionalInfo();
					fiscalPrinter.setPreLine(getFiscalTrailerLines());
					initTrailerLine();
					printBarCode(2, barcode.barcode,
							201, barcode.height, barcode.width,
							-2, -11);
					fiscalPrinter.setPreLine(barcode.barCodeText != null ? barcode.barCodeText
							: "");

					runtime.validationMgr.printValidations(4);

					String trailer = fiscalPrinter.getPreLine();
					trailer += (getFiscalTrailerLines());
					trailer += (fiscalLayout.getTrailerLines(getDocumentType(), runtime));
					initTrailerLine();

					runtime.validationMgr.printValidations(5);

					if (getFiscalTrailerLines().length() > 0) {
						trailer = trailer + ";" + getFiscalTrailerLines();
					}
					fiscalPrinter.setAdditionalTrailer(trailer);
					barcode = null;
					fiscalPrinter.endNonFiscal();
					waitAsynchronousPendingCommand();
					rta = 1; // nothing failed
					setDocumentOpened(false);
					break;
				}
				// A plain DNF closes with a zero tender at tra.amt; for misc transactions the
				// stage 4 and 5 validations print before the document ends.
				writeFiscalAddtionalInfo();
				fiscalPrinter
						.printRecTotal(tra.amt, 0, "");
				if(runtime.transaction.isMiscTransaccion())
				{ 
				  runtime.validationMgr.printValidations(4);
				  runtime.validationMgr.printValidations(5); 
				} 
				fiscalPrinter.endNonFiscal();
				waitAsynchronousPendingCommand();
				rta = 1; // nothing failed
				setDocumentOpened(false);
				break;
			case D_TICKET_INVOICE_A:
			case D_TICKET_INVOICE_B:
			case D_INVOICE_A:
			case D_INVOICE_B:
			case D_ND_A:
			case D_ND_B:
			case D_VOID_A:
			case D_VOID_B:
			case D_VOID:
			case D_TICKET_VOID_A:
			case D_TICKET_VOID_B:
			case D_TICKET: // it is a fiscal ticket
				// Pending asynchronous commands must finish first; a cancel answer leaves the
				// document open and the method returns 0.
				if (waitAsynchronousPendingCommand() != 0) { // sincronize if
																// error wait
					setDocumentOpened(true);
					break;
				}

				// IDC records and the trailer line are produced in synchronous mode, because
				// writeIDCInformation queries numbers and totals from the printer; asynchronous
				// mode resumes afterwards.
				setAsyncMode(false); // turn sync mode
				writeIDC = false;
				writeIDCInformation(); // write IDC

				// Write trailer on the journal and slip (setPreline sends the
				// information to the printer, then needs to write IDClines
				// before)
				GdRegis.set_trailer(); // fill trailer
				fiscalPrinter.setTrailerLine(9,
						Struc.prtLine.toString(0, 40),
						false);

				setAsyncMode(true); // turn async mode

				// Same barcode and validation sequence as the DNF branch above.
				if (barcode != null) { // print barcode at end of document
					fiscalPrinter.setPreLine(getFiscalTrailerLines());
					initTrailerLine();
					printBarCode(2, barcode.barcode,
							201, barcode.height, barcode.width,
							-2, -11);
					fiscalPrinter.setPreLine(barcode.barCodeText != null ? barcode.barCodeText
							: "");
					
					runtime.validationMgr.printValidations(4);
					
					String trailer = fiscalPrinter.getPreLine();
					trailer += (getFiscalTrailerLines());
					trailer += (fiscalLayout.getTrailerLines(getDocumentType(), runtime));
					initTrailerLine();
					
					runtime.validationMgr.printValidations(5);
					
					if (getFiscalTrailerLines().length() > 0) {
						trailer = trailer + ";" + getFiscalTrailerLines();
					}
					fiscalPrinter.setAdditionalTrailer(trailer);
					barcode = null;
				} else {
					
				  // Without a barcode, the trailer is resent only when stage-4 validations or
				  // lines added after them changed it.
				  String origTrailer = fiscalPrinter.getAdditionalTrailer();
				  runtime.validationMgr.printValidations(4);
				  String trailer = fiscalPrinter.getAdditionalTrailer();

				  initTrailerLine();
				  runtime.validationMgr.printValidations(5);
				  
				  if (getFiscalTrailerLines().length() > 0) {
					  trailer = trailer + ";" + getFiscalTrailerLines();
				  }
				  
				  if(!origTrailer.equals(trailer)) {
				  	fiscalPrinter.setAdditionalTrailer(trailer);
				  }
				}
				// The flag is cleared before endFiscalReceipt; a rethrown failure sets it back so
				// the document still counts as open.
				setDocumentOpened(false); // reset flag
				boolean jposError;
				// Without asr.CheckJposStateAfterEndFiscalCommand, a JPOS failure is rethrown and
				// the loop runs once. With it, failures are only logged, and the end is retried
				// while the printer is not idle and the transaction is not canceling, with
				// messages shown on each pass.
				do {
					jposError = false;
					try {
						fiscalPrinter.endFiscalReceipt(false);
					} catch (JposException e) {
						Log.stackTrace(Level.ERROR, this.getClass(), e);
						if (!configCheckJposStateAfterEndFiscalCommand) {
							setDocumentOpened(true);
							throw e;
						}
					} catch (Exception e) {
						Log.stackTrace(Level.ERROR, this.getClass(), e);
					}
					if (!configCheckJposStateAfterEndFiscalCommand) {
						break;
					}
					if (fiscalPrinter.getState() != JPOS_S_IDLE) {
						jposError = true;
					}
					showMessages(true);
				} while (!tra.canceling && jposError);


				// The duplicate copy prints after the receipt has ended, under the reprint header.
				if (printDuplicateReceipt) {
					fiscalPrinter.setAdditionalHeader(fiscalLayout
							.getHeaderLines(D_REPRINT_RECEIPT, RunTime.get()));
					fiscalPrinter.printDuplicateReceipt();
				}
				
				
				// rta becomes 1 only when the final wait reports no cancel answer.
				if (waitAsynchronousPendingCommand() != 0) {
					setDocumentOpened(true);

				} else {
					rta = 1; // nothing failed
				}

				break;

			}

		} catch (JposException e) {
			// Same split as in beginFiscal, but here only tra.canceling is set; the GdTrans cancel
			// is not called.
			if (doNotCancelActionCodeList.contains(RunTime.get().transaction.getActionCode())) {
				Action.gui.clearLink(fiscalErrorIgnored, 1);
				// do not cancel
			} else {
				Action.gui.clearLink(fiscalError, 1); // error
				tra.canceling = true;
			}
			handleJposException(e);
		}

		// Invoice routing ends after any document that is not canceling.
		if (!tra.canceling) {
			setInvoicePrinter(false);
		}
		// Transactions listed in doNotCancelActionCodeList are treated as closed even after a
		// failure; their IDC records are written here unless the document is a DNF or they were
		// already written.
		if (rta == 0 && doNotCancelActionCodeList.contains(RunTime.get().transaction.getActionCode())) {
			if (getDocumentType() != D_DNF && writeIDC) {
				writeIDCInformation();
			}
			setDocumentOpened(false);
			rta = 1;
		}

		printDuplicateReceipt = false;
		fiscalRounding = 0;
		
		// The tax id is cleared so the next document starts without a customer.
		taxID.setLength(0);
		return rta;
	}

	// void fiscal document. return 1 if fiscal document voided
	public int voidFiscal() {
		return voidFiscal(getDocumentType());
	}

	public int voidFiscal(int documentType) {
		int rta = 0;

		enableFiscalDocument = true;
		fixedOutputStarted = false;

		if (!available) { // if fiscal printer is not available
			return 0;
		}
		if (!isDocumentOpened()) {
			return 0;
		}


		try {
			// The flag is cleared before any command, so the document counts as closed even if the
			// void fails. Only fiscal receipt types return 1; a DNF is ended but returns 0.
			setDocumentOpened(false); // reset flag
			switch (documentType) {
			case D_DNF:
				waitAsynchronousPendingCommand();
				setAsyncMode(false);
				fiscalPrinter.endNonFiscal();
				waitAsynchronousPendingCommand();
				break;
			case D_TICKET_INVOICE_A:
			case D_TICKET_INVOICE_B:
			case D_INVOICE_A:
			case D_INVOICE_B:
			case D_ND_A:
			case D_ND_B:
			case D_VOID_A:
			case D_VOID_B:
			case D_VOID:
			case D_TICKET_VOID_A:
			case D_TICKET_VOID_B:
			case D_TICKET: // it is a fiscal ticket
				waitAsynchronousPendingCommand();
				setAsyncMode(false);
				tra.fiscalPOS = getPOSFiscalNumber();
				// With asr.RetryVoidDocument the void is repeated until the printer accepts it,
				// showing each error and refreshing non-native panels between attempts; the loop
				// has no attempt limit.
				if (retryVoidDocument) {
					boolean retryVoid = true;
					while (retryVoid) {
						try {
							fiscalPrinter.printRecVoid(" ");
							retryVoid = false;
						} catch (JposException e) {
							RunTime.get().panel
									.clearLink(e.getMessage(), 1);
							if (!ThemeMgr.getInstance().getCurrentTheme().isNative()) {
								// Allow the panel to draw errors
								new XRefreshDisplay(RunTime.get().panel.panel.getIdleObject(), 50).refresh();
							}
						}
					}
				} else {
					fiscalPrinter.printRecVoid(" ");
					waitAsynchronousPendingCommand();
				}
				rta = 1;
				break;
			}

		} catch (JposException e) {
			handleJposException(e);
		}

		// Document-level state is reset whatever the void result was.
		canceled = false;
		printDuplicateReceipt = false;
		setInvoicePrinter(false);
		printTendersInDNF = false;
		fiscalRounding = 0;
		return rta;
	}

	// return current fiscal document number
	public int getCurrentDocumentNumber() {
		if (!available) { // if fiscal printer is not available
			return 0;
		}
		int number = 0;
		try {
			// Queued asynchronous commands are drained first so the query runs with the printer
			// idle; a missing answer gives 0.
			waitAsynchronousPendingCommand(); // sincronize print
			String[] rta = new String[1]; // create future result
			fiscalPrinter.getData(3, null, rta); // get
													// fiscal
													// number

			if (rta[0] != null) {
				number = new Integer(rta[0]).intValue();
			}
		} catch (JposException e) {
			handleJposException(e);
		}
		return number;
	}

	public boolean ping() {
		// Level-1 health check that turns any exception into false.
		try {
			return ping(false);
		} catch (Exception e) {
			return false;
		}
	}

	public boolean checkPrinterIsOk() throws JposException {
		// Runs a level-2 health check in synchronous mode and returns true when it does not throw.
		boolean async = asyncMode;
		setAsyncMode(false);
		fiscalPrinter.checkHealth(2);
		setAsyncMode(async);
		return true;
	}

	public boolean ping(int level, boolean throwsException)
			throws JposException {
		// The previous async mode is restored in finally. A JPOS failure returns false unless
		// throwsException asks for it to be rethrown.
		boolean async = asyncMode;
		setAsyncMode(false);
		try {
			fiscalPrinter.checkHealth(level);
			return true;
		} catch (JposException e) {
			if (throwsException) {
				throw e;
			}
			return false;
		} finally {
			setAsyncMode(async);
		}
	}

	// send connection request. return true if printer answers
	public boolean ping(boolean throwsException) throws JposException {
		return ping(1, throwsException);
	}

	// return fiscal printer opened date
	public Date getMovDate() {
		if (!available) { // if fiscal printer is not available
			return null;
		}

		// The answer is parsed as ddMMyyyy; null comes back when unavailable, when there is no
		// answer or when parsing fails.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
		try {
			String[] rta = new String[1]; // create future result
			fiscalPrinter.getData(1010, null, rta); // get data
			if (rta[0] == null) { // if no data return
				return null;
			}
			return sdf.parse(rta[0]);
		} catch (JposException e) {
			handleJposException(e);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getFirstDocumentCount() {
		if (!available) { // if fiscal printer is not available
			return 0;
		}

		// Defaults to 1 when the printer gives no answer, so writeIDCInformation then counts the
		// document as first; an unavailable printer returns 0.
		int count = 1;
		try {
			int[] args = new int[1];
			args[0] = 1000;

			String[] rta = new String[1]; // create future result
			fiscalPrinter.getData(3, args, rta); // get data

			if (rta[0] != null) {
				count = new Integer(rta[0]).intValue();
			}
		} catch (JposException e) {
			handleJposException(e);
		}
		return count;
	}

	private void writeIDCZInformation(int fiscalPosNumber) {
		if (!available) {
			return;
		}

		// Reads the Z totals XML, and when the transaction is not active and not code 33, turns
		// tra into a Z report transaction before writing. It writes a FISCAL_INFO record, then
		// FISCAL_TAX records under code 3 with indexes 1 (close number and document counts), 2 and
		// 3 (sales) and 10 and 11 (credit notes), fields joined with ';'.
		String rta[] = new String[1];
		try {
			int[] args = new int[1];
			args[0] = 1004;

			fiscalPrinter.getData(26, args, rta);

			if (rta[0] == null) {
				return;
			}

			FiscalZTotals totals = (FiscalZTotals) XMLFactory
					.unmarshallFromString(FiscalZTotals.class, rta[0]);
			// code 99 and mode 9 mark the record as a Z report; set_tra_top then resets the
			// remaining transaction values.
			if (tra.code != 33 && !tra.isActive()) {
				tra.code = 99;
				tra.mode = 9;
				// A missing cashier is resolved from the control table before the transaction
				// header is reset.
				if (ctl.ckr == 0) {
					ctl.ckr = Table.lCTL.find(ctl.ckr_nbr);
				}
				GdRegis.set_tra_top(); // reset the values for tra
			}
			tra.codeFiscal = D_Z_REPORT;
			tra.tranFiscal = 0;
			tra.fiscalPOS = fiscalPosNumber;
			tra.zFiscal = totals.getCloseNumber();
			Itmdc.IDC_write(IdcTypeCla.FISCAL_INFO, 0, 0, "", fiscalPosNumber,
					0);
			Itmdc.IDC_write(IdcTypeCla.FISCAL_TAX, 0,
					3, "" + totals.getCloseNumber()
							+ ";" + totals.getFiscalDocumentCount() + ";"
							+ totals.getNonFiscalDocumentCount(), 1, 0);
			Itmdc.IDC_write(
					IdcTypeCla.FISCAL_TAX,
					0,
					3,
					"" + totals.getSaleTotals().getLastDocumentANumberIssued()
							+ ";" + totals.getSaleTotals().getTotal() + ";"
							+ totals.getSaleTotals().getVatTotal() + ";"
							+ totals.getSaleTotals().getInternalTaxTotal(), 2,
					0);
			Itmdc.IDC_write(
					IdcTypeCla.FISCAL_TAX,
					0,
					3,
					""
							+ totals.getSaleTotals()
									.getLastDocumentBCNumberIssued() + ";"
							+ totals.getSaleTotals().getPerceptionTotal(), 3, 0);
			Itmdc.IDC_write(IdcTypeCla.FISCAL_TAX, 0,
					3, ""
							+ totals.getCreditNoteTotals()
									.getLastDocumentANumberIssued() + ";"
							+ totals.getCreditNoteTotals().getTotal() + ";"
							+ totals.getCreditNoteTotals().getVatTotal() + ";"
							+ totals.getCreditNoteTotals().getInternalTaxTotal(),
					10, 0);

			Itmdc.IDC_write(
					IdcTypeCla.FISCAL_TAX,
					0,
					3,
					""
							+ totals.getCreditNoteTotals()
									.getLastDocumentBCNumberIssued() + ";"
							+ totals.getCreditNoteTotals().getPerceptionTotal(),
					11, 0);

		} catch (JposException e) {
			handleJposException(e);
		} catch (RuntimeException e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
	}

	private void writeIDCZInformationByVat() {
		if (!available) {
			return;
		}

		// Writes sales totals by VAT under code 1 and credit-note totals under code 4 through
		// writeDetail; any exception is only logged.
		String[] rta = new String[1]; // create future result
		try {

			int[] args = new int[1];
			args[0] = 1007;

			fiscalPrinter.getData(26, args, rta);

			if (rta[0] == null) {
				return;
			}

			FiscalZTotalsByVat totals = (FiscalZTotalsByVat) XMLFactory
					.unmarshallFromString(FiscalZTotalsByVat.class, rta[0]);

			writeDetail(totals.getSalesTotals().getTotalByVatDetails()
					.getDetail(), totals.getSalesTotals().getVatDetails()
					.getDetail(), totals.getSalesTotals()
					.getInternalTaxDetail().getDetail(),
					1);
			writeDetail(totals.getCreditNoteTotals().getTotalByVatDetails()
					.getDetail(), totals.getCreditNoteTotals().getVatDetails()
					.getDetail(), totals.getCreditNoteTotals()
					.getInternalTaxDetail().getDetail(),
					4);

		} catch (Exception e) { // if not supported
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}

	}

	private void writeDetail(List totalsDetail, List vatDetail,
			List internalTaxDetail, int code) {
		// Merges the three lists by VAT rate in a TreeMap, so records come out in ascending rate
		// order. VAT and internal-tax rows whose rate has no total row are dropped, and missing
		// values stay 0. Each record is "rate;total;vat;internalTax", negated for void
		// transactions: rate 21 with total 1000 and VAT 210 on a return writes "21;-1000;-210;0".
		SortedMap<Integer, DetailByVat> detailByVatHash = new TreeMap<Integer, DetailByVat>();
		for (int index = 0; index < totalsDetail.size(); index++) {
			Detail total = (Detail) totalsDetail.get(index);
			DetailByVat detail = new DetailByVat(total.getVatRate());
			detail.setTotal(total.getValue());
			detailByVatHash.put(new Integer(total.getVatRate()), detail);
		}

		for (int index = 0; index < vatDetail.size(); index++) {
			Detail vat = (Detail) vatDetail.get(index);
			DetailByVat detail = detailByVatHash.get(new Integer(
					vat.getVatRate()));
			if (detail != null) {
				detail.setVat(vat.getValue());
			}
		}

		for (int index = 0; index < internalTaxDetail.size(); index++) {
			Detail internalTax = (Detail) internalTaxDetail.get(index);
			DetailByVat detail = detailByVatHash.get(new Integer(
					internalTax.getVatRate()));
			if (detail != null) {
				detail.setInternalTax(internalTax.getValue());
			}
		}

		Iterator it = detailByVatHash.entrySet().iterator();
		int sign = tra.isAnyVoidTransaction() ? -1 : 1;
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			DetailByVat detail = (DetailByVat) e.getValue();
			int vatId = Struc.getVatId(detail.getVatRate());
			Itmdc.IDC_write(IdcTypeCla.FISCAL_TAX, 0, code, ""
					+ detail.getVatRate() + ";" + detail.getTotal() * sign + ";"
					+ detail.getVat() * sign + ";" + detail.getInternalTax() * sign,
					vatId, 0);
		}

	}

	private void addTransactionInternalNumber() {
		if (writeReceiptInternalNumber) {
			// Replaces any existing TRAIID entry, while addInternalNumber adds a separate NFIID
			// entry for non-fiscal documents.
			tra.replaceDataEntryValue(new InputResult("TRAIID", ""
					+ getReceiptInternalNumber()));
		}
	}

	// write IDC information about fiscal
	private void writeIDCInformation() {
		// write fiscal information to IDC

		if (configAssignTransactionFiscalInBeginFiscal) {
			// With AssignTransactionFiscalInBeginFiscal the number saved by beginFiscal is reused;
			// 0 means none was saved and the printer is queried again.
			if (tranFiscal != 0) {
				tra.tranFiscal = tranFiscal;
			} else {
				tra.tranFiscal = getCurrentDocumentNumber();
			}
		}
		addTransactionInternalNumber();
		// The Z number of the open period is the last Z number plus one, so a last Z of 57 gives
		// 58.
		tra.zFiscal = getlastZNumber() + 1;
		tra.fiscalPOS = getPOSFiscalNumber();
		tra.fiscalBOD = getFiscalBOD();

		// Position of this document within the period: first 100 and tranFiscal 105 give 6, while
		// a number equal to or below first, or a first of 0, gives 1.
		int first = getFirstDocumentCount();
		if (first != 0 && tra.tranFiscal > first) {
			tra.tranFiscalCount = (tra.tranFiscal - first) + 1;
		} else {
			tra.tranFiscalCount = 1;
		}

		// Refreshes fiscalTransactionTotals from the printer; it stays null when the printer gives
		// no answer, and the VAT records below are then skipped.
		getXmlFiscalTotals();
		// Uses the POS fiscal number of whichever instance getInstance routes to, which need not
		// be this one.
		Itmdc.IDC_write(IdcTypeCla.FISCAL_INFO, 0, 0, "",
				getInstance().getPOSFiscalNumber(), 0);

		// Same merge as writeDetail, written under code 1 from the transaction totals;
		// setConfigWriteIDCTransctionTotals(false) turns it off.
		if (fiscalTransactionTotals != null
				&& configWriteIDCTransctionTotals) { // if returns total by vat
			SortedMap<Integer, DetailByVat> detailByVatHash = new TreeMap<Integer, DetailByVat>();
			List totalsDetail = fiscalTransactionTotals
					.getTotalByVatDetails().getDetail();

			for (int index = 0; index < totalsDetail.size(); index++) {
				com.norsarel.jposservice.xml.fiscaltransactiontotals.Detail total = (com.norsarel.jposservice.xml.fiscaltransactiontotals.Detail) totalsDetail
						.get(index);
				DetailByVat detail = new DetailByVat(total.getVatRate());
				detail.setTotal(total.getValue());
				detailByVatHash.put(new Integer(total.getVatRate()), detail);
			}

			List vatDetail = fiscalTransactionTotals.getVatDetails()
					.getDetail();
			for (int index = 0; index < vatDetail.size(); index++) {
				com.norsarel.jposservice.xml.fiscaltransactiontotals.Detail vat = (com.norsarel.jposservice.xml.fiscaltransactiontotals.Detail) vatDetail
						.get(index);
				DetailByVat detail = detailByVatHash.get(new Integer(
						vat.getVatRate()));
				if (detail != null) {
					detail.setVat(vat.getValue());
				}
			}

			List internalTaxDetail = fiscalTransactionTotals
					.getInternalTaxDetail().getDetail();
			for (int index = 0; index < internalTaxDetail.size(); index++) {
				com.norsarel.jposservice.xml.fiscaltransactiontotals.Detail internalTax = (com.norsarel.jposservice.xml.fiscaltransactiontotals.Detail) internalTaxDetail
						.get(index);
				DetailByVat detail = detailByVatHash.get(new Integer(
						internalTax.getVatRate()));
				if (detail != null) {
					detail.setInternalTax(internalTax.getValue());
				}
			}

			Iterator it = detailByVatHash.entrySet().iterator();
			int sign = tra.isAnyVoidTransaction() ? -1 : 1;
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				DetailByVat detail = (DetailByVat) e.getValue();
				int vatId = Struc.getVatId(detail.getVatRate());
				Itmdc.IDC_write(IdcTypeCla.FISCAL_TAX, 0,
						1, "" + detail.getVatRate() + ";"
								+ detail.getTotal() * sign + ";" + detail.getVat()
								* sign + ";" + detail.getInternalTax() * sign,
						vatId, 0);
			}

		}
		writeFiscalAddtionalInfo();
	}


	public void writeFiscalAddtionalInfo() {

		// Writes fiscalId padded by Util.pad to 20 with spaces, followed by the begin-document
		// value padded to 14 with '0'; nothing is written while fiscalId is null.
		if (fiscalId != null) {
			String beginDocument = getFiscalBeginDocument();
			if (beginDocument == null) {
				beginDocument = "";
			}
			beginDocument = Util.pad(beginDocument, 14, '0', false);
			Itmdc.IDC_write(IdcTypeCla.FISCAL_ADDITIONAL_INFO, 0, 0, Util
					.pad(fiscalId, 20, ' ', false)
					+ beginDocument, 0, 0);
		}

	}

	@Override
	public FiscalTransactionTotals getXmlFiscalTotals() {
		if (!available) { // if fiscal printer is not available
			return null;
		}

		// Cleared first, so a failed read returns null rather than the previous document's totals.
		fiscalTransactionTotals = null; // initialize return value
		String[] rta = new String[1]; // create future result
		try {
			int[] args = new int[1];
			args[0] = 1003;
			fiscalPrinter.getData(26, args, rta); // get data
			if (rta[0] != null) {
				fiscalTransactionTotals = (FiscalTransactionTotals) XMLFactory
						.unmarshallFromString(FiscalTransactionTotals.class,
								rta[0]);
			} else {
				Log.group(this.getClass()).warn("getXmlFiscalTotals null");
			}
		} catch (Exception e) { // if not supported
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
		return fiscalTransactionTotals;
	}

	public int getlastZNumber() {
		if (!available) { // if fiscal printer is not available
			return 0;
		}
		// 0 when unavailable or when the printer gives no answer.
		int number = 0;
		try {
			String[] rta = new String[1]; // create future result
			fiscalPrinter.getData(7, null, rta); // get
													// last Z
													// number

			if (rta[0] != null) {
				number = new Integer(rta[0]).intValue();
			}
		} catch (JposException e) {
			handleJposException(e);
		}
		return number;
	}

	public int getPOSFiscalNumber() {
		if (!available) { // if fiscal printer is not available
			return 0;
		}
		int number = 0;
		try {
			String[] rta = new String[1]; // create future result
			int[] optArgs = { 1006 };
			fiscalPrinter.getData(26, optArgs, rta); // get fiscal
														// number
			if (rta[0] != null) {
				number = new Integer(rta[0]).intValue();
			}
		} catch (JposException e) {
			handleJposException(e);
		}
		return number;
	}

	public int getReceiptInternalNumber() {
		if (!available) { // if fiscal printer is not available
			return 0;
		}
		int number = 0;
		try {
			String[] rta = new String[1]; // create future result
			int[] optArgs = { 1008 };
			fiscalPrinter.getData(26, optArgs, rta); // get internal
														// number
			if (rta[0] != null) {
				number = new Integer(rta[0]).intValue();
			}
		} catch (JposException e) {
			handleJposException(e);
		}
		return number;
	}

	public int getFiscalBOD() {
		if (!available) { // if fiscal printer is not available
			return 0;
		}
		int date = 0;
		try {
			String[] rta = new String[1]; // create future result
			// The preset value selects what getDate returns; an unchanged answer means no date,
			// giving 0. Otherwise digit pairs 6-7, 2-3 and 0-1 are joined, so an answer of
			// "12345678" gives 783412.
			rta[0] = "1000";
			fiscalPrinter.getDate(rta); // get fiscal date

			if (rta[0] != null && !rta[0].equals("1000")) {
				date = Integer.parseInt(rta[0].substring(6, 8)
						+ rta[0].substring(2, 4) + rta[0].substring(0, 2));
			}
		} catch (JposException e) {
			handleJposException(e);
		}
		return date;
	}

	public String getFiscalBeginDocument() {
		if (!available) { // if fiscal printer is not available
			return null;
		}
		String date = null;
		try {
			String[] rta = new String[1]; // create future result
			rta[0] = "1001";
			fiscalPrinter.getDate(rta); // get fiscal date

			if (rta[0] != null && !rta[0].equals("1001")) {
				date = rta[0];
			}
		} catch (JposException e) {
			handleJposException(e);
		}
		return date;
	}

	// return fiscal printer id or null
	public String getPOSFiscalID() {
		if (!available) { // if fiscal printer is not available
			return null;
		}
		try {
			String[] rta = new String[1]; // create future result
			fiscalPrinter.getData(9, null, rta); // get fiscal id

			if (rta[0] == null) {
				return null;
			}
			return rta[0];
		} catch (JposException e) {
			handleJposException(e);
		}
		return null;
	}

	// get maximum number of tenders that can be emitted in one fiscal
	// transaction
	public int getMaxTenders() {
		// Runs without an availability check. The printer's value wins, asr.FiscalMaxTenders
		// (default 99) is used when it gives no answer, and a failed query returns 0.
		int number = 0;
		try {
			String[] rta = new String[1]; // create future result
			int[] optArgs = { 1000 };
			fiscalPrinter.getData(26, optArgs, rta); // get max
														// tenders
			if (rta[0] != null) {
				number = new Integer(rta[0]).intValue();
			} else {
				number = maxTenders;
			}
		} catch (JposException e) {
			handleJposException(e);
		}
		return number;
	}

	// set tax id for current fiscal document
	public int setTaxID() {
		if (!available) { // if fiscal printer is not available
			return 0;
		}
		// Rebuilt from scratch on each call. Fields 0 to 10 are name, tax payer condition,
		// document type, document number, a fixed 0, nam2, address, city, an empty field and two
		// free lines. Then come the generic flag, the optional original transaction and the
		// optional additional customer number.
		taxID.setLength(0);
		
		// For a customer that is not a CustomerCla the free lines are empty, so the record ends
		// "city;;;;false" for a non-generic one.
		taxID.append(cus.getName()).append(";"); //0
		taxID.append(cus.getTaxPayerCondition()).append(";"); //1
		taxID.append(cus.getDocumentType()).append(";"); //2
		taxID.append(cus.getDocumentNumber()).append(";"); //3
		taxID.append("0").append(";"); //4
		taxID.append(cus.nam2).append(";"); //5
		taxID.append(cus.getAddress()).append(";"); //6
		taxID.append(cus.getCity()).append(";"); //7
		taxID.append("").append(";"); //8
		
		if(cus instanceof CustomerCla){
			CustomerCla cusCla = ((CustomerCla)cus);
			taxID.append(cusCla.getFiscalFreeLine1()).append(";"); //9
			taxID.append(cusCla.getFiscalFreeLine2()); //10
		}
		else{
			taxID.append("").append(";"); //9
			taxID.append(""); //10
		}
		
		taxID.append(";").append(""+cus.isGeneric());

		if(cus instanceof CustomerCla && sendOriginalTransaction){
			CustomerCla cusCla = ((CustomerCla)cus);
			taxID.append(";").append(""+cusCla.getOriginalTransaction());
		}
		if(cus instanceof CustomerCla && configSendCustomerNumberToFiscal){
			CustomerCla cusCla = ((CustomerCla)cus);
			taxID.append(";").append(cusCla.getAdditionalCustomerNumber());
		}
		return 0;
	}

	// print perceptions (adjustment); without the fiscal printer they are only booked
	public int printAdditionalTax() {
		try {

			// Does nothing when PerceptionMgr has no perceptions; otherwise each non-zero
			// perception is added to tra.amt and the registers, whether or not it reaches the
			// printer.
			PerceptionsToApply perceptions = PerceptionMgr.getInstance()
					.getPerceptionsToApply();
			if (perceptions != null) { // if there are perceptions to print

				List perceptionsList = perceptions.getPerceptionToApply();
				// With an immutable list, perceptions not in it count as items and print with
				// adjustment type 101 unless accumulation is on. Listed ones print with type 100
				// and are sent whenever the printer is available, even with no open document.
				if (inmutablePerceptionList != null) {
					// Print perceptions as item
					if (!accumPerceptionNonInmutable) {
						for (int index = 0; index < perceptionsList.size(); index++) {
							PerceptionToApply perception = (PerceptionToApply) perceptionsList
									.get(index);
							if (isPerceptionAsItem(perception)) {
								// Print as item
								printPerception(perception, 101,
										isDocumentOpened());
							}
						}
					}

					// Print perceptions as VAT
					for (int index = 0; index < perceptionsList.size(); index++) {
						PerceptionToApply perception = (PerceptionToApply) perceptionsList
								.get(index);
						if (!isPerceptionAsItem(perception)) {
							// Print as VAT
							printPerception(perception, 100);
						}
					}

					// Print accumulated perceptions non inmutable
					if (accumPerceptionNonInmutable) {
						// Accumulation books each non-zero item perception without sending it and
						// builds a text from its name (cut at offsetTextPerceptionAccumulated,
						// then to its last 10 characters) and its masked amount. Two entries share
						// a segment: P1, P2 and P3 give "(*) P1 x P2 y ;    P3 z ;" once the
						// closing ';' is added.
						long totalPerceptionAccum = 0;
						String text = "(*) ";
						int count = 0;
						for (int index = 0; index < perceptionsList.size(); index++) {
							PerceptionToApply perception = (PerceptionToApply) perceptionsList
									.get(index);
							if (isPerceptionAsItem(perception)) {
								int perceptionAmount = perception.getAmount();
								if (perceptionAmount != 0) {
									totalPerceptionAccum += perceptionAmount;
									// accumulate without sending to the printer
									printPerception(perception,
											100, false);
									count++;
									if (count > 2) {
										text += ";    ";
										count = 1;
									}
									// accumulate perceptions as Item text
									String name = perception.getName().substring(
											offsetTextPerceptionAccumulated);
									text += (name.length() <= 10 ? name : name
											.substring(name.length() - 10));
									text += " "
											+ Mask.applyNumericMask(
													perceptionAmount, "999999.00")
													.trim() + " ";
								}
							}
						}
						// One adjustment line carrying the accumulated total and the collected
						// text as additional trailer is sent only with an open document and a
						// non-zero total.
						if (totalPerceptionAccum != 0 && isDocumentOpened()) {
							// add accumulate perceptions as Item.
							text += ";";
							fiscalPrinter.printRecItemAdjustment(
									100,
									textPerceptionAccumulated,
									totalPerceptionAccum, 0);
							fiscalPrinter.setAdditionalTrailer(text);
						}
					}

				} else {
					// Without an immutable list, every perception is booked as VAT type 100 and
					// sent only while a document is open.
					for (int index = 0; index < perceptionsList.size(); index++) {
						PerceptionToApply perception = (PerceptionToApply) perceptionsList
								.get(index);
						// Print as VAT
						printPerception(perception, 100,
								isDocumentOpened());
					}
				}

				// Marks the perceptions printed even when none reached the printer.
				PerceptionMgr.getInstance().setPerceptionsPrinted();

			}
		} catch (JposException e) {
			// Returns 1 so the caller cancels, except for transactions whose action code is
			// exempt.
			handleJposException(e);
			if (doNotCancelActionCodeList.contains(RunTime.get().transaction.getActionCode())) {
				return 0;
			}
			return 1;
		}

		return 0;
	}

	private boolean isPerceptionAsItem(PerceptionToApply perception) {
		// Only called while inmutablePerceptionList is not null; perceptions whose id is missing
		// from it are the ones treated as items.
		return !inmutablePerceptionList.contains(new Integer(perception
				.getId()));
	}

	private void printPerception(PerceptionToApply perception, int type) throws JposException {
		printPerception(perception, type, true);

	}

	private void printPerception(PerceptionToApply perception, int type,
			boolean sendToFiscal) throws JposException {
		// Nothing happens for a zero signed amount. The printer receives perception.getAmount(),
		// while tra.amt and the registers use the signed amount.
		long signedAmount = PerceptionMgr.getInstance()
				.getSignedAmountPerception(perception);
		if (signedAmount != 0) {
			tra.amt += signedAmount;
			if (sendToFiscal && available) {
				fiscalPrinter.printRecItemAdjustment(type,
						perception.getName(), perception.getAmount(),
						perception.getVatPerceptionPercent());
			}

			// accumulate in SREG
			int sRegMainCode = tra.getSREGSaleCode();
			// Register codes split as code/100 and code%100; the perception register is 880 plus
			// its SREG offset, so offset 5 books into register 8, subcode 85.
			Table.accumReg(sRegMainCode / 100, sRegMainCode % 100, 0,
					signedAmount);

			int sRegCode = (880 + perception.getOffsetSREG()) / 100; // Registry
																		// code
			int sRegSubCode = (880 + perception.getOffsetSREG()) % 100; // subcode
			Table.accumReg(sRegCode, sRegSubCode, 1, signedAmount);

			prtLine.init(perception.getName()).upto(
					40,
					Basis.editMoney(0, signedAmount)).book(
					3);
		}
	}

	// print subtotal
	public int printRecSubTotal() {
		if (!available) { // if fiscal printer is not available
			return 0;
		}
		if (!isDocumentOpened()) {
			return 0;
		}

		try {
			// Printer rounding is booked before the subtotal: with fiscalRounding -3 and tra.amt
			// 1000, a discount IDC record and a registry entry of -3 are written and 997 is sent
			// as subtotal.
			if (fiscalRounding != 0) {
				Itmdc.IDC_write(IdcType.TRANSACTION_DISCOUNT, 1, 9, "", 1, fiscalRounding);
				RunTime.get().registry.add(4, 1, 1, fiscalRounding);	
				tra.amt += fiscalRounding;
				fiscalRounding = 0;
			}
			fiscalPrinter.setPreLine(fiscalLayout.getPreLine(3,
					RunTime.get()));
			fiscalPrinter.setPostLine(fiscalLayout.getPostLine(
					3, RunTime.get()));
			fiscalPrinter.printRecSubtotal(tra.amt);
		} catch (JposException e) {
			handleJposException(e);
			if (doNotCancelActionCodeList.contains(RunTime.get().transaction.getActionCode())) {
				return 0;
			}
			return 1;
		}
		return 0;
	}

	// print total and tenders
	public int printRecTotal(boolean print) {
		if (!available) { // if fiscal printer is not available
			return 0;
		}

		// Only sales (code 0) and invoice transactions (code 4) print tenders, unless
		// setPrintTendersInDNF(true) allows them in a DNF.
		if (tra.code != 0 && tra.code != 4 && !printTendersInDNF) {
			return 0;
		}

		// Queues the current itm reference; nothing reaches the printer until a call with print
		// true.
		if (!print) { // if we have to accumulate tenders
			// accumulate
			tenders.add(itm);
		} else { // if we have to print tenders
			if (!isDocumentOpened()) {
				return 0;
			}

			try {
				// Struc.itm is pointed at each tender while it prints and restored after the loop.
				Itemdata itm = Struc.itm;
				for (int i = 0; i < tenders.size(); i++) { // for all pending
															// tenders
					Itemdata tender = tenders.get(i);
					Struc.itm = tender;
					String text = tnd[tender.tnd].getTenderName(tender.subTenderCode);
					if (text == null || text.trim().length() == 0) {
						text = tnd[tender.tnd].text;
					}
					RunTime runtime = RunTime.getTenderRuntime();
					fiscalPrinter.setPreLine(fiscalLayout.getPreLine(
							2, runtime));
					fiscalPrinter.setPostLine(fiscalLayout.getPostLine(
							2, runtime));
					// Tenders with a positive unit get the edited amount (pos plus the converted
					// donation) and " x " plus the exchange rate appended to their name.
					if (tnd[tender.tnd].unit > 0) {
						text = text.trim()
								+ " "
								+ Basis.editMoney(
										tender.tnd,
										tender.pos
												+ tnd[tender.tnd]
														.hc2fc(tender.donation))
								+ " x "
								+ tnd[tender.tnd].editXrate(false);
					}
					text = fiscalLayout.getTenderName(text, runtime);
					TenderPrinterAdditionalInfo t = TenderMgr.getInstance()
							.getTenderPrinterAdditionalInfo(tender.tnd);
					// When the tender has printer info and a matching data entry, ";" + prefix +
					// value is appended to the tender text.
					if (t != null) {
						String dEntry = tender.getDataEntry(t.getDataEntryID());
						if (dEntry != null) {
							text = text + ";" + t.getPrefix()
									+ dEntry;
						}
					}
					// The amount sent includes the donation; a tender rounding is printed as its
					// own tender line when asr.PrintRoundingAsTender is on.
					fiscalPrinter.printRecTotal(tra.amt,
							tender.amt + tender.donation, text); // add tender
					
					if(Struc.itm.tenderRounding != 0 && printRoundingAsTender) {
						fiscalPrinter.printRecTotal(tra.amt,
								Struc.itm.tenderRounding, TenderMgr.getInstance().getTenderChangeDueRounding().getReceiptMessage());
					}
					
				}
				Struc.itm = itm;
			} catch (JposException e) { // any failure
				// A non-empty JPOS message is shown before the usual handling; exempt action codes
				// return 0, others 1 to cancel.
				if (e.getMessage() != null && e.getMessage().length() > 0) {
					Action.gui.clearLink(e.getMessage(), 1);
				}
				handleJposException(e);
				if (doNotCancelActionCodeList.contains(RunTime.get().transaction.getActionCode())) {
					return 0;
				}
				return 1;
			}

			synchronizeCommands(); // synchronize
		}
		return 0;
	}

	// start Non Fiscal document
	public int beginNonFiscal() {
		try {
			// Wrapper that cannot throw; it returns 0 even when the document did not begin.
			return beginNonFiscal(getDefaultDNFType(), false);
		} catch (ValidationRePrintException e) {
			return 0;
		}
	}

	public int beginNonFiscal(boolean cancelTransactionOnError) {
		try {
			return beginNonFiscal(getDefaultDNFType(), false, cancelTransactionOnError);
		} catch (ValidationRePrintException e) {
			return 0;
		}
	}

	// start Non Fiscal document
	public int beginNonFiscal(int DNFType, boolean propagateError)
			throws ValidationRePrintException {
		// The transaction is canceled on printer errors unless the four-argument form says
		// otherwise.
		return beginNonFiscal(DNFType, propagateError, true);
	}

	// start Non Fiscal document
	public int beginNonFiscal(int DNFType, boolean propagateError,
			boolean cancelTransactionOnError) throws ValidationRePrintException {
		if (!available) { // if fiscal printer is not available
			return 0;
		}

		if (!enableNonFiscalDocument) {
			return 0;
		}

		try {
			// Starts in synchronous mode with plain text, a fresh trailer buffer, and a POS id
			// from ctl.tran; the receipt type is 100 + DNFType, so DNF_REPORT sends 105.
			canceled = false;
			printTendersInDNF = false;
			fixedOutputStarted = false;
			this.cancelTransactionOnError = cancelTransactionOnError;
			bold = false;
			setAsyncMode(false); // turn sync mode
			Action.lPOS.read(3);
			trailerLine = new StringBuffer(410);
			setPOSID(Struc.ctl.tran);
			fiscalPrinter.setFiscalReceiptType(100 + DNFType);
			fiscalPrinter.beginNonFiscal(); // begin Non Fiscal
			setDocumentOpened(true);
			// An internal number is stored as NFIID only when asr.WriteReceiptInternalNumber is on
			// and the printer returns a non-zero number.
			addInternalNumber();
		} catch (JposException e) { // Fiscal Printer Exception
			// With propagateError the printer's error string is wrapped in a
			// ValidationRePrintException for the caller; it is only held back when reading that
			// string fails.
			handleJposException(e);
			if (propagateError) {
				try {
						throw new ValidationRePrintException(fiscalPrinter.getErrorString(), e);
				} catch (JposException e1) {
					handleJposException(e1);
				}
			}
		}

		return 0;
	}

	// end Non Fiscal document
	public int endNonFiscal() {
		try {
			return endNonFiscal(false);
		} catch (ValidationRePrintException e) {
			return 0;
		}
	}

	// end Non Fiscal document if propagateError throw exception
	public int endNonFiscal(boolean propagateError)
			throws ValidationRePrintException {
		// Returns 1 on success; on failure the document still counts as closed. Asynchronous mode
		// is switched on afterwards whatever the previous mode was.
		int rta = 0;
		boolean oldAsyncMode = asyncMode;
		enableNonFiscalDocument = true;

		if (!available) { // if fiscal printer is not available
			return 0;
		}

		try {
			if (oldAsyncMode) {
				setAsyncMode(false);
			}

			// A zero-amount total at tra.amt precedes the end of the non-fiscal document.
			fiscalPrinter.printRecTotal(tra.amt, 0, "");

			RunTime.get();

			fiscalPrinter.endNonFiscal(); // end Non Fiscal

			waitAsynchronousPendingCommand();

			setAsyncMode(true);
			setDocumentOpened(false);
			printTendersInDNF = false;
			rta = 1; // nothing failed

		} catch (JposException e) { // any failure
			handleJposException(e);
			// The document counts as closed even after a failure, so no later call tries to end it
			// again.
			setDocumentOpened(false);
			printTendersInDNF = false;
			if (propagateError) {
				try {
					throw new ValidationRePrintException(
							fiscalPrinter.getErrorString(), e);
				} catch (JposException e1) {
					handleJposException(e1);
				}
			}
		}

		return rta;
	}

	// print text
	public int printNormal(String text) {
		try {
			return printNormal(text, false);
		} catch (ValidationRePrintException e) {
			return 0;
		}
	}

	// print text. If propagateError throw
	// ValidationRePrintException(fiscal message.., cause exception)
	public int printNormal(String text, boolean propagateError)
			throws ValidationRePrintException {
		return printNormal(station, text, propagateError);
	}

	public int printNormal(int station, String text, boolean propagateError)
			throws ValidationRePrintException {
		if (!available) {
			return 0;
		}

		if (!isDocumentOpened()) {
			return 0;
		}

		try {

			// Text goes through parseText with the current bold flag; nothing prints while no
			// document is open.
			fiscalPrinter.printNormal(station, parseText(text));
		} catch (JposException e) { // any failure
			Log.group(this.getClass()).info(
					"PrintNormal Error: " + propagateError);
			handleJposException(e);
			if (propagateError) {
				try {
					throw new ValidationRePrintException(fiscalPrinter.getErrorString(), e);
				} catch (JposException e1) {
					handleJposException(e1);
				}
			}
		}

		return 0;
	}

	private String parseText(String text) {
		return parseText(bold, text);
	}

	public static String parseText(boolean bold, String text) {

		// Newlines are removed. Lines over 40 characters lose a leading space or '*'. Any '>'
		// outside a Base64 object is removed and the line is wrapped in double width. Bold wraps
		// the result last: ">TOTAL" becomes ESC|2C TOTAL ESC|1C, and with bold ESC|bC before it
		// and ESC|N after it.
		text = text.replaceAll("\n", "");
		if(text.length() > 40 && (text.charAt(0) == ' ' || text.charAt(0) == '*')) {
			text = text.substring(1);
		}

		if (text.indexOf(">") >= 0
				&& text.indexOf("<Base64Object") < 0) {
			text = text.replaceAll(">", "");
			text = ESC + DOUBLE_WIDE + text + ESC + NORMAL_SIZE;
		}
		if (bold) {
			text = ESC + BOLD + text + ESC + NORMAL;
		}

		return text;
	}

	public static String getCutPaperCommand() {
		// Builds the cut-paper sequence in the same ESC| format as the other controls.
		return ESC + "|P";
	}

	public int beginFixedOutput(int station, int documentType) {
		// Returns 1 and marks the document open only when synchronizeCommands reports no cancel
		// answer, which is always the case while synchronisation is off.
		int rta = 0;
		if (!available) { // if fiscal printer is not available
			return 0;
		}
		try {
			canceled = false;
			bold = false;
			setAsyncMode(true); // turn async mode
			printTendersInDNF = false;
			fixedOutputStarted = true;
			tenders.clear(); // initialize tenders
			Action.lPOS.read(3);
			setPOSID(Struc.ctl.tran);
			fiscalPrinter.beginFixedOutput(station, documentType); // begin
																	// fixed
																	// output
			if(synchronizeCommands() == 0) {
				setDocumentOpened(true);
				rta = 1;
			}
			addTransactionInternalNumber();
		} catch (JposException e) { // Fiscal Printer Exception
			handleJposException(e);
			Action.gui.clearLink(fiscalError, 1); // error

		}
		return rta;
	}

	private void addInternalNumber() {
		// Adds a new NFIID data entry instead of replacing one.
		if (writeReceiptInternalNumber) {
			int internalNumber = getReceiptInternalNumber();
			if (internalNumber != 0) {
				tra.addDataEntryValue(new InputResult("NFIID",
						"" + internalNumber));
			}
		}
	}

	public int printFixedOutput(int documentType, int lineNumber, String data) {
		// Returns 1 on success; on failure fiscalError is shown and 0 returned.
		int rta = 0;
		if (!available) { // if fiscal printer is not available
			return 0;
		}

		try {
			fiscalPrinter.printFixedOutput(documentType, lineNumber, data);
			synchronizeCommands(); // synchronize
			rta = 1;
		} catch (JposException e) { // Fiscal Printer Exception
			handleJposException(e);
			Action.gui.clearLink(fiscalError, 1); // error
		}
		return rta;
	}

	public int endFixedOutput() {
		int rta = 0;
		boolean oldAsyncMode = asyncMode;
		if (!available) { // if fiscal printer is not available
			return 0;
		}
		try {

			// Pending commands are drained and synchronous mode set, because writeIDCInformation
			// queries the printer before the fixed output ends.
			waitAsynchronousPendingCommand();

			if (oldAsyncMode) {
				setAsyncMode(false);
			}
			writeIDCInformation();
			fiscalPrinter.endFixedOutput(); // End fixed output

			waitAsynchronousPendingCommand();

			setAsyncMode(true);
			setDocumentOpened(false);
			printTendersInDNF = false;
			rta = 1; // nothing failed

		} catch (JposException e) { // Fiscal Printer Exception
			handleJposException(e);
			Action.gui.clearLink(fiscalError, 1); // error
			tra.canceling = true;
		}

		// The fixed-output flag is cleared even on failure, so the next endFiscal takes the
		// receipt path.
		fixedOutputStarted = false;
		return rta;
	}

	public int beginInsertion(int timeout) throws JposException {
		if (!available) { // if fiscal printer is not available
			return 0;
		}
		Log.group(this.getClass()).info("Begin Insertion, timeout: " + timeout);

		// Unlike the other slip methods, a JPOS failure propagates to the caller.
		fiscalPrinter.beginInsertion(timeout);
		Log.group(this.getClass()).info("Salio BeginInsertion");

		return 0;
	}

	public int endInsertion() {

		if (!available) { // if fiscal printer is not available
			return 0;
		}

		try {
			// Returns 1 on a JPOS failure, 0 otherwise.
			fiscalPrinter.endInsertion();
		} catch (JposException e) {
			handleJposException(e);
			return 1; // error
		}

		return 0;
	}

	public int beginRemoval(int timeout) {
		if (!available) { // if fiscal printer is not available
			return 0;
		}
		try {
			Log.group(this.getClass()).info(
					"Begin Removal, timeout: " + timeout);
			fiscalPrinter.beginRemoval(timeout);
			Log.group(this.getClass()).info("Salio beginRemoval");
		} catch (JposException e) {
			handleJposException(e);
			return 1; // error
		}
		return 0;
	}

	public int endRemoval() {
		if (!available) { // if fiscal printer is not available
			return 0;
		}
		try {
			fiscalPrinter.endRemoval();
		} catch (JposException e) {
			handleJposException(e);
			return 1; // error
		}
		return 0;
	}

	public boolean getSlipPresent() {
		if (!available) { // if fiscal printer is not available
			return false;
		}
		try {
			// The slip counts as present when the printer does not report the slip station empty.
			return !fiscalPrinter.getSlpEmpty();
		} catch (JposException e) {
			handleJposException(e);
			return false;
		}
	}

	public boolean getSlipStation() {
		if (!available) { // if fiscal printer is not available
			return false;
		}
		try {
			return fiscalPrinter.getCapSlpValidation();
		} catch (JposException e) {
			handleJposException(e);
			return false;
		}
	}

	public int getSlpLineChars() {
		if (!available) { // if fiscal printer is not available
			return 0;
		}
		try {
			String[] rta = new String[1]; // create future result
			int[] optArgs = { 1005 };
			// 0 when unavailable, when the answer is empty or missing, or when the query fails.
			fiscalPrinter.getData(26, optArgs, rta); // get
														// SlpLineChars
														// number
			if (rta[0] != null && rta[0].length() > 0) {
				return Integer.parseInt(rta[0]);
			}
		} catch (JposException e) {
			handleJposException(e);
		}
		return 0;
	}

	public void setFiscalReceiptStation(int station) {
		if (!available) {
			return;
		}

		try {
			// The station is cached even if the printer rejects it, and printNormal(text) uses it.
			this.station = station;
			fiscalPrinter.setFiscalReceiptStation(station);
		} catch (JposException e) {
			handleJposException(e);
		}

	}

	public void setRotation(int rotation) { // send rotation options
		if (!available) {
			return;
		}

		try {
			// Rotation is sent as station 1000 plus the rotation value, so 2 is sent as 1002.
			fiscalPrinter
					.setFiscalReceiptStation(1000
							+ rotation);
		} catch (JposException e) {
			handleJposException(e);
		}
	}

	// print Z report
	public void printZReport() {
		try {
			// Base printer first, then invoice printer, each doing nothing when unavailable. A
			// JPOS failure on the base printer skips the invoice printer and the SNMP flag
			// clearing.
			getInstance().printZReport(getInstance().getPOSFiscalNumber());
			getInvoiceInstance().printZReport(getInvoiceInstance().getPOSFiscalNumber());
			
			ActionSnmp snmp = (ActionSnmp) Action.getByName(ActionSnmp.class.getName());
			if (snmp != null) {
				snmp.clearNeedZErrorFile();
			}
		} catch (JposException e) {
			// The failure is reported and the transaction canceled only with asr.AbortZOnError;
			// otherwise it is dropped silently.
			if (abortZOnError) {
				handleJposException(e);
				Action.gui.showMessage(e.getMessage(), 1, true); // show
																	// message
				tra.canceling = true;
			}
		}

	}

	void printZ() throws JposException {
		// Prints the Z asynchronously and waits until the printer is idle.
		fiscalPrinter.setAsyncMode(true);
		fiscalPrinter.printZReport();
		waitAsynchronousPendingCommand();
	}

	private int printZReport(int fiscalPosNumber) throws JposException {
		
		if (! available) { // if fiscal printer is not available
			return 0;
		}

		// The Z totals are read and written before the report prints. The VAT breakdown is read
		// afterwards, unless asr.PrinterZAtLast moves the report after every IDC record.
		fiscalPrinter.setAsyncMode(false);
		writeIDCZInformation(fiscalPosNumber); // write IDC Format Z
												// information
		Action.lPOS.read(3);
		setPOSID(Action.lPOS.total);
		fiscalPrinter.setAdditionalHeader(fiscalLayout.getHeaderLines(
				D_Z_REPORT, RunTime.get()));

		if (!printZAtLast) {
			printZ();
		}

		fiscalPrinter.setAsyncMode(false);
		writeIDCZInformationByVat(); // write IDC Format Z information by vat
		addTransactionInternalNumber();
		writeFiscalAddtionalInfo();
		fiscalPrinter.setAsyncMode(true);

		if (printZAtLast) {
			printZ();
		}

		return 0; // nothing failed
	}

	public int printZReportByKey() {
		if (!available) { // if fiscal printer is not available
			return 0;
		}
		try {
			fiscalPrinter.setAsyncMode(false);
			// Uses the POS fiscal number of whichever instance getInstance routes to; the Z prints
			// between the Z totals and the VAT breakdown.
			writeIDCZInformation(getInstance().getPOSFiscalNumber()); // write
																		// IDC
																		// Format Z
																		// information
			Action.lPOS.read(3);
			setPOSID(Action.lPOS.total);
			fiscalPrinter.setAdditionalHeader(fiscalLayout.getHeaderLines(
					D_Z_REPORT, RunTime.get()));
			fiscalPrinter.printZReport();
			waitAsynchronousPendingCommand();
			writeIDCZInformationByVat(); // write IDC Format Z information by
											// vat
			addTransactionInternalNumber();
			writeFiscalAddtionalInfo();
			fiscalPrinter.setAsyncMode(true);
		} catch (JposException e) {
			handleJposException(e);
		}
		return 0;
	}

	public int printXReportByKey() throws JposException {
		if (!available) { // if fiscal printer is not available
			return 0;
		}
		// JPOS failures reach the caller, and asynchronous mode is then left off.
		fiscalPrinter.setAsyncMode(false);
		Action.lPOS.read(3);
		setPOSID(Action.lPOS.total);
		fiscalPrinter.printXReport();
		fiscalPrinter.setAsyncMode(true);
		return 0;
	}

	// check if tocal is valid
	public boolean checkTotal(Itemdata item) {
		// With negative sales allowed by GdTndrs every total passes.
		if (GdTndrs.configPermitNegativeSale) {
			return true;
		}

		// The new total is tra.amt plus the item amount, negated for returns; a negative result is
		// rejected.
		long currenTotal = tra.amt + item.amt;
		if(isReturnOrMiscVoid())
		{
			currenTotal *= -1;
		}
		if (currenTotal < 0) {
			return false;
		}
		boolean checkTotal = checkTotal(currenTotal);
		// When the printer limit is exceeded on a sale that is not a customer transaction, an
		// event is published and the limit message shown, but the item is still accepted.
		if (!checkTotal && tra.isAnySaleTransaction() && !tra.isAnyCustomerTransaction()) {
			Action.publishEvent(this, ActionEventCla.FISCAL_CHECK_TOTAL_FAILED, null);
			Action.gui.clearLink(limiteComprobText, 1); // error
			return true;
		}
		return checkTotal;

	}

	// check if tocal is valid
	public boolean checkTotal(long current) {
		// Checked only while a document is open. The limit comes from the printer, and a total
		// whose absolute value exceeds it fails: limit 100000 and current -150000 fail. Query
		// errors are ignored, so the total passes.
		boolean result = true;
		if (!available) {
			return true;
		}
		if (isDocumentOpened()) {
			String[] rta = new String[1]; // create future result
			int[] optArgs = { 1001 };
			try {
				fiscalPrinter.getData(26, optArgs, rta); // get the
															// maximum
															// total

				if (rta[0] != null && rta[0].length() > 0) {
					long maxTotal = new Long(rta[0]).longValue();
					if (Math.abs(current) > maxTotal) {
						result = false;
						Action.gui.clearLink(limiteComprobText, 1); // error
					}
				}
			} catch (Exception e) {
				// ignores
			}
			return result;
		}
		return true;
	}

	// read the rounding applied by the printer to the open document
	public void recoverFiscalRounding() {
		// Only with asr.AdjustFiscalRounding and an open document; on a failed or empty read the
		// previous value is kept.
		if (available && isDocumentOpened() && adjustFiscalRounding) {
			String[] rta = new String[1]; // create future result
			int[] optArgs = { 1009 };
			try {
				fiscalPrinter.getData(26, optArgs, rta);
				if (rta[0] != null && rta[0].length() > 0) {
					fiscalRounding = Integer.parseInt(rta[0]);
				}
			} catch (Exception e) {
				// ignores
			}
		}
	}

	// sincronize print
	public int waitAsynchronousPendingCommand() {
		// Returns immediately when unavailable; otherwise polls the printer state until it is
		// idle, with no timeout.
		if (!available) {
			return 0; // ignored
		}

		int hRes = 0;
		Log.group(this.getClass()).info("+ waitAsynchronousPendingCommand");
		// Each pass sleeps waitAsynchronousSleep ms (200 by default) and shows pending fiscal
		// messages and errors, so error answers can arrive while waiting.
		while (fiscalPrinter.getState() != JPOS_S_IDLE) {
			try {
				Thread.currentThread().yield();
				Thread.currentThread().sleep(waitAsynchronousSleep);

				actionFiscal.showFiscalMessages(configTimeoutOnFiscalError);
				actionFiscal.showFiscalError();

			} catch (InterruptedException e) {
			}
		}
		// A cancel answer given during the wait, or earlier, is reported once as JPOS_E_FAILURE
		// and then cleared.
		if (canceled) {
			hRes = JPOS_E_FAILURE;
			canceled = false;
		}

		Log.group(this.getClass()).info("- waitAsynchronousPendingCommand");
		return hRes;
	}

	// return printer state
	public int getPrinterState() {

		if (!available) // if fiscal printer is not available
			return 0;

		int state = 0;
		try {
			state = fiscalPrinter.getPrinterState();
		} catch (JposException e) {
			handleJposException(e);
		}
		return state;
	}

	// return true if receipt near end
	public boolean getRecNearEnd() {
		if (!available) { // if fiscal printer is not available
			return false;
		}

		boolean state = false;
		try {
			state = fiscalPrinter.getRecNearEnd();
		} catch (JposException e) {
			handleJposException(e);
		}
		return state;
	}

	// return true if the slip form is inserted
	public boolean getSlipFormInserted() {
		return slipFormInserted;
	}

	// status changed event
	public void statusUpdateOccurred(StatusUpdateEvent e) {

		// Codes 27 and 29 track the slip form; the other listed codes publish the matching text
		// configured in init to the property listeners, and unlisted codes are ignored.
		switch (e.getStatus()) {
		case 27:
			slipFormInserted = false;
			break;
		case 29:
			slipFormInserted = true;
			break;
		case 11:
			publishPropertyEvent("Fiscal.statusUpdateOccurred", sueCoverOpen);
			break;
		case 21:
			publishPropertyEvent("Fiscal.statusUpdateOccurred", sueJrnEmpty);
			break;
		case 22:
			publishPropertyEvent("Fiscal.statusUpdateOccurred", sueJrnNearEmpty);
			break;
		case 24:
			publishPropertyEvent("Fiscal.statusUpdateOccurred", sueRecEmpty);
			break;
		case 25:
			publishPropertyEvent("Fiscal.statusUpdateOccurred", sueRecNearEmpty);
			break;
		case 2003:
			publishPropertyEvent("Fiscal.statusUpdateOccurred", suePrinterOffline);
			break;
		}
	}

	// error ocurred event
	public void errorOccurred(ErrorEvent e) {

		// Falls back to "ERROR FISCAL" when the printer gives no error text.
		String errorMessage = "";
		try {
			errorMessage = fiscalPrinter.getErrorString();
		} catch (JposException ex) {
			ex.printStackTrace();
		}
		if (errorMessage.length() == 0) {
			errorMessage = "ERROR FISCAL";
		}

		// Every error is recorded through FileSnmp and checked for the need-Z case before the
		// listeners answer.
		FileSnmp.getInstance().addFiscalError(e.getErrorCode(), e.getErrorCodeExtended(), errorMessage);
		publicSnmpZ("SE NECESITA HACER UNA Z", e.getErrorCodeExtended());
		// ask the listeners how to answer the error
		int rta = publishErrorEvent("Fiscal.errorOccurred", errorMessage);
		// The cancel answer depends on the theme: 2 under a native theme and 1 otherwise. An
		// answer of 1 under a non-native theme sets canceled and clears the error, while the same
		// answer under a native theme retries.
		if ((ThemeMgr.getInstance().getCurrentTheme().isNative() && rta == 2)
				|| (!ThemeMgr.getInstance().getCurrentTheme().isNative() && rta == 1)) {
			canceled = true;
			e.setErrorResponse(JPOS_ER_CLEAR);
		} else {
			e.setErrorResponse(JPOS_ER_RETRY);
		}
	}

	private void publicSnmpZ(String errorMessage, int ext) {
		// Only extended error code 1000 writes the need-Z file, and only when an ActionSnmp action
		// is registered.
		if (ext == 1000) {
			ActionSnmp snmp = (ActionSnmp) Action.getByName(ActionSnmp.class.getName());
			if (snmp != null) {
				snmp.saveNeedZFile(errorMessage, ext,
						getPOSFiscalNumber());
			}
		}
	}

	// property changed event
	@Override
	public void onPropertyEvent(Object source, String name, Object value) {
	}

	// open fiscal cash drawer
	public void openCashDrawer() {
		try {
			boolean oldAsyncMode = asyncMode;
			// Drains pending commands and opens the drawer in synchronous mode; asynchronous mode
			// is restored only if it was on before.
			waitAsynchronousPendingCommand();
			setAsyncMode(false);
			fiscalPrinter.directIO(1, null, null);
			if (oldAsyncMode) {
				setAsyncMode(true);
			}
		} catch (JposException e) {
			handleJposException(e);
		}
	}

	// return true if cash drawer is open
	public boolean isCashDrawerOpened() {

		if (!available) { // if printer not is available
			return false;
		}

		boolean drawerOpened = false;

		try {
			int[] data = new int[1]; // create structure
			// The drawer counts as open when the printer writes a non-zero value into data[0];
			// failures return false.
			data[0] = 0;
			fiscalPrinter.directIO(2, data, null); // get
													// status
			drawerOpened = (data[0] != 0);
		} catch (JposException e) {
			handleJposException(e);
		}

		return drawerOpened;
	}

	// flip slip form status
	public void flipSlip() {
		if (!available) { // if printer not is available
			return;
		}
		try {
			// Sent straight to the device, without waiting for pending commands.
			fiscalPrinter.directIO(3, null, null);
		} catch (JposException e) {
			handleJposException(e);
		}
	}

	public void setFiscalDate() {
		// Sets the clock on both printers; each one does nothing when unavailable.
		getInstance().setDate();
		getInvoiceInstance().setDate();
	}

	public void setDate() {
		if (!available) { // if printer is not available
			return;
		}

		try {
			// The current local time is sent as ddMMyyyyHHmm; failures are only printed to
			// standard error.
			String date = new SimpleDateFormat("ddMMyyyyHHmm")
					.format(new GregorianCalendar().getTime());
			fiscalPrinter.setDate(date);
		} catch (JposException ex) {
			ex.printStackTrace();
		}
	}

	// intelligent direcIO printer function
	public void printBarCode(int station, String data, int symbology,
			int height, int width, int alignment, int textPosition) {

		// A false enablePrintBarCode skips this one call and re-enables barcodes for the next one.
		if (!enablePrintBarCode) {
			enablePrintBarCode = true;
			return;
		}

		try {
			// Pending trailer lines are appended to the current pre-line before the barcode, and
			// the buffer is emptied.
			if (trailerLine != null && trailerLine.length() > 0) {
				fiscalPrinter.setPreLine(fiscalPrinter.getPreLine()
						+ trailerLine.toString());
				initTrailerLine();
			}

			BarCodeParam barCode = new BarCodeParam();
			barCode.setStation(station);
			barCode.setData(data);
			barCode.setSymbology(symbology);
			barCode.setHeight(height);
			barCode.setWidth(width);
			barCode.setAlignment(alignment);
			barCode.setTextPosition(textPosition);

			// Barcode parameters go to the device as a BarCodeParam object through directIO 5.
			fiscalPrinter.directIO(5, null, barCode); // print
														// barcode
		} catch (JposException e) {
			handleJposException(e);
		}

	}

	// intelligent direcIO printer function
	public void setLineChars(int station, int lineChars) {
		try {
			int[] parameters = new int[2];
			parameters[0] = station;
			parameters[1] = lineChars;
			fiscalPrinter.directIO(6, parameters,
					null);
		} catch (JposException e) {
			handleJposException(e);
		}
	}

	// send printer preferences
	public void printFiscalPreferences() {
		try {
			fiscalPrinter.directIO(12, null, null);
		} catch (JposException e) {
			handleJposException(e);
		}
	}

	// intelligent direcIO printer function
	public void setLetterQuality(int station, boolean quality) {
		try {
			int[] parameters = new int[2];
			parameters[0] = station;
			parameters[1] = quality ? 1 : 0;
			fiscalPrinter.directIO(7, parameters, null);
		} catch (JposException e) {
			handleJposException(e);
		}
	}

	// intelligent direcIO printer function
	public void setBold(boolean bold) {
		// Affects later parseText calls; beginNonFiscal and beginFixedOutput reset it to false.
		this.bold = bold;
	}

	// intelligent directIO printer function
	public void setFontTypeFace(String fontTypeFace) {
		try {
			fiscalPrinter.directIO(16, null, fontTypeFace);

		} catch (JposException e) {
			handleJposException(e);
		}
	}

	// intelligent directIO printer function
	public void setFontScaleWidth(int size) {
		try {
			fiscalPrinter.directIO(17, null, size);
		} catch (JposException e) {
			handleJposException(e);
		}
	}

	// intelligent direcIO printer function
	public void setFontScaleHeight(int size) {
		try {
			fiscalPrinter
					.directIO(18, null, size);
		} catch (JposException e) {
			handleJposException(e);
		}
	}

	// add fiscal trailer line
	public void addFiscalTrailerLine(String line) {
		// Lines are parsed and joined with ';'; needs trailerLine to exist, which the begin
		// methods ensure.
		trailerLine.append(parseText(line) + ";");
	}

	// return fiscal trailer lines
	public String getFiscalTrailerLines() {
		return trailerLine.toString();
	}

	// set document opened flag
	public void setDocumentOpened(boolean documentOpened) {
		this.documentOpened = documentOpened;
	}

	// return true if fiscal document is opened
	public boolean isDocumentOpened() {
		return documentOpened;
	}

	// set temporal items
	@Override
	public void setTemporalItems(boolean temporal) {
		try {
			fiscalPrinter.directIO(8, null,
					new Boolean(temporal));
		} catch (JposException e) {
			handleJposException(e);
		}
	}

	public void directIOWithLargeDelay(final int command, final int[] data,
			final Object object) throws JposException {

		final Fiscal parent = this;

		// The exception from the UI-thread call is kept in a field and rethrown after invoke
		// returns; it is cleared before and after the call.
		directIOException = null;

		new XInvokeAndWait(RunTime.get().panel.panel.getIdleObject(),
				new Runnable() {
					public void run() {
						try {
							parent.directIO(command, data, object);
						} catch (JposException e) {
							directIOException = e;
						}
					}
				}).invoke();

		if (directIOException != null) {
			JposException e = directIOException;
			directIOException = null;
			throw e;
		}
	}

	// direct io to fiscal printer
	public void directIO(int command, int[] data, Object object)
			throws JposException {
		// Drains pending commands, runs the command synchronously and restores the previous mode
		// in finally, even when the command throws.
		boolean oldAsyncMode = asyncMode;
		waitAsynchronousPendingCommand();
		setAsyncMode(false);
		try {
			fiscalPrinter.directIO(command, data, object);
		} catch (JposException e) {
			throw e;
		} finally {
			setAsyncMode(oldAsyncMode);
		}
	}

	public void getData(int dataItem, int[] optArgs, String[] data)
			throws JposException {
		// Same drain and synchronous-mode wrapper as directIO, for data queries.
		boolean oldAsyncMode = asyncMode;
		waitAsynchronousPendingCommand();
		setAsyncMode(false);
		try {
			fiscalPrinter.getData(dataItem, optArgs, data);
		} catch (JposException e) {
			throw e;
		} finally {
			setAsyncMode(oldAsyncMode);
		}
	}

	public void cancelLastDocument() {
		if (!available) { // if printer not is available
			return;
		}
		try {
			// Goes through the directIO wrapper, so pending commands finish first; on failure the
			// printer's error text is shown split.
			directIO(14, null, null);
		} catch (JposException e) {
			handleJposException(e);
			try {
				RunTime.get().panel.showMessage(fiscalPrinter
						.getErrorString(), 1, false,
						Gui.SHOW_MESSAGE_LIMIT_SPLIT);

			} catch (JposException e1) {
				handleJposException(e1);
			}
		}
	}

	// discard temporal items
	@Override
	public void discardTemporalItems() {
		if (!available) { // if printer not is available
			return;
		}

		try {
			fiscalPrinter.directIO(9, null, null);
		} catch (JposException e) {
			handleJposException(e);
		}
	}

	// set barcode to print in last trailer line
	public void setBarcode(int height, int width, String barcode,
			String barCodeText) {
		// Replaces any barcode still pending; endFiscal prints it at the end of the next document.
		this.barcode = new Barcode(height, width, barcode, barCodeText);
	}

	public String getTrailerLinesPre() {
		return getFiscalTrailerLines();
	}

	public String getTrailerLinesPost() {
		return fiscalLayout.getTrailerLines(getDocumentType(), RunTime.get());
	}

	public void setPrintTendersInDNF(boolean printTendersInDNF) {
		this.printTendersInDNF = printTendersInDNF;
	}

	BaseJposControl getJposControl() {
		return fiscalPrinter;
	}

	private void handleJposException(JposException e) {
		// Logs the error, checks for the need-Z case and records it in FileSnmp; it never
		// rethrows, so callers decide their own result.
		Log.group(this.getClass()).error(e.getMessage());
		Log.stackTrace(Level.ERROR, this.getClass(), e);
		publicSnmpZ(e.getMessage(), e.getErrorCodeExtended());
		FileSnmp.getInstance().addFiscalError(e.getErrorCode(), e.getErrorCodeExtended(), e.getMessage());
	}

	/**
	 * Values for one VAT rate gathered from several XML lists; fields with no matching row stay 0.
	 */
	class DetailByVat {
		private int vatRate;
		private int total;
		private int vat;
		private int internalTax;

		public DetailByVat(int vatRate) {
			this.vatRate = vatRate;
		}

		public int getVatRate() {
			return vatRate;
		}

		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public int getVat() {
			return vat;
		}

		public void setVat(int vat) {
			this.vat = vat;
		}

		public int getInternalTax() {
			return internalTax;
		}

		public void setInternalTax(int internalTax) {
			this.internalTax = internalTax;
		}

	}

	@Override
	public void setEnableFiscalDocument(boolean enableFiscalDocument) {
		this.enableFiscalDocument = enableFiscalDocument;

	}

	public void setConfigWriteIDCTransctionTotals(
			boolean configWriteIDCTransctionTotals) {
		this.configWriteIDCTransctionTotals = configWriteIDCTransctionTotals;
	}

	// intelligent direcIO printer function
	public void setSlpLineSpacing(int spacing) {
		try {
			int[] parameters = new int[1];
			parameters[0] = spacing;
			fiscalPrinter.directIO(10, parameters,
					null);
		} catch (JposException e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e.getMessage(), e);
		}
	}

	public boolean getCancelTransactionOnError() {
		// An explicit false wins; otherwise transactions whose action code is exempt are not
		// canceled.
		if (!cancelTransactionOnError) {
			return cancelTransactionOnError;
		}

		if (doNotCancelActionCodeList.contains(RunTime.get().transaction.getActionCode())) {
			return false;
		}
		return true;
	}
	
	public boolean askForSupervisorToIgnoreFiscalError() {
		return askForSupervisorToIgnoreFiscalError;
	}
	
	public String getTextAskSupervisorToIgnoreFiscalError() {
		return messageAskSupervisorToIgnoreFiscalError;
	}

	public int getFiscalRounding() {
		return fiscalRounding;
	}
	public String  getFiscalId() {
		return fiscalId;
	}
	
	public int getFiscalNumber() {
		return posFiscalNumber;
	}

	public void setEnableNonFiscalDocument(boolean enableNonFiscalDocument) {
		this.enableNonFiscalDocument = enableNonFiscalDocument;
	}

	/**
	 * False suppresses only the next printBarCode call, which then sets it back to true.
	 */
	public void setEnablePrintBarCode(boolean printBarCode) {
		this.enablePrintBarCode = printBarCode;
	}

}
