/*
 * Bridges the POS engine to a self-checkout lane. It builds AutomationApi messages as AIMessage
 * objects and writes their XML to a pipe-server output client, while an input client on its own
 * thread passes incoming messages to an AutomationApiListener. All state is static and belongs to
 * one lane: transaction flags, the current item's UPC, quantity, price and weight, per-item change
 * maps, accepted tenders with their running totals, and buffered receipt lines. A sale runs
 * startTransaction, then item, coupon, exception and updateTotals calls, then tender calls, then
 * endTransaction, which flushes buffered receipts before EndTransaction and resets state through
 * clear. Only connect is synchronized; the other methods read and write the shared fields without
 * locking.
 */
package com.norsarel.asr;

import com.norsarel.asr.AIMessage.Field;
import com.norsarel.asr.xml.fastlane_automation_api.Message;
import com.norsarel.jposservice.utils.BarCodeAndTextParam;
import com.norsarel.jposservice.utils.BarCodeParam;
import com.norsarel.jutils.Log;
import com.norsarel.pipeserver.AutomationApiListener;
import com.norsarel.pipeserver.ClientIn;
import com.norsarel.pipeserver.ClientOut;
import com.norsarel.util.Base64;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;

/**
 * Members are all static, so the shared fields hold a single lane session per class loader.
 */
public class FastLane {

	/**
	 * Default tender type. clear restores it, and tenderAccepted and tenderRejected use it until
	 * setLastTenderType picks another.
	 */
	public static final String TENDER_TYPE_UNKNOWN = "Unknown";

	/**
	 * updateTotals compares against this with equals, so only the exact text Cash adds ChangeDue.
	 * The tender-list scans compare Cash ignoring case.
	 */
	public static final String TENDER_TYPE_CASH = "Cash";

	/**
	 * The lower-case constant names go out verbatim through toString as the State field of
	 * PosState messages.
	 */
	public enum PosState {
		busy, inactive, idle, itemization, finalization
	}

	/**
	 * Sent through toString as the Destination.1 field of exception messages; a null destination
	 * leaves the field out.
	 */
	public enum Destination {
		customer, attendant, both
	}

	public enum AuthenticationLevel {
		/**
		 * CASH_OFFICE_PERSON and DISABLED_BY_CONFIG share level 2, so getLevel alone cannot tell
		 * them apart; compare the constants instead.
		 */
		INVALID_USER_PASS(0), NORMAL_ATTENDANT(1), CASH_OFFICE_PERSON(2), DISABLED_BY_CONFIG(2);

		private final int level;

		private AuthenticationLevel(int level) {
			this.level = level;
		}

		public int getLevel() {
			return level;
		}
	}

	public enum ItemVoidExceptionType {
		/**
		 * sendItemVoidException sends getType as ExceptionType and derives ExceptionId from the
		 * constant: 0 for EVENT and 1 for NUMERIC_ENTRY.
		 */
		EVENT(0), NUMERIC_ENTRY(3);

		private final int type;

		private ItemVoidExceptionType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	public enum TenderExceptionType {
		/**
		 * The numeric codes travel as the ExceptionType field of TenderException; tenderRejected
		 * always uses EVENT.
		 */
		EVENT(0), CONFIRMATION(1), SELECTION(2), NUMERIC_DATA(3), UPC(4), SCAN(5);

		private final int type;

		private TenderExceptionType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	public enum TransactionExceptionType {
		/**
		 * Codes 0 to 5 are consecutive and CUSTOM jumps to 100; transactionException sends the
		 * number, not the name.
		 */
		ENTER_TENDER_MODE(0), EXIT_TENDER_MODE(1), REQUEST_TRANSACTION(2), RESUME_TRANSACTION(3), SUSPEND_TRANSACTION(
				4), VOID_TRANSACTION(5), CUSTOM(100);

		private final int type;

		private TransactionExceptionType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	public enum DataNeededType {
		/**
		 * The codes go out as the DataNeeded Type field; dataEntryClear sends CLEAR and sendError
		 * sends ALERT.
		 */
		CLEAR(0), ALERT(1), CONFIRMATION(2), DATA_ENTRY(3), SELECTION(4);

		private final int type;

		private DataNeededType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	public enum DataNeededMode {
		/**
		 * Sent as the DataNeeded Mode field; getMode picks one of the two for error alerts.
		 */
		CUSTOMER(0), ATTENDANT(1);

		private final int mode;

		private DataNeededMode(int mode) {
			this.mode = mode;
		}

		public int getMode() {
			return mode;
		}
	}

	public enum DataNeededEntryMethod {
		/**
		 * Has no numeric field of its own; the int overload below maps the wire value to a
		 * constant.
		 */
		MSR, SCANNED_OR_KEYED;

		/**
		 * Maps 1 to MSR and 2 to SCANNED_OR_KEYED and throws IllegalArgumentException for any
		 * other number. It overloads the generated valueOf(String) rather than replacing it.
		 */
		public static DataNeededEntryMethod valueOf(int entryMethod) {
			switch (entryMethod) {
			case 1:
				return MSR;
			case 2:
				return SCANNED_OR_KEYED;
			default:
				throw new IllegalArgumentException();
			}
		}
	}

	public enum DataNeededKeypad {
		/**
		 * getId is the value dataNeeded writes into the Keypad field.
		 */
		NUMERIC(1), ALPHANUMERIC(2);

		private final int id;

		private DataNeededKeypad(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * Formats local time with a numeric zone offset such as +0100 for the SetTime message; every
	 * sendTime call shares this one instance.
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	public static final String DATA_NEEDED_COMMAND_KEY = "KEY:";

	/**
	 * Sent as the ButtonData of the extra paging button that dataNeeded adds when the buttons do
	 * not fit on one screen.
	 */
	public static final String DATA_NEEDED_COMMAND_MORE_OPTIONS = "MORE_OPTIONS";

	/**
	 * Starts the paper-cut sequence that addPrintLine appends when it meets a CUT-LINE.
	 */
	public static final char ESC = '\u001b';

	/**
	 * connect subscribes this listener to the input client. Replacing it with setAiListener only
	 * takes effect if the input client has not been created yet.
	 */
	private static AutomationApiListener aiListener = new AutomationApiHandler();

	/**
	 * Both clients stay null until connect creates that side. sendMessage calls connect first, so
	 * the first send opens the connection.
	 */
	private static ClientOut pipeServerClientOut = null;

	private static ClientIn pipeServerClientIn = null;

	/**
	 * Runs the input client's loop; closeAll interrupts it before closing both clients.
	 */
	private static Thread clientInThread;

	/**
	 * While inTransaction is set, startTransaction does nothing, and transactionVoided and
	 * validateEndTransaction act only while it is set. clear resets both flags.
	 */
	private static boolean inTransaction;
	private static boolean finishingTransaction;

	/**
	 * Counts ItemSold messages plus increaseItemSoldCount calls since the last clear.
	 */
	private static int itemSoldCount;

	private static boolean itemInProgress;
	private static boolean tenderInProgress;

	/**
	 * The last message received from the lane; sendError and shutdown branch on its name, SignOn
	 * or ShuttingDown.
	 */
	private static Message lastMessage;

	private static String language = null;

	private static String lastUser = null;
	private static String lastPassword = null;

	// Track information to be included in the TenderAccepted message
	private static String tenderDesciption = null;
	/**
	 * Sent as TenderType in TenderAccepted and TenderException, and used as the Description when
	 * no tender description is set.
	 */
	private static String lastTenderType = TENDER_TYPE_UNKNOWN;
	/**
	 * Quantity, weight and price of the current item, set through the package setters.
	 * sendItemChangeQuantity unboxes quantity and price, so both must be set before it runs.
	 */
	private static Integer quantity;
	private static Integer weight;
	private static Long price;
	private static boolean weightRequired;
	/**
	 * Item number targeted by a pending void; clear resets it to 0.
	 */
	private static int voidItemNumber;
	private static String voidItemUpc;
	private static int changePriceQtyItemNumber;
	private static String priceOverrideAmt;
	/**
	 * UPC of the item being entered; the exception senders report it as their UPC field.
	 */
	private static String upc;
	/**
	 * An ItemSold message held back instead of sent, waiting for the item it links to, as itemSold
	 * describes.
	 */
	private static AIMessage linkedItem;
	/**
	 * UPC of an item sold with links when linked items follow the main item; the next ItemSold
	 * carries it as LinkedItem.
	 */
	private static String originalUpc;
	/**
	 * When set, itemSold adds it as an Age field to every item until clear.
	 */
	private static Integer requiredAge;
	/**
	 * updateTotals adds this to GdTrans.getTotalDiscount when it builds DiscountAmount.
	 */
	private static long dpTotalDiscount;
	/**
	 * Keyed by description index: 1 holds the main text and 2 upward hold additional ones.
	 * LinkedHashMap keeps insertion order, which is the order updateTotals writes them in.
	 */
	private static Map<Integer, String> discountDescription = new LinkedHashMap<Integer, String>();
	/**
	 * Skips exactly one end. validateEndTransaction consumes it, transactionVoided returns early
	 * while it is set, and itemSold clears it.
	 */
	private static boolean ignoreEndTransaction;
	/**
	 * Key code that sendError passes to DeviceHelper.sendKey whenever it does not forward the
	 * error as an alert; clear sets it to null.
	 */
	private static Integer requiredKey;
	/**
	 * Suppresses the next error sendError would forward, and sendError resets it.
	 */
	private static boolean ignoreClearLink;

	/**
	 * Parallel lists. Entry i of acceptedTenderList is a TenderAccepted message, and entry i of
	 * acceptedTenderTotalList is the total recorded for it through addToAcceptedTenderTotalList.
	 * The void methods read total i-1 as the amount due before tender i.
	 */
	private static List<AIMessage> acceptedTenderList = new ArrayList<AIMessage>();
	private static List<Long> acceptedTenderTotalList = new ArrayList<Long>();

	private static boolean waitSupervisorAuthorization = false;

	private static boolean skipCashView = false;

	private static Map<Integer, Integer> denominationCountMap;

	/**
	 * Set by endOfDayComplete; it makes a POS-initiated shutdown request carry the configured
	 * end-of-day Action.
	 */
	private static boolean endOfDay;

	// If multipe options screen is enabled, initial index
	private static Integer multipleSelectionStartIndex;
	// If multiple options screen is enabled, remaining data needed options
	private static DataNeededOptions multipleDataNeededOptions;

	/**
	 * A fresh latch is created for each POS-initiated shutdown, and processPosInitiatedShutdown
	 * waits on it.
	 */
	private static CountDownLatch shutdownLatch;

	/**
	 * Captured by startTransaction and not touched by clear, so messages sent after EndTransaction
	 * still carry the previous id until the next start.
	 */
	private static String transactionNumber;

	/**
	 * Appended as text to transactionNumber to form receipt ids. It advances for each receipt sent
	 * and is reset at transaction start, by clear and after a reprint.
	 */
	private static int secuencialPrintId;

	/**
	 * Fields of the receipt still being built; a CUT-LINE moves them into receiptList.
	 */
	private static List<Field> printerDataList = new ArrayList<Field>();

	/**
	 * Closed receipts waiting to be sent. clear leaves this list alone, so receipts survive until
	 * a send method empties them.
	 */
	private static List<DnfReceipt> receiptList = new ArrayList<DnfReceipt>();

	/**
	 * Copy of the receipts last sent through clearReceipt. It is null until the first such send,
	 * which reprintLastReceiptList checks.
	 */
	private static List<DnfReceipt> lastReceiptList;

	private static boolean itemChangePriceInProgress = false;

	private static boolean itemChangePriceRollBackInProgress = false;

	private static boolean itemChangeQuantityInProgress = false;

	// change price map
	private static Map<Integer, Long> itemChangePriceMap = new HashMap<Integer, Long>();
	/**
	 * Reason codes paired with itemChangePriceMap. These maps and the item-number maps below are
	 * keyed by the 1-based ItemNumber and emptied by clear.
	 */
	private static Map<Integer, String> itemChangePriceReasonCodeMap = new HashMap<Integer, String>();

	// change quantity map
	private static Map<Integer, Integer> itemChangeQuantityMap = new HashMap<Integer, Integer>();

	// item sold qty map
	private static Map<Integer, Integer> itemSoldQuantityMap = new HashMap<Integer, Integer>();

	// item sold weight map
	private static Map<Integer, Integer> itemSoldWeightMap = new HashMap<Integer, Integer>();

	// item number map
	private static Map<Integer, Integer> itemNumberMap = new HashMap<Integer, Integer>();

	/**
	 * Cleared after every ItemPriceChanged or ItemQuantityChanged message and by clear.
	 */
	private static Integer quantityInPriceOverride;

	/**
	 * One-shot override that getMode reads and then resets.
	 */
	private static DataNeededMode nextDataNeededMode = null;

	/**
	 * Entries are created one at a time through getTenderLevel; clear never resets this map.
	 */
	private static Map<Integer, TenderLevel> tenderLevels = new HashMap<Integer, TenderLevel>();

	/**
	 * Added to the transaction's item count in every Totals message.
	 */
	private static int couponCount = 0;

	/**
	 * One-shot sound file for the next alert that sendError forwards.
	 */
	private static String nextSoundFile = null;

	/**
	 * One-shot tare code added to the next weighed ItemSold, then reset.
	 */
	private static Integer tareCode = null;

	static {
		// This block follows all the field initializers in the source, so it runs after them and
		// the collections clear touches already exist.
		FastLane.clear();
	};

	/**
	 * Resets per-transaction state after EndTransaction, loan and pickup. It leaves the
	 * connection, transactionNumber, the receipt buffers, tender levels, lastMessage, the
	 * end-of-day flag, tareCode and the change-price and change-quantity progress flags in place.
	 */
	static void clear() {
		setLastTenderType(TENDER_TYPE_UNKNOWN);
		setTenderDesciption(null);
		quantity = null;
		weight = null;
		price = null;
		weightRequired = false;
		voidItemNumber = 0;
		upc = null;
		linkedItem = null;
		originalUpc = null;
		requiredAge = null;
		dpTotalDiscount = 0;
		// The map is emptied and a single space is put under key 1, so each Totals message with
		// descriptions enabled still carries DiscountDescription.1.
		discountDescription.clear();
		setDiscountDescription(" ");
		setInTransaction(false);
		setFinishingTransaction(false);
		ignoreEndTransaction = false;
		itemSoldCount = 0;
		itemInProgress = false;
		// With assertions enabled, calling clear while a tender is in progress fails here.
		assert !isTenderInProgress();
		setTenderInProgress(false);
		acceptedTenderList.clear();
		acceptedTenderTotalList.clear();
		setWaitSupervisorAuthorization(false);
		setRequiredKey(null);
		setSkipCashView(false);
		setDenominationCountMap(null);
		setIgnoreClearLink(false);
		setMultipleSelectionStartIndex(null);
		setMultipleDataNeededOptions(null);
		itemNumberMap.clear();
		itemChangePriceMap.clear();
		itemChangePriceReasonCodeMap.clear();
		itemChangeQuantityMap.clear();
		itemSoldQuantityMap.clear();
		itemSoldWeightMap.clear();
		quantityInPriceOverride = null;
		nextDataNeededMode = null;
		couponCount = 0;
		nextSoundFile = null;
		secuencialPrintId = 0;
	}

	/**
	 * Creates each client side only when its field is null. The output client is stored only after
	 * its connect succeeds, so a failed attempt is retried on the next send. The input client is
	 * stored before it is subscribed and started. A RuntimeException is logged and not rethrown,
	 * and nothing happens when config disables FastLane.
	 */
	public static synchronized void connect() {
		if (FastLaneConfig.isEnabled()) {
			try {
				if (pipeServerClientOut == null) {
					ClientOut clientOut = new ClientOut(FastLaneConfig.getHostOut(), FastLaneConfig.getPortOut());
					clientOut.connect();
					pipeServerClientOut = clientOut;
				}
				if (pipeServerClientIn == null) {
					pipeServerClientIn = new ClientIn(FastLaneConfig.getHostIn(), FastLaneConfig.getPortIn());
					pipeServerClientIn.subscribeToAutomationApi(getAiListener());
					clientInThread = new Thread(pipeServerClientIn);
					clientInThread.start();
				}
			} catch (RuntimeException e) {
				Log.stackTrace(Level.ERROR, FastLane.class, e);
			}
		}
	}

	/**
	 * Expects connect to have created both clients. The reader thread is interrupted first, then
	 * the output and input clients are closed.
	 */
	static void closeAll() {
		clientInThread.interrupt();
		pipeServerClientOut.close();
		pipeServerClientIn.close();
	}

	/**
	 * Every send goes through connect, so the first message opens the connection. A null xml is
	 * dropped after connecting, and nothing happens at all when config disables FastLane.
	 */
	public static void sendMessage(String xml) {
		if (FastLaneConfig.isEnabled()) {
			connect();
			if (xml != null) {
				Log.group(FastLane.class).debug("sendMessage:" + xml);
				pipeServerClientOut.sendAutomationApi(xml);
			}
		}
	}

	public static void sendMessage(AIMessage aiMessage) {
		// Relies on AIMessage.toString producing the XML text.
		sendMessage(aiMessage.toString());
	}

	/**
	 * The lane number is the POS terminal number.
	 */
	public static void signOn() {
		String lane = String.valueOf(RunTime.get().terminal.getTerminalNumber());
		sendMessage(new AIMessage("SignOn").addField("LaneNumber", lane));
	}

	/**
	 * Reuses the SignOn message name with the invalid-credentials text and the table name, so the
	 * sign-on is answered with that error.
	 */
	private static void sendSignOnError() {
		String lane = String.valueOf(RunTime.get().terminal.getTerminalNumber());
		AIMessage aiMessage = new AIMessage("SignOn");
		aiMessage.addField("LaneNumber", lane);
		aiMessage.addField("Message.1", FastLaneConfig.getInvalidUserPassError());
		aiMessage.addField("TableName.1", getTableName());
		sendMessage(aiMessage);
	}

	static void signOff() {
		String lane = String.valueOf(RunTime.get().terminal.getTerminalNumber());
		sendMessage(new AIMessage("SignOff").addField("LaneNumber", lane));
	}

	/**
	 * Does nothing while a transaction is open, which lets sendError call it before item
	 * exceptions without opening a second transaction. It captures the POS transaction number,
	 * which later transaction and receipt messages use as their Id, and restarts the print
	 * counter.
	 */
	public static void startTransaction(String type) {
		if (isInTransaction()) {
			return;
		}
		transactionNumber = String.valueOf(RunTime.get().terminal.getTransactionNumber());
		secuencialPrintId = 0;
		AIMessage aiMessage = new AIMessage("StartTransaction");
		aiMessage.addField("Type", type);
		aiMessage.addField("Id", transactionNumber);
		sendMessage(aiMessage);
		setInTransaction(true);
	}

	public static void startTransaction() {
		startTransaction("normal");
	}

	public static void itemSold(Item item) {
		itemSold(item, null);
	}

	/**
	 * Sends ItemSold for a sold item, or holds it back when it is a linked item. A non-null number
	 * replaces the line number computed from the item's view index.
	 */
	public static void itemSold(Item item, Integer number) {
		AIMessage aiMessage = new AIMessage("ItemSold");
		aiMessage.addField("UPC", item.getEanupc().trim());
		// A one-shot suffix left in the current checkout state is appended to the description and
		// cleared below, so it applies to this item only.
		String addToItemDescription = (String) SelfCheckoutState.currentState().getStateParam("AddToItemDescription");
		addToItemDescription = addToItemDescription == null ? "" : addToItemDescription;
		// Escapes & first, so the & of the entities added next is not escaped again; for example
		// A&B<2> becomes A&amp;B&lt;2&gt;.
		String text = item.getText().trim().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		if (FastLaneConfig.isShowUPCItemDescription()) {
			aiMessage.addField("Description", item.getEanupc().trim() + " " +text + addToItemDescription);
		} else {		
			aiMessage.addField("Description",   text + addToItemDescription);
		}
		SelfCheckoutState.currentState().setStateParam("AddToItemDescription", null);
		aiMessage.addField("Price", item.getUnitPrice());
		// The age comes from the configured age groups; 0 means none, and then no Age field is
		// added.
		int age = getAgeRestriction(item);
		if (age > 0) {
			aiMessage.addField("Age", age);
		}
		int quantity = 1;
		// Weighed items send Weight from getDec and add Quantity 1 only when configured. The local
		// quantity then holds the weight, which is what the weight map stores below.
		if (isWeightRequired() || item.isWeight()) {
			aiMessage.addField("Weight", item.getDec());
			if (FastLaneConfig.isSendQuantityInWeigthItems()) {
				aiMessage.addField("Quantity", 1);
			}
			if (tareCode != null) {
				aiMessage.addField("TareCode", tareCode);
			}
			quantity = item.getDec();
		} else {
			quantity = item.getQty();
			aiMessage.addField("Quantity", item.getQty());
		}
		aiMessage.addField("ExtendedPrice", item.getAmt());
		// The line number is the view index plus 1, so index 4 gives 5. In a customer sales
		// transaction the configured description lines are subtracted, so with 2 lines it becomes
		// 3.
		int itemNumber = TView.getTViewIndex(item.index) + 1;
		if (number != null) {
			itemNumber = number;
		}
		// subtract lines of the association, if present
		if (RunTime.get().transaction.isCustomerSalesTransaction()) {
			itemNumber -= FastLaneConfig.getLinesForCustomerSalesDescription();
		}
		aiMessage.addField("ItemNumber", itemNumber);
		// requiredAge is sent in addition to any group age, so two Age fields can appear.
		if (requiredAge != null) {
			aiMessage.addField("Age", requiredAge);
		}
		// Two link modes. When linked items come first, an item with stat bit 2 is stored instead
		// of sent; the next item without that bit is sent, then the stored message follows with
		// LinkedItem set to that item's UPC. When linked items come after, an item with links is
		// sent and its UPC remembered; the next item without links carries that UPC as LinkedItem
		// and the remembered UPC is dropped.
		if (!GdTrans.isConfigLinkedItemAfter() && (item.getStat() & 2) != 0) {
			setLinkedItem(aiMessage);
		} else {
			if (GdTrans.isConfigLinkedItemAfter() && item.isAnyLink()) {
				setOriginalUpc(item.getEanupc().trim());
				sendMessage(aiMessage);
			} else {
				if (getOriginalUpc() != null && GdTrans.isConfigLinkedItemAfter()) {
					aiMessage.addField("LinkedItem", getOriginalUpc());
					setOriginalUpc(null);
				}
				sendMessage(aiMessage);
				if (getLinkedItem() != null && !GdTrans.isConfigLinkedItemAfter()) {
					AIMessage linkedItemMessage = getLinkedItem();
					linkedItemMessage.addField("LinkedItem", item.getEanupc().trim());
					sendMessage(linkedItemMessage);
					setLinkedItem(null);
				}
			}
		}

		// Records the sold amount per item number, even when the message was held back. A quantity
		// is divided by the PLU's pack quantity when that is non-zero, so 12 with a pack of 6
		// stores 2.
		if (isWeightRequired() || item.isWeight()) {
			itemSoldWeightMap.put(itemNumber, quantity);
		} else {
			if (item.getQtyFromPlu() != 0) {
				itemSoldQuantityMap.put(itemNumber, quantity / item.getQtyFromPlu());
			} else {
				itemSoldQuantityMap.put(itemNumber, quantity);
			}
		}
		itemSoldCount++;
		// The entry sold its item, so it ends no transaction: the skip set for a first item goes.
		ignoreEndTransaction = false;
		tareCode = null;
	}

	public static void sendCoupon(Item item) {
		sendCoupon(item, null, null, null, null);
	}

	/**
	 * With no item, the given values are used and each null is replaced by an empty string or 0.
	 * With an item, its UPC, text, line number and amount are used and CouponBin 1 is added.
	 */
	public static void sendCoupon(Item item, String upc, String description, Long amount, Integer itemNumber) {
		AIMessage aiMessage = new AIMessage("Coupon");
		if (item == null) {
			aiMessage.addField("UPC", upc == null ? "" : upc);
			aiMessage.addField("Description", description == null ? "" : description);
			aiMessage.addField("ItemNumber", itemNumber == null ? 0 : itemNumber);
			aiMessage.addField("Amount", amount == null ? 0 : amount);
		} else {
			aiMessage.addField("UPC", item.getEanupc().trim());
			aiMessage.addField("Description", item.getText().trim());
			aiMessage.addField("ItemNumber", TView.getTViewIndex(item.index) + 1);
			aiMessage.addField("Amount", item.getAmt());
			aiMessage.addField("CouponBin", 1);
		}
		sendMessage(aiMessage);
	}

	/**
	 * A null UPC falls back to the current item's UPC. The method ends the current item.
	 */
	public static void sendCouponException(int exceptionType, int exceptionId, String UPC, String message) {
		AIMessage aiMessage = new AIMessage("CouponException");
		if (UPC == null){
			aiMessage.addField("UPC", getUpc());
		}else{
			aiMessage.addField("UPC", UPC);
		}
		if (message != null){
			aiMessage.addField("Message.1", message);
		}
		aiMessage.addField("ExceptionType", exceptionType);
		aiMessage.addField("ExceptionId", exceptionId);
		sendMessage(aiMessage);
		setItemInProgress(false);
	}

	public static void sendCouponException() {
		// Sends type 0 and id 1 with the current UPC and no message.
		sendCouponException(0, 1, null, null);
	}

	/**
	 * True while a link is pending in either link mode of itemSold.
	 */
	public static boolean waitingForLinkedItem() {
		return getOriginalUpc() != null || getLinkedItem() != null;
	}

	public static void sendItemException(String errorMessage) {
		sendItemException(errorMessage, null, null);
	}

	/**
	 * UPC is left out when none is set, and the table name is added only together with a message.
	 * The method ends the current item.
	 */
	public static void sendItemException(String errorMessage, Integer exceptionType, Integer exceptionId) {
		AIMessage aiMessage = new AIMessage("ItemException");
		String upc = getUpc();
		if (upc != null) {
			aiMessage.addField("UPC", upc);
		}
		if (errorMessage != null) {
			aiMessage.addField("Message.1", errorMessage);
			aiMessage.addField("TableName.1", getTableName());
		}
		if (exceptionType != null) {
			aiMessage.addField("ExceptionType", exceptionType);
		}
		if (exceptionId != null) {
			aiMessage.addField("ExceptionId", exceptionId);
		}
		sendMessage(aiMessage);
		setItemInProgress(false);
	}

	/**
	 * Unlike the other item exceptions, this one leaves itemInProgress untouched.
	 */
	public static void sendItemVoidException(String errorMessage, long index, Destination destination,
			ItemVoidExceptionType exceptionType) {
		AIMessage aiMessage = new AIMessage("ItemVoidException");
		aiMessage.addField("UPC", getUpc());
		aiMessage.addField("ItemNumber", index);
		if (errorMessage != null) {
			aiMessage.addField("Message.1", errorMessage);
			aiMessage.addField("TableName.1", getTableName());
		}
		aiMessage.addField("ExceptionType", exceptionType.getType());
		if (exceptionType == ItemVoidExceptionType.EVENT) {
			aiMessage.addField("ExceptionId", 0);
		} else {
			aiMessage.addField("ExceptionId", 1);
		}
		if (destination != null) {
			aiMessage.addField("Destination.1", destination.toString());
		}
		sendMessage(aiMessage);
	}

	/**
	 * Weighed items, where weight is set, send the caller's extendedPrice with Quantity 1. Others
	 * multiply quantity by newPrice, so 3 at 250 gives 750, and quantity must be set. The quantity
	 * stored for the item afterwards comes from the same field, which is null for weighed items,
	 * and getItemSoldQuantity then reads 1.
	 */
	public static void sendItemChangePrice(String errorMessage, int index, long newPrice, long extendedPrice) {
		AIMessage aiMessage = new AIMessage("ItemPriceChanged");
		aiMessage.addField("UPC", getUpc());
		aiMessage.addField("ItemNumber", index);
		if (errorMessage != null) {
			aiMessage.addField("Message.1", errorMessage);
		}
		aiMessage.addField("NewPrice", newPrice);
		if (weight != null) {
			aiMessage.addField("Weight", weight);
			aiMessage.addField("Quantity", 1);
			aiMessage.addField("ExtendedPrice", extendedPrice);
		} else {
			aiMessage.addField("Quantity", quantity);
			aiMessage.addField("ExtendedPrice", quantity * newPrice);
		}
		sendMessage(aiMessage);
		itemSoldQuantityMap.put(index, quantity);
		quantityInPriceOverride = null;
	}

	public static void sendItemChangePrice(String errorMessage, int index, long newPrice) {
		// The extendedPrice of 0 only matters on the weighed path, where it is sent as is.
		sendItemChangePrice(errorMessage, index, newPrice, 0);
	}

	/**
	 * Sends absolute values, so a price of -150 with quantity 2 gives Price 150 and ExtendedPrice
	 * 300. The new quantity is stored both as a change and as the sold quantity for that item
	 * number.
	 */
	public static void sendItemChangeQuantity(String errorMessage, int index) {
		AIMessage aiMessage = new AIMessage("ItemQuantityChanged");
		aiMessage.addField("UPC", getUpc());
		aiMessage.addField("ItemNumber", index);
		if (errorMessage != null) {
			aiMessage.addField("Message.1", errorMessage);
		}
		aiMessage.addField("Price", Math.abs(price));
		aiMessage.addField("Quantity", quantity);
		aiMessage.addField("ExtendedPrice", Math.abs(quantity * price));
		sendMessage(aiMessage);
		itemChangeQuantityMap.put(index, quantity);
		itemSoldQuantityMap.put(index, quantity);
		quantityInPriceOverride = null;
	}

	/**
	 * This and the ItemException senders that follow each mark the failure with one flag field set
	 * to 1 and end the current item, so a new item can start.
	 */
	public static void sendItemNotFound() {
		AIMessage aiMessage = new AIMessage("ItemException");
		aiMessage.addField("UPC", getUpc());
		aiMessage.addField("NotFound", 1);
		sendMessage(aiMessage);
		setItemInProgress(false);
	}

	public static void sendTimeRestrictedItem() {
		AIMessage aiMessage = new AIMessage("ItemException");
		aiMessage.addField("UPC", getUpc());
		aiMessage.addField("TimeRestricted", 1);
		sendMessage(aiMessage);
		setItemInProgress(false);
	}

	public static void sendQuantityRequired() {
		AIMessage aiMessage = new AIMessage("ItemException");
		aiMessage.addField("UPC", getUpc());
		aiMessage.addField("QuantityRequired", 1);
		sendMessage(aiMessage);
		setItemInProgress(false);
	}

	public static void sendWeightRequired() {
		AIMessage aiMessage = new AIMessage("ItemException");
		aiMessage.addField("UPC", getUpc());
		aiMessage.addField("WeightRequired", 1);
		sendMessage(aiMessage);
		setItemInProgress(false);
	}

	/**
	 * Data fields are numbered from 0 here, while tenderException numbers them from 1.
	 */
	public static void sendEvent(List<String> data, Integer id, Integer type) {
		AIMessage aiMessage = new AIMessage("Event");
		if (id != null) {
			aiMessage.addField("Id", id);
		}
		if (type != null) {
			aiMessage.addField("Type", type);
		}
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				aiMessage.addField("Data." + i, data.get(i));
			}
		}
		sendMessage(aiMessage);
	}

	public static void sendPriceRequired() {
		AIMessage aiMessage = new AIMessage("ItemException");
		aiMessage.addField("UPC", getUpc());
		aiMessage.addField("PriceRequired", 1);
		sendMessage(aiMessage);
		setItemInProgress(false);
	}

	/**
	 * Flags the item as Inactive and adds the configured invalid-state text with its table name.
	 */
	public static void itemExceptionInvalidState() {
		AIMessage aiMessage = new AIMessage("ItemException");
		aiMessage.addField("UPC", getUpc());
		aiMessage.addField("Inactive", 1);
		aiMessage.addField("Message.1", FastLaneConfig.getCannotSellItemInvalidStateError());
		aiMessage.addField("TableName.1", getTableName());
		sendMessage(aiMessage);
		setItemInProgress(false);
	}

	public static void itemExceptionInactive() {
		AIMessage aiMessage = new AIMessage("ItemException");
		aiMessage.addField("UPC", getUpc());
		aiMessage.addField("Inactive", 1);
		sendMessage(aiMessage);
		setItemInProgress(false);
	}

	public static void itemExceptionRecalled() {
		AIMessage aiMessage = new AIMessage("ItemException");
		aiMessage.addField("UPC", getUpc());
		aiMessage.addField("Recalled", 1);
		sendMessage(aiMessage);
		setItemInProgress(false);
	}

	public static void itemExceptionPriceLimit() {
		AIMessage aiMessage = new AIMessage("ItemException");
		aiMessage.addField("UPC", getUpc());
		aiMessage.addField("PriceLimit", 1);
		sendMessage(aiMessage);
		setItemInProgress(false);
	}

	public static void itemExceptionMaximumQuantity() {
		AIMessage aiMessage = new AIMessage("ItemException");
		aiMessage.addField("UPC", getUpc());
		aiMessage.addField("QuantityRestricted", 1);
		aiMessage.addField("MaximumQuantity", 1);
		sendMessage(aiMessage);
		setItemInProgress(false);
	}

	/**
	 * A discount goes out as an ItemSold that carries discount fields instead of item fields. The
	 * amount is made positive and tied to the discounted line through AssociatedItemNumber.
	 */
	public static void itemDiscount(Item item) {
		AIMessage aiMessage = new AIMessage("ItemSold");
		aiMessage.addField("UPC", item.getEanupc().trim());
		aiMessage.addField("DiscountDescription.1", item.getText().trim());
		aiMessage.addField("DiscountAmount", Math.abs(item.getAmt()));
		aiMessage.addField("AssociatedItemNumber", TView.getTViewIndex(item.index) + 1);
		sendMessage(aiMessage);
	}

	/**
	 * The void sends the discount amount with its sign unchanged, unlike itemDiscount.
	 */
	public static void itemDiscountVoid(Item item) {
		AIMessage aiMessage = new AIMessage("ItemVoided");
		aiMessage.addField("UPC", item.getEanupc().trim());
		aiMessage.addField("DiscountDescription.1", item.getText().trim());
		aiMessage.addField("DiscountAmount", item.getAmt());
		aiMessage.addField("AssociatedItemNumber", TView.getTViewIndex(item.index) + 1);
		sendMessage(aiMessage);
	}

	public static void transactionVoided() {
		transactionVoided(null);
	}

	/**
	 * Does nothing outside a transaction or while ignoreEndTransaction is set, and leaves the
	 * transaction state as is. When void is disabled in config and the total is positive, the
	 * configured text replaces msg.
	 */
	public static void transactionVoided(String msg) {
		if (!isInTransaction() || ignoreEndTransaction) {
			return;
		}
		AIMessage aiMessage = new AIMessage("TransactionVoided");
		aiMessage.addField("Id", transactionNumber);
		if (FastLaneConfig.isDisabledVoidTransaction() && RunTime.get().transaction.getTotal() > 0) {
			aiMessage.addField("Message.1", FastLaneConfig.getDisableVoidTransactionMessage());
		} else if (msg != null) {
			aiMessage.addField("Message.1", msg);
		}
		sendMessage(aiMessage);
	}

	/**
	 * Both suspend messages use the id captured by startTransaction.
	 */
	public static void transactionSuspended() {
		AIMessage aiMessage = new AIMessage("TransactionSuspended");
		aiMessage.addField("Id", transactionNumber);
		sendMessage(aiMessage);
	}

	public static void requestSuspendTransaction() {
		AIMessage aiMessage = new AIMessage("RequestSuspendTransaction");
		aiMessage.addField("Id", transactionNumber);
		sendMessage(aiMessage);
	}

	/**
	 * Receipts are sent before EndTransaction because endTransactionSendMessage calls clear.
	 * docType is passed on to each non-QR receipt.
	 */
	public static void endTransaction(boolean inMediate, int docType) {
		boolean doEndTransaction = validateEndTransaction();
		if (doEndTransaction) {
			endTransactionSendPrintReceipt(inMediate, docType);
			endTransactionSendMessage();
		}
	}

	public static void endTransaction() {
		boolean doEndTransaction = validateEndTransaction();
		if (doEndTransaction) {
			endTransactionSendPrintReceipt(false, null);
			endTransactionSendMessage();
		}
	}

	/**
	 * A set ignoreEndTransaction is consumed here: this call returns false and resets the flag, so
	 * one end is skipped and the next one proceeds. Otherwise the result is whether a transaction
	 * is open.
	 */
	public static boolean validateEndTransaction() {
		if (ignoreEndTransaction) {
			ignoreEndTransaction = false;
			return false;
		}

		if (!isInTransaction()) {
			return false;
		}
		return true;
	}

	/**
	 * Sends EndTransaction and resets state. It does not check for an open transaction, so callers
	 * go through validateEndTransaction first.
	 */
	public static void endTransactionSendMessage() {
		AIMessage aiMessage = new AIMessage("EndTransaction");
		aiMessage.addField("Id", transactionNumber);
		sendMessage(aiMessage);
		clear();
	}

	/**
	 * Sends and clears buffered receipts when there are any; the return value is always true.
	 */
	public static boolean endTransactionSendPrintReceipt(Boolean inMediate, Integer docType) {
		if (receiptList.size() > 0) {
			sendPrintReceipt(receiptList, false, inMediate, docType);
			clearReceipt();
		}
		return true;
	}

	/**
	 * Same as above, with no immediate flag and no doc type.
	 */
	public static boolean endTransactionSendPrintReceipt() {
		if (receiptList.size() > 0) {
			sendPrintReceipt();
		}
		return true;
	}

	/**
	 * When enabled, Description is the stored tender description, or the tender type if none is
	 * stored. The message is kept so a later void can resend its fields as TenderVoided. Its
	 * running total must be added separately through addToAcceptedTenderTotalList to keep the two
	 * lists aligned.
	 */
	public static void tenderAccepted(long amount) {
		AIMessage aiMessage = new AIMessage("TenderAccepted");
		if (FastLaneConfig.isTenderAcceptedDescription()) {
			if (getTenderDesciption() != null) {
				aiMessage.addField("Description", getTenderDesciption());
			} else {
				aiMessage.addField("Description", getLastTenderType());
			}
		}
		aiMessage.addField("TenderType", getLastTenderType());
		aiMessage.addField("Amount", amount);
		sendMessage(aiMessage);
		acceptedTenderList.add(aiMessage);
		assert isTenderInProgress();
		setTenderInProgress(false);
	}

	public static void tenderRejected() {
		tenderRejected(FastLaneConfig.getTenderExceptionDefaultError());
	}

	public static void tenderRejected(String message) {
		tenderRejected(message, 0);
	}

	/**
	 * Sends an EVENT TenderException with the last tender type and amount 0, so no Amount field is
	 * added, then ends the tender.
	 */
	public static void tenderRejected(String message, int exceptionId) {
		tenderException(TenderExceptionType.EVENT, exceptionId, getLastTenderType(), 0, message, null);
		assert isTenderInProgress();
		setTenderInProgress(false);
	}

	/**
	 * True only if some accepted tender is not cash, compared ignoring case; an empty list gives
	 * false.
	 */
	public static boolean isAnyTenderAccepted() {
		for (int i = 0; i < acceptedTenderList.size(); i++) {
			AIMessage acceptedTender = acceptedTenderList.get(i);
			String tenderType = acceptedTender.getFieldValue("TenderType");
			if (!tenderType.equalsIgnoreCase("Cash")) {
				return true;
			}
		}
		return false;
	}

	public static void tendersVoid() {
		tendersVoid(acceptedTenderList.size());
	}

	/**
	 * Clears the POS tender entry, then voids non-cash tenders only when at least one exists. It
	 * returns the number of tenders left, which is the full list size when all tenders are cash.
	 */
	public static int tendersVoidExceptCash() {
		GdTndrs._tnd_clear(false, false);
		int tendersToVoid = 0;
		String tenderType = "";
		for (int i = 0; i < acceptedTenderList.size(); i++) {
			AIMessage acceptedTender = acceptedTenderList.get(i);
			tenderType = acceptedTender.getFieldValue("TenderType");
			if (!tenderType.equalsIgnoreCase("Cash")) {
				tendersToVoid++;
			}
		}
		if (tendersToVoid > 0) {
			tendersVoidAllButCash();
		}
		return acceptedTenderList.size();
	}

	/**
	 * Voids every accepted tender newest first, sending TenderVoided with the accepted fields and
	 * then Totals. The amount due before tender i is total i-1, or the transaction total when i is
	 * 0, and the balance is that amount less the earlier tenders. Example: totals [1000] and
	 * tenders 600 then 400 give, for i=1, 1000-600 = balance 400. A balance of 0 or less is
	 * replaced by the tendered amount. The method runs only when a GdTndrs action is registered;
	 * it then empties both lists and calls action4(0).
	 */
	public static void tendersVoidAll() {
		assert !isTenderInProgress();
		long tendered = 0;
		long balance = 0;
		// Stays 0 here; only tendersVoidAllButCash adds to it.
		long cashTender = 0;
		Transaction tran = RunTime.get().transaction;
		GdTndrs action = (GdTndrs) Action.get(GdTndrs.class);
		if (action != null) {
			String tenderType = "";
			long totalAmount = 0;
			Log.group(FastLane.class).info("Accepted Tender List Count:" + acceptedTenderList.size());
			for (int i = acceptedTenderList.size() - 1; i >= 0; i--) {
				AIMessage acceptedTender = acceptedTenderList.get(i);
				tenderType = acceptedTender.getFieldValue("TenderType");
				AIMessage aiMessage = new AIMessage("TenderVoided", acceptedTender.getFields());
				sendMessage(aiMessage);
				tendered = Long.valueOf(acceptedTender.getFieldValue("Amount"));
				totalAmount = (i > 0) ? acceptedTenderTotalList.get(i - 1) : tran.getTotal();
				balance = totalAmount - getTotal(acceptedTenderList, 0, i - 1) - cashTender;
				if (balance <= 0) {
					balance = tendered;
				}
				updateTotals(tenderType, tendered, balance, totalAmount);
			}
			acceptedTenderList.clear();
			acceptedTenderTotalList.clear();
			action.action4(0);
		}
	}

	/**
	 * Walks newest to oldest and voids non-cash tenders as tendersVoidAll does, adding later cash
	 * amounts to cashTender, so the balance shown for an earlier void also excludes cash that is
	 * kept. Example: card 300 then cash 200, with totals [1000] and transaction total 1000. i=1
	 * adds 200, and i=0 gives 1000-0-200 = 800. Cash tenders and their totals are kept in order,
	 * and the new count is returned.
	 */
	public static int tendersVoidAllButCash() {
		assert !isTenderInProgress();
		GdTndrs._tnd_clear(false, false);
		long tendered = 0;
		long balance = 0;
		long cashTender = 0;
		Transaction tran = RunTime.get().transaction;
		String tenderType = "";
		long totalAmount = 0;

		for (int i = acceptedTenderList.size() - 1; i >= 0; i--) {
			AIMessage acceptedTender = acceptedTenderList.get(i);
			tenderType = acceptedTender.getFieldValue("TenderType");
			if (!tenderType.equalsIgnoreCase("Cash")) {
				AIMessage aiMessage = new AIMessage("TenderVoided", acceptedTender.getFields());
				sendMessage(aiMessage);
				tendered = Long.valueOf(acceptedTender.getFieldValue("Amount"));
				totalAmount = (i > 0) ? acceptedTenderTotalList.get(i - 1) : tran.getTotal();
				balance = totalAmount - getTotal(acceptedTenderList, 0, i - 1) - cashTender;
				if (balance <= 0) {
					balance = tendered;
				}
				updateTotals(tenderType, tendered, balance, totalAmount);
			} else {
				cashTender += Long.valueOf(acceptedTender.getFieldValue("Amount"));
			}
		}
		// Both lists are rebuilt from the cash entries only, each copying its total from the same
		// index, so they stay aligned.
		List<AIMessage> acceptedTenderListTemp = new ArrayList<AIMessage>();
		List<Long> acceptedTenderTotalListTemp = new ArrayList<Long>();
		Long total;
		for (int i = 0; i < acceptedTenderList.size(); i++) {
			AIMessage acceptedTender = acceptedTenderList.get(i);
			if (acceptedTender.getFieldValue("TenderType").equalsIgnoreCase("Cash")) {
				total = acceptedTenderTotalList.get(i);
				acceptedTenderListTemp.add(acceptedTender);
				acceptedTenderTotalListTemp.add(total);
			}
		}
		acceptedTenderList.clear();
		acceptedTenderTotalList.clear();
		acceptedTenderList.addAll(acceptedTenderListTemp);
		acceptedTenderTotalList.addAll(acceptedTenderTotalListTemp);
		return acceptedTenderList.size();
	}

	/**
	 * Voids the last tendersToVoid tenders, newest first. The loop bound uses the size before
	 * removal, so with 3 tenders and 2 to void it visits indexes 2 and 1. The count must not
	 * exceed the list size. Entries are removed from both lists only after all messages are sent.
	 */
	public static void tendersVoid(int tendersToVoid) {
		assert !isTenderInProgress();
		long tendered = 0;
		long balance = 0;
		Transaction tran = RunTime.get().transaction;
		for (int i = acceptedTenderList.size() - 1; i >= acceptedTenderList.size() - tendersToVoid; i--) {
			AIMessage acceptedTender = acceptedTenderList.get(i);
			AIMessage aiMessage = new AIMessage("TenderVoided", acceptedTender.getFields());
			sendMessage(aiMessage);
			String tenderType = acceptedTender.getFieldValue("TenderType");
			tendered = Long.valueOf(acceptedTender.getFieldValue("Amount"));
			long totalAmount = (i > 0) ? acceptedTenderTotalList.get(i - 1) : tran.getTotal();
			balance = totalAmount - getTotal(acceptedTenderList, 0, i - 1);
			if (balance <= 0) {
				balance = tendered;
			}
			updateTotals(tenderType, tendered, balance, totalAmount);
		}
		for (int i = 0; i < tendersToVoid; i++) {
			acceptedTenderList.remove(acceptedTenderList.size() - 1);
			acceptedTenderTotalList.remove(acceptedTenderTotalList.size() - 1);
		}
	}

	/**
	 * Makes cash the last tender type and replays each accepted cash amount to the device as an
	 * entry line, oldest first.
	 */
	public static void tenderCashReEnter() {
		setLastTenderType(TENDER_TYPE_CASH);
		String tenderType = "";
		String tendered = "0";
		for (int i = 0; i < acceptedTenderList.size(); i++) {
			AIMessage acceptedTender = acceptedTenderList.get(i);
			tenderType = acceptedTender.getFieldValue("TenderType");
			tendered = acceptedTender.getFieldValue("Amount");
			if (tenderType.equalsIgnoreCase("Cash")) {
				DeviceHelper.sendLine(tendered.toString());
			}
		}
	}

	/**
	 * Sums amounts from startIndex to endIndex inclusive; an endIndex of -1, as for the first
	 * tender, gives 0.
	 */
	private static long getTotal(List<AIMessage> tenderList, int startIndex, int endIndex) {
		long total = 0;
		for (int i = startIndex; i <= endIndex && i >= 0; i++) {
			total += Long.valueOf(tenderList.get(i).getFieldValue("Amount"));
		}
		return total;
	}

	/**
	 * Matches the tender type exactly, case included.
	 */
	public static long getTotal(String tenderType) {
		long total = 0;
		for (int i = 0; i < acceptedTenderList.size(); i++) {
			if (tenderType.equals(acceptedTenderList.get(i).getFieldValue("TenderType"))) {
				total += Long.valueOf(acceptedTenderList.get(i).getFieldValue("Amount"));
			}
		}
		return total;
	}

	public static void updateTotals(String tenderType, long changeDue, long balanceDue, long totalAmount) {
		updateTotals(null, tenderType, changeDue, balanceDue, totalAmount);
	}

	/**
	 * A negative total is sent as 0. ChangeDue and TenderType are added only for the exact cash
	 * type, and ItemCount adds counted coupons to the transaction's items.
	 */
	public static void updateTotals(String customer, String tenderType, long changeDue, long balanceDue,
			long totalAmount) {
		Transaction tran = RunTime.get().transaction;
		AIMessage aiMessage = new AIMessage("Totals");
		if (totalAmount < 0) {
			totalAmount = 0;
		}
		aiMessage.addField("TotalAmount", totalAmount);
		aiMessage.addField("BalanceDue", balanceDue);
		aiMessage.addField("ItemCount", tran.getItemsCount() + couponCount);
		if (tenderType.equals(TENDER_TYPE_CASH)) {
			aiMessage.addField("ChangeDue", changeDue);
			aiMessage.addField("TenderType", tenderType);
		}
		// Rounded Amounts in XML SCO Message
		if (FastLaneConfig.getIncludeRoundingInTotals()) {
			// With rounding enabled and a cash type, the cash rounding of every cash tender in the
			// transaction is summed. DisplayRoundedTotals is 1 only for a positive sum, and
			// RoundedBalanceDue is sent as 0.
			long display = 0;
			long rndamt = 0;
			long rndbaldue = 0;
			if (tenderType.equals(TENDER_TYPE_CASH)) {
				List<Tender> tenders = RunTime.get().transaction.getTenders();
				for (int index = 0; index < tenders.size(); index++) {
					if (tenders.get(index).isCash()) {
						rndamt += tenders.get(index).getTenderRounding();
					}
				}
				if (rndamt > 0)
					display = 1;
			}
			aiMessage.addField("DisplayRoundedTotals", display);
			aiMessage.addField("RoundedAmount", rndamt);
			aiMessage.addField("RoundedBalanceDue", rndbaldue);

		}
		// Discount Amount in XML SCO Message
		long totalDiscount = GdTrans.getTotalDiscount() + dpTotalDiscount;
		// The discount sent is the POS discount plus dpTotalDiscount, as a positive number.
		aiMessage.addField("DiscountAmount", Math.abs(totalDiscount));
		// Include Discount Description in XMLs if requested
		if (FastLaneConfig.isConfigSendDpMessagesOnTotals()) {
			// Without a customer, each description becomes its own indexed field with the table
			// name. With a customer, all descriptions are joined into one text, so customer C1
			// with entries space and X gives C1# #X, sent under table POSMessages.
			if (customer == null) {
				for (Map.Entry<Integer, String> entry : discountDescription.entrySet()) {
					aiMessage.addField("DiscountDescription." + entry.getKey(), entry.getValue());
					aiMessage.addField("TableName." + entry.getKey(), getTableName());
				}
			} else {
				String description = customer;
				for (Map.Entry<Integer, String> entry : discountDescription.entrySet()) {
					description += "#" + entry.getValue();
				}
				aiMessage.addField("DiscountDescription.1", description);
				aiMessage.addField("TableName.1", "POSMessages");
			}
		}
		// Version is added when the current checkout state asks for it.
		if (SelfCheckoutState.currentState().getStateParamAsBool("SendVersionInTotals")) {
			aiMessage.addField("Version", FastLaneConfig.getVersionNumber());
		}
		sendMessage(aiMessage);
	}

	/**
	 * Uses the transaction total as TotalAmount.
	 */
	private static void updateTotals(String customer, String tenderType, long changeDue, long balanceDue) {
		updateTotals(customer, tenderType, changeDue, balanceDue, RunTime.get().transaction.getTotal());
	}

	/**
	 * A negative change due means change is owed: -250 becomes balance 0 and change 250, while
	 * zero or positive values give change 0. The tender type is Cash only when change is requested
	 * and positive; otherwise it is empty, which keeps ChangeDue out of the message.
	 */
	public static void updateTotals(String customer, boolean includeChangeDue) {
		Transaction tran = RunTime.get().transaction;
		long balance = tran.getBal();
		long changeDue = tran.getChangeDue();
		String TenderType = "";
		if (changeDue < 0) {
			balance = 0;
			changeDue = Math.abs(changeDue);
		} else {
			changeDue = 0;
		}
		if (includeChangeDue && changeDue > 0) {
			TenderType = "Cash";
		}
		updateTotals(customer, TenderType, changeDue, balance);
	}

	public static void updateTotals(boolean includeChangeDue) {
		updateTotals(null, includeChangeDue);
	}

	public static void dataNeeded(DataNeededOptions options) {
		dataNeeded(options, 0);
	}

	/**
	 * Builds one DataNeeded screen from the options. Buttons beyond the configured maximum are
	 * paged from selectionStartIndex. The text side stores the options and start index so the next
	 * page can be requested with a later index.
	 */
	public static void dataNeeded(DataNeededOptions options, int selectionStartIndex) {
		Boolean hideGoBack = options.getHideGoBack();
		AIMessage aiMessage = new AIMessage("DataNeeded");
		aiMessage.addField("Type", options.getType().getType());
		aiMessage.addField("Id", options.getId());
		if (options.getTopCaption() != null) {
			aiMessage.addField("TopCaption.1", changeMessage(options.getTopCaption()));
			// Only an all-digit caption, checked before changeMessage, gets a table name field.
			if (options.getTopCaption().matches("(\\d+)")) {
				aiMessage.addField("TopCaption.TableName.1", getTableName());
			}
			if (options.getTopCaptionSubstitutions() != null) {
				aiMessage.addField("TopCaption.Substitutions.1", options.getTopCaptionSubstitutions());
			}
		}
		// Each summary line gets a table name field, whether it is numeric or not.
		if (options.getSummaryInstructionList() != null) {
			for (int i = 0; i < options.getSummaryInstructionList().size(); i++) {
				aiMessage.addField("SummaryInstruction." + String.valueOf(i + 1),
						changeMessage(options.getSummaryInstructionList().get(i)));
				aiMessage.addField("SummaryInstruction.TableName." + String.valueOf(i + 1), getTableName());
			}
			if (options.getSummaryInstructionSubstitutionsList() != null) {
				for (int i = 0; i < options.getSummaryInstructionSubstitutionsList().size(); i++) {
					aiMessage.addField("SummaryInstruction.Substitutions." + String.valueOf(i + 1),
							options.getSummaryInstructionSubstitutionsList().get(i));
				}
			}
		}
		if (options.getBottomCaption() != null) {
			aiMessage.addField("BottomCaption.1", changeMessage(options.getBottomCaption()));
			aiMessage.addField("BottomCaption.TableName.1", getTableName());
			if (options.getBottomCaptionSubstitutions() != null) {
				aiMessage.addField("BottomCaption.Substitutions.1", options.getBottomCaptionSubstitutions());
			}
		}
		// Detailed lines are written under the SummaryInstruction.N keys the summary list also
		// uses, with a table name only for all-digit lines. Their substitutions use
		// DetailedInstruction keys.
		if (options.getDetailedInstructionList() != null) {
			for (int i = 0; i < options.getDetailedInstructionList().size(); i++) {
				aiMessage.addField("SummaryInstruction." + String.valueOf(i + 1),
						changeMessage(options.getDetailedInstructionList().get(i)));
				if (options.getDetailedInstructionList().get(i).matches("(\\d+)")) {
					aiMessage.addField("SummaryInstruction.TableName." + String.valueOf(i + 1), getTableName());
				}
			}
			if (options.getDetailedInstructionSubstitutionsList() != null) {
				for (int i = 0; i < options.getDetailedInstructionSubstitutionsList().size(); i++) {
					aiMessage.addField("DetailedInstruction.Substitutions." + String.valueOf(i + 1),
							options.getDetailedInstructionSubstitutionsList().get(i));
				}
			}
		}
		if (options.getKeypad() != null) {
			aiMessage.addField("Keypad", options.getKeypad().getId());
		}
		if (options.getInputMask() != null) {
			aiMessage.addField("InputMask", options.getInputMask());
		}
		if (options.getMinInputLength() != null) {
			aiMessage.addField("MinInputLength", options.getMinInputLength());
		}
		if (options.getSoundFile() != null) {
			aiMessage.addField("SoundFile", options.getSoundFile());
		}
		if (options.getContextToDisplay() != null) {
			aiMessage.addField("ContextToDisplay", options.getContextToDisplay());
		}
		aiMessage.addField("Mode", options.getMode().getMode());
		// The data and text lists must be both null or the same size; this is checked only with
		// assertions enabled.
		assert (options.getButtonData() == null && options.getButtonText() == null)
				|| options.getButtonData().size() == options.getButtonText().size();
		if (options.getButtonData() != null) {
			int buttonCount = options.getButtonData().size();
			boolean moreOptionsButton = false;
			// Paging with maximum M: when the list exceeds M and more than M remain from the start
			// index, M-1 buttons are shown and the last slot becomes the more-options button;
			// otherwise the rest are shown. With M=8 and 20 buttons, start 0 and start 7 each show
			// 7 plus more, and start 14 shows the last 6. Lists of M or fewer show everything from
			// the start index.
			if (options.getButtonData().size() > FastLaneConfig.getDataNeededMaxButtons()) {
				if (options.getButtonData().size() - selectionStartIndex > FastLaneConfig.getDataNeededMaxButtons()) {
					buttonCount = FastLaneConfig.getDataNeededMaxButtons() - 1;
					moreOptionsButton = true;
				} else {
					buttonCount = options.getButtonData().size() - selectionStartIndex;
				}
			}
			int i;
			for (i = selectionStartIndex; i < selectionStartIndex + buttonCount; i++) {
				String btnData = options.getButtonData().get(i);
				// Entries already in ButtonData.N=value form keep their own key; the others are
				// numbered from 1 on each page.
				if (btnData.startsWith("ButtonData.")) {
					String btn = btnData.split("=")[0];
					String data = btnData.split("=")[1];
					aiMessage.addField(btn, data);
				} else {
					aiMessage.addField("ButtonData." + Integer.toString(i + 1 - selectionStartIndex), btnData);
				}
			}
			if (moreOptionsButton) {
				aiMessage.addField("ButtonData." + Integer.toString(i + 1 - selectionStartIndex),
						DATA_NEEDED_COMMAND_MORE_OPTIONS);
			}
		}
		if (options.getButtonText() != null) {
			int buttonCount = options.getButtonText().size();
			boolean moreOptionsButton = false;
			if (options.getButtonText().size() > FastLaneConfig.getDataNeededMaxButtons()) {
				// Remembered so that answering more-options can ask for the next page; on any
				// later page Go Back is shown.
				setMultipleSelectionStartIndex(selectionStartIndex);
				setMultipleDataNeededOptions(options);
				if (options.getButtonText().size() - selectionStartIndex > FastLaneConfig.getDataNeededMaxButtons()) {
					buttonCount = FastLaneConfig.getDataNeededMaxButtons() - 1;
					moreOptionsButton = true;
				} else {
					buttonCount = options.getButtonText().size() - selectionStartIndex;
				}
				if (selectionStartIndex > 0) {
					hideGoBack = false;
				}
			}
			int i;
			for (i = selectionStartIndex; i < selectionStartIndex + buttonCount; i++) {
				String btnText = options.getButtonText().get(i);
				if (btnText.startsWith("ButtonText.")) {
					String btn = btnText.split("=")[0];
					String data = btnText.split("=")[1];
					aiMessage.addField(btn, data);
				} else {
					aiMessage.addField("ButtonText." + Integer.toString(i + 1 - selectionStartIndex), btnText);
				}
				// All-digit texts get a table name under the same number, and prefixed entries get
				// one under their own index.
				if (btnText.matches("(\\d+)")) {
					aiMessage.addField("ButtonText.TableName." + Integer.toString(i + 1 - selectionStartIndex),
							getTableName());
				} else if (btnText.startsWith("ButtonText")) {
					String idx = btnText.split("=")[0].split("\\.")[1];
					aiMessage.addField("ButtonText.TableName." + idx, getTableName());
				}
			}
			if (moreOptionsButton) {
				// The more-options text comes from config and gets a table name when it is all
				// digits; its sound file is added too when configured.
				aiMessage.addField("ButtonText." + Integer.toString(i + 1 - selectionStartIndex),
						FastLaneConfig.getMoreOptionsMessage());
				if (FastLaneConfig.getMoreOptionsMessage().matches("(\\d+)")) {
					aiMessage.addField("ButtonText.TableName." + Integer.toString(i + 1 - selectionStartIndex),
							getTableName());
				}
				if (FastLaneConfig.getMoreOptionSoundFile() != null) {
					aiMessage.addField("SoundFile", FastLaneConfig.getMoreOptionSoundFile());
				}
			}
		}
		if (options.getCommandData() != null) {
			// CommandCount is sent only with command data; command texts are numbered from 1
			// without a count.
			int index = 1;
			aiMessage.addField("CommandCount", options.getCommandData().size());
			for (String s : options.getCommandData()) {
				aiMessage.addField("CommandData." + index, s);
				index++;
			}
		}
		if (options.getCommandText() != null) {
			int index = 1;
			for (String s : options.getCommandText()) {
				aiMessage.addField("CommandText." + index, s);
				index++;
			}
		}
		if (options.getVariableFields() != null) {
			// Only String and Integer values are sent; values of other types are skipped.
			Map<String, Object> fields = options.getVariableFields();
			for (String s : fields.keySet()) {
				Object value = fields.get(s);
				if (value instanceof String) {
					aiMessage.addField(s, value.toString());
				}
				if (value instanceof Integer) {
					aiMessage.addField(s, (Integer) value);
				}
			}
		}
		// These flags are tri-state: null leaves the field out, true sends 1 and false sends 0.
		if (options.getEnableMSR() != null) {
			aiMessage.addField("EnableMSR", options.getEnableMSR() ? 1 : 0);
		}
		if (options.getEnableScanner() != null) {
			aiMessage.addField("EnableScanner", options.getEnableScanner() ? 1 : 0);
		}
		if (options.getHideTotal() != null) {
			aiMessage.addField("HideTotal", options.getHideTotal() ? 1 : 0);
		}
		if (options.getHideHelp() != null) {
			aiMessage.addField("HideHelp", options.getHideHelp() ? 1 : 0);
		}
		if (hideGoBack != null) {
			aiMessage.addField("HideGoBack", hideGoBack ? 1 : 0);
		}
		if (options.getHandlingContext() != null) {
			aiMessage.addField("HandlingContext", options.getHandlingContext());
		}
		sendMessage(aiMessage);
	}

	/**
	 * Decides whether a POS error becomes a lane alert. Some texts are dropped, a pending sign-on
	 * gets a SignOn error, and errors during item entry become item exceptions. Any error that is
	 * not forwarded ends with the required key being sent to the device.
	 */
	public static void sendError(String errorDescr, boolean sendToFastLane) {
		// Texts matching Mnemo entries 10 or 26 are not forwarded; errorDescr must not be null.
		if (errorDescr.equals(Mnemo.getInfo(10)) || errorDescr.equals(Mnemo.getInfo(26))) {
			sendToFastLane = false;
		} else if (getLastMessage() != null && getLastMessage().getName().equals("SignOn")) {
			// Invalid Sign On
			sendToFastLane = false;
			sendSignOnError();
		} else if (isItemInProgress()) {
			// During item entry, entry 43 is dropped and a weight-required case reports
			// WeightRequired. Not-found and time-restricted texts open a transaction if needed,
			// report the item and send totals unless configured not to. Any other text goes out as
			// a generic ItemException.
			if (errorDescr.equals(Mnemo.getInfo(43))) {
				sendToFastLane = false;
			} else if (isWeightRequired() && errorDescr.equals(Mnemo.getInfo(8))) {
				sendToFastLane = false;
				sendWeightRequired();
			} else if (errorDescr.equals(Mnemo.getInfo(27))) {
				sendToFastLane = false;
				startTransaction();
				sendItemNotFound();
				if (!FastLaneConfig.isDontSendTotalsAfterItemException()) {
					updateTotals(false);
				}
			} else if (errorDescr.equals(Mnemo.getInfo(2))) {
				sendToFastLane = false;
				startTransaction();
				sendItemNotFound();
				if (!FastLaneConfig.isDontSendTotalsAfterItemException()) {
					updateTotals(false);
				}
			} else if (errorDescr.equals(FastLaneConfig.getTimeRestrictedItemErrorMessage())) {
				sendToFastLane = false;
				startTransaction();
				sendTimeRestrictedItem();
				if (!FastLaneConfig.isDontSendTotalsAfterItemException()) {
					updateTotals(false);
				}
			} else {
				sendItemException(errorDescr);
				sendToFastLane = false;
			}
		}
		// An inactive POS or a pending ignoreClearLink suppresses the alert; the flag is reset so
		// only one error is affected.
		if (getPosState() == PosState.inactive || isIgnoreClearLink()) {
			sendToFastLane = false;
			setIgnoreClearLink(false);
		}
		if (sendToFastLane) {
			// The mode comes from getMode, except that entries 2 and 3 always go to the customer.
			// The alert uses id 2, hides Go Back and Help, and uses the one-shot sound file if one
			// is set.
			DataNeededMode mode = getMode(errorDescr);
			if (errorDescr.equals(Mnemo.getInfo(2)) || errorDescr.equals(Mnemo.getInfo(3))) {
				mode = DataNeededMode.CUSTOMER;
			}
			DataNeededOptions.Builder dataNeededOptions = new DataNeededOptions.Builder(DataNeededType.ALERT, 2, mode);
			dataNeededOptions.topCaption(errorDescr);
			dataNeededOptions.hideGoBack(true).hideHelp(true).hideTotal(false);
			if (getNextSoundFile() != null) {
				dataNeededOptions.soundFile(getNextSoundFile());
				setNextSoundFile(null);
			}
			dataNeeded(dataNeededOptions.build());
		} else {
			// When the error is not forwarded, the stored required key is sent to the device
			// instead.
			DeviceHelper.sendKey(getRequiredKey());
		}
	}

	/**
	 * One 9 per digit; 0 gives an empty mask.
	 */
	public static String buildInputMask(int digitsCount) {
		StringBuilder inputmask = new StringBuilder();
		for (int i = 0; i < digitsCount; i++) {
			inputmask.append('9');
		}
		return inputmask.toString();
	}

	/**
	 * Digits, a literal v, then decimals, so (5, 2) gives 99999v99.
	 */
	public static String buildInputMask(int digitsCount, int decimalPlaces) {
		return buildInputMask(digitsCount) + "v" + buildInputMask(decimalPlaces);
	}

	/**
	 * Empty strings stand for no linked UPC and no message in the full overload.
	 */
	public static void itemVoided(String ean, int index) {
		itemVoided(ean, index, "");
	}

	public static void itemVoided(String ean, int index, String mainEan) {
		itemVoided(ean, index, mainEan, "");
	}

	public static void itemChangePrice(long newPrice, int index) {
		itemChangePrice(newPrice, 0, index);
	}

	/**
	 * Customer sales transactions shift the index down by the configured description lines, so 6
	 * with 2 lines becomes 4.
	 */
	public static void itemChangePrice(long newPrice, long extendedPrice, int index) {
		if(RunTime.get().transaction.isCustomerSalesTransaction()){
			int i = index - FastLaneConfig.getLinesForCustomerSalesDescription();
			sendItemChangePrice(null, i, newPrice, extendedPrice);
		}else{
			sendItemChangePrice(null, index, newPrice, extendedPrice);
		}
	}

	/**
	 * Applies the same customer-sales shift as itemChangePrice.
	 */
	public static void itemChangeQuantity(int index) {
		if(RunTime.get().transaction.isCustomerSalesTransaction()){
			int i = index - FastLaneConfig.getLinesForCustomerSalesDescription();
			sendItemChangeQuantity(null, i);
		}else{
			sendItemChangeQuantity(null, index);
		}
	}
	
	/**
	 * Shifts the index for any customer transaction, a wider test than the one itemSold uses.
	 * mainEan and message must not be null, and an empty one leaves its field out. The
	 * change-price flag is cleared before sending.
	 */
	public static void itemVoided(String ean, int index, String mainEan, String message) {
		AIMessage aiMessage = new AIMessage("ItemVoided");
		aiMessage.addField("UPC", ean.trim());
		if (RunTime.get().transaction.isAnyCustomerTransaction()) {
			// subtract lines of the association
			int indexAux = index - FastLaneConfig.getLinesForCustomerSalesDescription();
			aiMessage.addField("ItemNumber", indexAux);
		} else {
			aiMessage.addField("ItemNumber", index);
		}
		if (!mainEan.isEmpty()) {
			aiMessage.addField("LinkedItem", mainEan.trim());
		}
		if (!message.isEmpty()) {
			aiMessage.addField("Message.1", message);
		}
		setChangePriceInProgress(false);
		sendMessage(aiMessage);
	}

	/**
	 * Scope, item number, reward location and the reward-points flag are fixed values; only the
	 * UPC and description vary.
	 */
	public static void sendDiscountApplied(String upc, String description) {
		AIMessage aiMessage = new AIMessage("DiscountApplied");
		aiMessage.addField("Scope", "Transaction");
		aiMessage.addField("UPC", upc.trim());
		aiMessage.addField("Description.1", description);
		aiMessage.addField("ItemNumber", 999);
		aiMessage.addField("RewardLocation", 1);
		aiMessage.addField("ShowRewardPoints", 0);
		sendMessage(aiMessage);
	}

	/**
	 * Adds one line to the receipt being built. Text containing CUT-LINE adds a cut command,
	 * closes the fields into a DnfReceipt of dnfType and starts a new receipt; the CUT-LINE text
	 * itself is not printed. A base64 string is decoded into a barcode object, and any other text
	 * is added as a text line.
	 */
	public static void addPrintLine(String data, int dnfType) {
		Log.group(FastLane.class).info("Adding print line " + data + " dnf type:" + dnfType);
		if (data.contains("CUT-LINE")) {
			Log.group(FastLane.class).info("Adding CUT-LINE");
			String paperCut = ESC + "|90P";
			// Field names count from the current list, PrinterData.1, .2 and so on, starting again
			// at 1 after each cut.
			Field field = new Field("PrinterData." + Integer.valueOf(printerDataList.size() + 1), "bin.base64",
					getBase64(paperCut));
			printerDataList.add(field);
			for (Field f : printerDataList) {
				Log.group(FastLane.class).info("Print line:" + f.getValue());
			}
			receiptList.add(new DnfReceipt(dnfType, printerDataList));
			// A new list is assigned instead of clearing the old one, so the list handed to
			// DnfReceipt is not emptied by later receipt lines.
			printerDataList = new ArrayList<Field>();
		} else if (Validation.isBase64String(data)) {
			Log.group(FastLane.class).info("Base64 String detected");
			// A BarCodeParam goes through addPrintBarcode with names taken from
			// ValidationPrinterBarCode, and a BarCodeAndTextParam becomes a QR image with text.
			// Any other decoded object adds nothing.
			Object barcode = Validation.fromBase64String(data);
			if (barcode instanceof BarCodeParam) {
				Log.group(FastLane.class).info("BarCodeParam as base64");
				BarCodeParam barcodeParam = (BarCodeParam) barcode;
				Log.group(FastLane.class).info("Barcode: symbology " + barcodeParam.getSymbology() + " "
						+ ValidationPrinterBarCode.getSymbologyToString(barcodeParam.getSymbology()));
				addPrintBarcode(barcodeParam.getData(),
						ValidationPrinterBarCode.getSymbologyToString(barcodeParam.getSymbology()),
						barcodeParam.getHeight() + "", ValidationPrinterBarCode.getAlignmentToString(barcodeParam.getAlignment()),
						ValidationPrinterBarCode.getTextPositionToString(barcodeParam.getTextPosition()));
			} else if (barcode instanceof BarCodeAndTextParam) {
				Log.group(FastLane.class).info("BarCodeParamAndTextParam as base64");
				BarCodeAndTextParam barcodeParam = (BarCodeAndTextParam) barcode;
				addPrintBarcode(barcodeParam);
			}
		} else {
			Field field = new Field("PrinterData." + Integer.valueOf(printerDataList.size() + 1), "bin.base64",
					getBase64(data));
			printerDataList.add(field);
		}
	}

	/**
	 * Renders a QR image with text to the configured file and adds a bitmap field that points at
	 * the configured Windows path. The size is height / 10, so 120 gives 12, and the file type is
	 * the text after the first dot in the path. Any exception is printed and no field is added.
	 */
	private static void addPrintBarcode(BarCodeAndTextParam barcodeAndTextParam) {
		BarCodeParam barcodeParam = barcodeAndTextParam.getBarCodeParam();

		String qrCodePath = FastLaneConfig.getConfigQrCodePath();
		File qrFile = new File(qrCodePath);
		String qrCodeText = barcodeParam.getData();
		int size = barcodeParam.getHeight() / 10;
		String fileType = qrCodePath.split("\\.")[1];
		String text = barcodeAndTextParam.getText();
		try {
			QRCode qr = new QRCode();
			if (!FastLaneConfig.getConfigQrCodeAndTextParameters().isEmpty()) {
				qr.setParameters(FastLaneConfig.getConfigQrCodeAndTextParameters());
			}
			qr.createQRImageWithText(qrFile, qrCodeText, size, fileType, text);
			Field field = new Field("PrinterData." + Integer.valueOf(printerDataList.size() + 1), "string",
					"DataType=Bitmap;Alignment=centered;URL=file:///" + FastLaneConfig.getConfigQrCodeWindowsPath());
			printerDataList.add(field);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses dnf type 0 for the receipt that a CUT-LINE closes.
	 */
	public static void addPrintLine(String data) {
		addPrintLine(data, 0);
	}

	/**
	 * Appends .index to the name unless the index is empty. Any type containing bin.base64 is
	 * stored as bin.base64, with the data run through getBase64.
	 */
	public static Field createFieldForReceipt(String fieldName, String fieldIndex, String data, String type) {
		Field field = null;
		if (!fieldIndex.isEmpty()) {
			fieldName = fieldName + "." + fieldIndex;
		}
		if (type.contains("bin.base64")) {
			field = new Field(fieldName, "bin.base64", getBase64(data));
		} else {
			field = new Field(fieldName, type, data);
		}
		return field;
	}

	/**
	 * Drops only the lines not yet closed by a cut; closed receipts stay.
	 */
	public static void clearPrintLinesBuffered() {
		printerDataList.clear();
	}

	/**
	 * With Eris and pretty print enabled, returns readable text instead of base64: & is escaped,
	 * each newline becomes a literal backslash-n, and other non-printable characters become @.
	 * Otherwise the bytes, in the platform's default charset, are encoded by the Base64 helper.
	 */
	public static String getBase64(String data) {
		if (Engine.isErisEnabled() && FastLaneConfig.isPrettyPrinteBase64()) {
			return data.replace("&", "&amp;").replaceAll("\n", "\\\\n").replaceAll("[^\\n\\r\\t\\p{Print}]", "@");
		} else {
			return Base64.encodeBytes(data.getBytes(), 8);
		}
	}

	/**
	 * Adds a barcode field to the receipt being built; nothing is added without data, symbology
	 * and height. Carriage returns and line feeds become spaces. Code128 and ITF carry the value
	 * as plain text with a lower-case symbology, QrCode is rendered to an image file, and other
	 * symbologies carry the value base64-encoded. A failing QR render is logged and adds nothing.
	 */
	public static void addPrintBarcode(String data, String symbology, String height, String alignment,
			String textPosition) {
		if (data == null || symbology == null || height == null)
			return;

		if (alignment == null) {
			alignment = "centered";
		}
		if (textPosition == null) {
			textPosition = "none";
		}
		data = data.replace('\r', ' ').replace('\n', ' ');
		String data64 = getBase64(data);
		Field field = null;
		if (symbology.equalsIgnoreCase("Code128") || symbology.equalsIgnoreCase("ITF")) {
			Log.group(FastLane.class).info("Adding Print Bar Code:" + data);
			field = new Field("PrinterData." + Integer.valueOf(printerDataList.size() + 1), "string",
					"DataType=Barcode;Value=" + data + ";Symbology=" + symbology.toLowerCase() + ";Alignment="
							+ alignment + ";Height=" + height + ";Text-Position=" + textPosition);
		} else if (symbology.equalsIgnoreCase("QrCode")) {
			Log.group(FastLane.class).info("Adding Print QrCode:" + data);
			try {
				String qrCodePath = FastLaneConfig.getConfigQrCodePath();
				String fileType = qrCodePath.split("\\.")[1];
				QRCode qr = new QRCode();
				qr.createQRImage(new File(qrCodePath), data, Integer.parseInt(height) / 10, fileType);
				field = new Field("PrinterData." + Integer.valueOf(printerDataList.size() + 1), "string",
						"DataType=Bitmap;Alignment=centered;URL=file:///" + FastLaneConfig.getConfigQrCodeWindowsPath());
			} catch (Exception e) {
				Log.stackTrace(Level.ERROR, FastLane.class, e);
			}
		} else {
			field = new Field("PrinterData." + Integer.valueOf(printerDataList.size() + 1), "string",
					"DataType=Barcode;Value[base64]=" + data64 + ";Symbology=" + symbology + ";Alignment=" + alignment
							+ ";Height=" + height + ";Text-Position=" + textPosition);
		}
		Log.group(FastLane.class).info("Adding Print Bar Code:" + data);
		if (field != null) {
			printerDataList.add(field);
		}
	}

	/**
	 * Sends buffered receipts without the immediate flag, then keeps a copy for reprint and
	 * empties the buffers.
	 */
	public static void sendPrintReceipt() {
		sendPrintReceipt(receiptList, false, false, null);
		clearReceipt();
	}

	/**
	 * Advances the counter first so the immediate receipt gets a new id.
	 */
	public static void sendPrintReceiptImmediate() {
		secuencialPrintId++;
		sendPrintReceipt(receiptList, false, true, null);
		clearReceipt();
	}

	/**
	 * The copy is taken before clearing, so reprint keeps the receipts; uncut lines in
	 * printerDataList are discarded.
	 */
	private static void clearReceipt() {
		lastReceiptList = new ArrayList<>(receiptList);
		printerDataList.clear();
		receiptList.clear();
	}

	/**
	 * A receipt counts as QR when a field value contains the configured Windows QR path, which is
	 * the URL the QR bitmap fields carry.
	 */
	private static boolean isReceiptWithQrCode(DnfReceipt receipt) {
		for (	Field field : receipt.getLines()) {
			if (field.getValue().contains(FastLaneConfig.getConfigQrCodeWindowsPath())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sends each non-empty receipt; reprints only add Immediate 1. Otherwise Immediate 1 is added
	 * when requested or for QR receipts. The Id is the transaction number followed by the counter
	 * as text, so 1234 and 0 give 12340 and then 12341. QR receipts always send Complete 0, with
	 * DocType defaulting to 0. Other receipts send DocType only when given, and Complete 1 only
	 * when index reaches the list size.
	 */
	private static void sendPrintReceipt(List<DnfReceipt> receiptList, Boolean reprint, Boolean inmediate,
			Integer docType) {
		int index = 1;
		for (DnfReceipt list : receiptList) {
			if (list.getLines().size() > 0) {
		        //Check if receipt is with QR Code
				Boolean qrCode = isReceiptWithQrCode(list);
				AIMessage aiMessage = new AIMessage("Receipt", list.getLines());
				if (reprint) {
					aiMessage.addField("Immediate", 1);
					
				}else {
					if (inmediate || qrCode) {
						aiMessage.addField("Immediate", 1);
					}
					if (transactionNumber == null) {
						aiMessage.addField("Id", String.valueOf(secuencialPrintId));
					} else {
						aiMessage.addField("Id", transactionNumber + String.valueOf(secuencialPrintId));
					}
					if (qrCode) {
						aiMessage.addField("Complete", 0);
						if (docType != null) {
							aiMessage.addField("DocType", docType);
						} else {
							aiMessage.addField("DocType", 0);
						}
					}else {
						if (docType != null) {
							aiMessage.addField("DocType", docType);
						}
						aiMessage.addField("Complete", index < receiptList.size() ? 0 : 1);
					}
				}
				// The counter moves on for every receipt sent, reprints included.
				secuencialPrintId++;
				Log.group(FastLane.class)
						.info("Sending receipt to SCO: receipt=" + index + " count=" + receiptList.size());
				sendMessage(aiMessage);
				index++;
			}
		}
	}

	/**
	 * Resends the last receipts flagged immediate and restarts the counter. If nothing has been
	 * sent yet, it sends event 1001 of type 1 with the configured text.
	 */
	public static void reprintLastReceiptList() {
		if(lastReceiptList!=null) {
			sendPrintReceipt(lastReceiptList, true, false, null);
			secuencialPrintId = 0;
		}else {
			List<String> data  = Arrays.asList(FastLaneConfig.getNothingToReprintError()) ;
			sendEvent(data,1001,1);
		}
	}

	/**
	 * Sends one receipt as complete and removes receiptIndex from receiptList; with no data,
	 * nothing is sent or removed.
	 */
	public static void sendPrintReceipt(List<Field> data, int receiptIndex) {
		if (data.size() > 0) {
			AIMessage aiMessage = new AIMessage("Receipt", data);
			aiMessage.addField("Id", transactionNumber + String.valueOf(secuencialPrintId));
			aiMessage.addField("Complete", 1);
			secuencialPrintId++;
			sendMessage(aiMessage);
			receiptList.remove(receiptIndex);
		}
	}

	public static List<DnfReceipt> getReceiptList() {
		return receiptList; 
	}

	/**
	 * Sends one text line at once as an incomplete receipt. The counter is not advanced, so lines
	 * share an id until sendPrintComplete.
	 */
	public static void sendPrintLine(String data) {
		if (data == null)
			return;
		int complete = 0;
		AIMessage aiMessage = new AIMessage("Receipt");
		aiMessage.addField("PrinterData.1", "bin.base64", getBase64(data));
		aiMessage.addField("Id", transactionNumber + String.valueOf(secuencialPrintId));
		aiMessage.addField("Complete", complete);
		sendMessage(aiMessage);
	}

	/**
	 * Closes the receipt id used by sendPrintLine and sendPrintBarcode, then advances the counter.
	 */
	public static void sendPrintComplete() {
		AIMessage aiMessage = new AIMessage("Receipt");
		aiMessage.addField("Id", transactionNumber + String.valueOf(secuencialPrintId));
		aiMessage.addField("Complete", 1);
		secuencialPrintId++;
		sendMessage(aiMessage);
	}

	/**
	 * Sends a barcode at once as an incomplete receipt line, as sendPrintLine does. AIMessage's
	 * invalid-character filtering is turned off before the field is added.
	 */
	public static void sendPrintBarcode(String data, String symbology, String height, String alignment,
			String textPosition) {
		if (data == null || symbology == null || height == null)
			return;
		if (alignment == null) {
			alignment = "centered";
		}
		if (textPosition == null) {
			textPosition = "none";
		}
		// Copies the text and replaces each carriage return and line feed with a space before
		// encoding.
		char[] charArray = new char[data.length()];
		for (int i = 0; i < data.length(); i++) {
			charArray[i] = data.charAt(i);
		}
		for (int j = 0; j < charArray.length; j++) {
			if (charArray[j] == 0x0D || charArray[j] == 0x0A) {
				charArray[j] = 0x0020;
			}
		}
		String dataFiltered = new String(charArray);
		String data64 = getBase64(dataFiltered);
		int complete = 0;
		AIMessage aiMessage = new AIMessage("Receipt");
		AIMessage.setFilterInvalidCharacters(false);
		aiMessage.addField("PrinterData.1", "string",
				"DataType=Barcode;Value[base64]=" + data64 + ";Symbology=" + symbology + ";Alignment=" + alignment
						+ ";Height=" + height + ";Text-Position=" + textPosition);
		aiMessage.addField("Id", transactionNumber + String.valueOf(secuencialPrintId));
		aiMessage.addField("Complete", complete);
		sendMessage(aiMessage);
	}

	public static AutomationApiListener getAiListener() {
		return aiListener;
	}

	public static void setAiListener(AutomationApiListener aiListener) {
		FastLane.aiListener = aiListener;
	}

	static void setQuantity(Integer quantity) {
		FastLane.quantity = quantity;
	}

	/**
	 * The presence checks let callers tell an unset value from zero.
	 */
	public static boolean isQuantityPresent() {
		return quantity != null;
	}

	public static Integer getQuantity() {
		return quantity;
	}

	static void setPrice(Long price) {
		FastLane.price = price;
	}

	public static boolean isPricePresent() {
		return price != null;
	}

	public static Long getPrice() {
		return price;
	}

	static void setWeight(Integer weight) {
		FastLane.weight = weight;
	}

	static boolean isWeightPresent() {
		return weight != null;
	}

	static Integer getWeight() {
		return weight;
	}

	static void setWeightRequired(boolean weightRequired) {
		FastLane.weightRequired = weightRequired;
	}

	public static boolean isWeightRequired() {
		return weightRequired;
	}

	static void setVoidItemNumber(int itemNumber) {
		FastLane.voidItemNumber = itemNumber;
	}

	public static String getVoidItemUpc() {
		return voidItemUpc;
	}

	public static int getVoidItemNumber() {
		return voidItemNumber;
	}

	static void setChangePriceQtyItemNumber(int itemNumber) {
		FastLane.changePriceQtyItemNumber = itemNumber;
	}

	public static int getChangePriceQtyItemNumber() {
		return FastLane.changePriceQtyItemNumber;
	}

	/**
	 * Busy whenever the engine is not idle. Otherwise the engine's current event name picks the
	 * state, and unknown names count as idle.
	 */
	public static PosState getPosState() {
		if (!Engine.getInstance().isIdle()) {
			return PosState.busy;
		}
		String event = Engine.getInstance().getEvent().getName();
		if (event.equals("closedState")) {
			return PosState.inactive;
		} else if (event.equals("ckrReadyState")) {
			return PosState.idle;
		} else if (event.equals("afterItem")) {
			return PosState.itemization;
		} else if (event.equals("afterSalesTl")) {
			return PosState.finalization;
		}
		return PosState.idle;
	}

	/**
	 * When the lane asked to shut down, shown by a last message of ShuttingDown, the POS only
	 * confirms. Otherwise the POS starts the shutdown itself unless config disables that.
	 */
	static void shutdown() throws InterruptedException {
		if (getLastMessage() != null && getLastMessage().getName().equals("ShuttingDown")) {
			sendMessage(new AIMessage("ShutdownComplete"));
		} else {
			if (!FastLaneConfig.isDisablePosInitiatedShutdown()) {
				processPosInitiatedShutdown();
			}
		}
	}

	/**
	 * The latch is created before the request goes out, so it is already in place when the lane
	 * replies. The method waits up to the configured timeout in milliseconds and sends
	 * ShutdownComplete whether or not the reply came.
	 */
	private static void processPosInitiatedShutdown() throws InterruptedException {
		setShutdownLatch(new CountDownLatch(1));
		if (isEndOfDay()) {
			sendMessage(new AIMessage("ShutdownRequested").addField("Action", FastLaneConfig.getEndOfDayAction()));
		} else {
			sendMessage(new AIMessage("ShutdownRequested"));
		}
		Log.group(FastLane.class).info("Waiting for FastLane to shutdown...");
		boolean ok = getShutdownLatch().await(FastLaneConfig.getShutdownTimeout(), TimeUnit.MILLISECONDS);
		if (ok) {
			Log.group(FastLane.class).info("Shutdown received from FastLane, shutting down.");
		} else {
			Log.group(FastLane.class).warn("Timeout, will shutdown anyway.");
		}
		sendMessage(new AIMessage("ShutdownComplete"));
	}

	/**
	 * Waits through up to 10 retries of 50 ms, about 500 ms, for a non-busy state, then sends
	 * whatever state it has, busy included.
	 */
	public static void sendPosState() throws InterruptedException {
		int maxRetries = 10;
		long waitInmillis = 50;
		PosState state = getStablePosState(maxRetries, waitInmillis);
		sendPosState(state);
	}

	/**
	 * attempt++ < maxRetries allows at most maxRetries sleeps; a non-busy first read returns
	 * without waiting.
	 */
	public static PosState getStablePosState(int maxRetries, long waitInmillis) throws InterruptedException {
		PosState state = getPosState();
		int attempt = 0;
		while (state == PosState.busy && attempt++ < maxRetries) {
			Thread.sleep(waitInmillis);
			state = getPosState();
		}
		return state;
	}

	/**
	 * The message name is PosState or POSState, depending on config.
	 */
	public static void sendPosState(PosState state) {
		String name = "PosState";
		if (FastLaneConfig.isSendPosStateUpperCase()) {
			name = "POSState";
		}
		AIMessage aiMessage = new AIMessage(name).addField("State", state.toString());
		sendMessage(aiMessage);
	}

	public static SimpleDateFormat getTimeformat() {
		return timeFormat;
	}

	public static void sendTime() {
		String time = getTimeformat().format(GregorianCalendar.getInstance().getTime());
		AIMessage aiMessage = new AIMessage("SetTime").addField("Time", time);
		sendMessage(aiMessage);
	}

	public static void setUpc(String upc) {
		FastLane.upc = upc;
	}

	public static String getUpc() {
		return upc;
	}

	static void setLastMessage(Message message) {
		lastMessage = message;
	}

	public static Message getLastMessage() {
		return lastMessage;
	}

	/**
	 * Tells the lane the configured table name and URL that the TableName fields refer to.
	 */
	static void sendTable() {
		AIMessage aiMessage = new AIMessage("Table");
		aiMessage.addField("Name", FastLaneConfig.getTableName());
		aiMessage.addField("URL", FastLaneConfig.getTableUrl());
		sendMessage(aiMessage);
	}

	public static void tenderException(TenderExceptionType exceptionType, int exceptionId, String tenderType,
			long amount, String errorMessage, Destination destination) {
		tenderException(exceptionType, exceptionId, tenderType, amount, errorMessage, destination, null);
	}

	public static void tenderException(TenderExceptionType exceptionType, int exceptionId, String tenderType,
			List<String> data) {
		tenderException(exceptionType, exceptionId, tenderType, 0, null, null, data);
	}

	/**
	 * Data fields are numbered from 1, and Amount is left out when it is 0. A message is sent
	 * together with its table name.
	 */
	public static void tenderException(TenderExceptionType exceptionType, int exceptionId, String tenderType,
			long amount, String errorMessage, Destination destination, List<String> data) {
		AIMessage aiMessage = new AIMessage("TenderException");
		aiMessage.addField("TenderType", tenderType);
		aiMessage.addField("ExceptionType", exceptionType.getType());
		aiMessage.addField("ExceptionId", exceptionId);
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				aiMessage.addField("Data." + (i + 1), data.get(i));
			}
		}
		if (amount != 0) {
			aiMessage.addField("Amount", amount);
		}
		if (errorMessage != null) {
			aiMessage.addField("Message.1", errorMessage);
			aiMessage.addField("TableName.1", getTableName());
		}
		if (destination != null) {
			aiMessage.addField("Destination.1", destination.toString());
		}
		sendMessage(aiMessage);
	}

	/**
	 * A null message is replaced by the configured default, so Message.1 is always present.
	 */
	public static void transactionException(TransactionExceptionType exceptionType, int exceptionId,
			String errorMessage, Destination destination) {
		AIMessage aiMessage = new AIMessage("TransactionException");
		aiMessage.addField("ExceptionType", exceptionType.getType());
		aiMessage.addField("ExceptionId", exceptionId);
		if (errorMessage == null) {
			errorMessage = FastLaneConfig.getTransactionExceptionDefaultError();
		}
		aiMessage.addField("Message.1", errorMessage);
		aiMessage.addField("TableName.1", getTableName());
		if (destination != null) {
			aiMessage.addField("Destination.1", destination.toString());
		}
		sendMessage(aiMessage);
	}

	/**
	 * Sends the loan, flushes buffered receipts and resets state. pickup does the same, and
	 * balance below does not reset.
	 */
	static void loan(long amount) {
		AIMessage aiMessage = new AIMessage("Loan").addField("Amount", amount);
		sendMessage(aiMessage);
		if (receiptList.size() > 0) {
			sendPrintReceipt();
		}
		clear();
	}

	static void pickup(long amount) {
		AIMessage aiMessage = new AIMessage("Pickup").addField("Amount", amount);
		sendMessage(aiMessage);
		if (receiptList.size() > 0) {
			sendPrintReceipt();
		}
		clear();
	}

	public static void balance(long amount) {
		AIMessage aiMessage = new AIMessage("Balance").addField("Amount", amount);
		sendMessage(aiMessage);
		if (receiptList.size() > 0) {
			sendPrintReceipt();
		}
	}

	public static void endOfDay() {
		sendMessage(new AIMessage("RequestEndOfDay"));
	}

	/**
	 * Also sets the end-of-day flag, which makes a later POS-initiated shutdown carry the
	 * end-of-day Action.
	 */
	public static void endOfDayComplete() {
		sendMessage(new AIMessage("EndOfDayComplete").addField("Status", "complete"));
		setEndOfDay(true);
	}

	static void setLanguage(String language) {
		FastLane.language = language;
	}

	static String getLanguage() {
		return language;
	}

	public static String getTableName() {
		return FastLaneConfig.getTableName();
	}

	private static void setLinkedItem(AIMessage linkedItem) {
		FastLane.linkedItem = linkedItem;
	}

	private static AIMessage getLinkedItem() {
		return linkedItem;
	}

	private static void setOriginalUpc(String originalUpc) {
		FastLane.originalUpc = originalUpc;
	}

	private static String getOriginalUpc() {
		return originalUpc;
	}

	static void setRequiredAge(Integer requiredAge) {
		FastLane.requiredAge = requiredAge;
	}

	public static void setDpTotalDiscount(long dpTotalDiscount) {
		FastLane.dpTotalDiscount = dpTotalDiscount;
	}

	static long getDpTotalDiscount() {
		return dpTotalDiscount;
	}

	/**
	 * Replaces entry 1 only; entries 2 and up come from setAdditionalDiscountDescription.
	 */
	public static void setDiscountDescription(String discountDescription) {
		FastLane.discountDescription.put(1, discountDescription);
	}

	/**
	 * Puts list item i under key i+2, replacing existing keys. If an earlier list was longer, its
	 * extra keys stay in place.
	 */
	public static void setAdditionalDiscountDescription(List<String> discountDescriptionList) {
		for (int i = 0; i < discountDescriptionList.size(); i++) {
			discountDescription.put(i + 2, discountDescriptionList.get(i));
		}
	}

	/**
	 * Removes entry 1 too, so Totals sends no descriptions until one is set again.
	 */
	public static void clearDiscountDescription() {
		discountDescription.clear();
	}

	public static void setLastTenderType(String tenderType) {
		FastLane.lastTenderType = tenderType;
	}

	public static String getLastTenderType() {
		return lastTenderType;
	}

	public static boolean isItemInProgress() {
		return itemInProgress;
	}

	public static void setItemInProgress(boolean itemInProgress) {
		FastLane.itemInProgress = itemInProgress;
	}

	public static boolean isTenderInProgress() {
		return tenderInProgress;
	}

	public static void setTenderInProgress(boolean tenderInProgress) {
		FastLane.tenderInProgress = tenderInProgress;
	}

	public static Integer getRequiredKey() {
		return requiredKey;
	}

	public static void setRequiredKey(Integer requiredKey) {
		FastLane.requiredKey = requiredKey;
	}

	public static void setIgnoreEndTransaction(boolean ignoreEndTransaction) {
		FastLane.ignoreEndTransaction = ignoreEndTransaction;
	}

	public static int getItemSoldCount() {
		return itemSoldCount;
	}

	public static void increaseItemSoldCount() {
		itemSoldCount++;
	}

	public static boolean isWaitSupervisorAuthorization() {
		return waitSupervisorAuthorization;
	}

	public static void setWaitSupervisorAuthorization(boolean waitSupervisorAuthorization) {
		FastLane.waitSupervisorAuthorization = waitSupervisorAuthorization;
	}

	public static String getLastUser() {
		return lastUser;
	}

	public static void setLastUser(String lastUser) {
		FastLane.lastUser = lastUser;
	}

	public static String getLastPassword() {
		return lastPassword;
	}

	public static void setLastPassword(String lastPassword) {
		FastLane.lastPassword = lastPassword;
	}

	public static boolean isSkipCashView() {
		return skipCashView;
	}

	public static void setSkipCashView(boolean skipCashView) {
		FastLane.skipCashView = skipCashView;
	}

	public static boolean isInTransaction() {
		return inTransaction;
	}

	public static void setInTransaction(boolean inTransaction) {
		FastLane.inTransaction = inTransaction;
	}

	public static boolean isFinishingTransaction() {
		return finishingTransaction;
	}

	public static void setFinishingTransaction(boolean finishingTransaction) {
		FastLane.finishingTransaction = finishingTransaction;
	}

	public static Map<Integer, Integer> getDenominationCountMap() {
		return denominationCountMap;
	}

	public static void setDenominationCountMap(Map<Integer, Integer> denominationCountMap) {
		FastLane.denominationCountMap = denominationCountMap;
	}

	public static boolean isIgnoreClearLink() {
		return ignoreClearLink;
	}

	public static void setIgnoreClearLink(boolean ignoreClearLink) {
		FastLane.ignoreClearLink = ignoreClearLink;
	}

	public static void setEndOfDay(boolean endOfDay) {
		FastLane.endOfDay = endOfDay;
	}

	public static boolean isEndOfDay() {
		return endOfDay;
	}

	public static Integer getMultipleSelectionStartIndex() {
		return multipleSelectionStartIndex;
	}

	public static void setMultipleSelectionStartIndex(Integer multipleSelectionStartIndex) {
		Log.group(FastLane.class).debug("multipleSelectionStartIndex=" + multipleSelectionStartIndex);
		FastLane.multipleSelectionStartIndex = multipleSelectionStartIndex;
	}

	public static DataNeededOptions getMultipleDataNeededOptions() {
		return multipleDataNeededOptions;
	}

	public static void setMultipleDataNeededOptions(DataNeededOptions multipleDataNeededOptions) {
		FastLane.multipleDataNeededOptions = multipleDataNeededOptions;
	}

	public static CountDownLatch getShutdownLatch() {
		return shutdownLatch;
	}

	public static void setShutdownLatch(CountDownLatch shutdownLatch) {
		FastLane.shutdownLatch = shutdownLatch;
	}

	/**
	 * Must be called once per accepted tender, in the same order, for the void balance
	 * calculations to line up.
	 */
	public static void addToAcceptedTenderTotalList(long total) {
		acceptedTenderTotalList.add(total);
	}

	public static void sendLoyaltyCard(String msg, String id, int status, String errorMessage) {
		sendLoyaltyCard(null, msg, id, status, errorMessage);
	}

	/**
	 * Stores the name and id in the checkout state when given. AccountNumber is read back from
	 * that state, so an id from an earlier call is still sent. After sending, the escape key goes
	 * to the device and the state returns to IN_TRANSACTION.
	 */
	public static void sendLoyaltyCard(String data, String msg, String id, int status, String errorMessage) {
		if (msg != null) {
			SelfCheckoutState.currentState().setStateParam("LoyaltyName", msg);
		}
		if (id != null) {
			SelfCheckoutState.currentState().setStateParam("LoyaltyID", id);
		}
		Object accountNumber = SelfCheckoutState.currentState().getStateParam("LoyaltyID");
		AIMessage aiMessage = new AIMessage("LoyaltyCard");
		if (accountNumber != null) {
			aiMessage.addField("AccountNumber", accountNumber.toString());
		}
		aiMessage.addField("Status", status);
		aiMessage.addField("CardType", "loyalty");
		if (errorMessage != null) {
			aiMessage.addField("Message.1", errorMessage);
		}
		if (data != null) {
			aiMessage.addField("Data.1", data);
		}
		sendMessage(aiMessage);
		DeviceHelper.sendKey(FastLaneConfig.getEscapeKey());
		SelfCheckoutState.currentState().changeState(SelfCheckoutState.IN_TRANSACTION);
	}

	/**
	 * Sends a CLEAR DataNeeded with id 0 in customer mode.
	 */
	public static void dataEntryClear() {
		DataNeededOptions.Builder dataNeededOptions = new DataNeededOptions.Builder(DataNeededType.CLEAR, 0, DataNeededMode.CUSTOMER);
		dataNeeded(dataNeededOptions.build());
	}

	public static boolean isChangePriceInProgress() {
		return itemChangePriceInProgress;
	}

	public static boolean isChangePriceRollBackInProgress() {
		return itemChangePriceRollBackInProgress;
	}

	public static void setChangePriceRollBackInProgress(boolean v) {
		itemChangePriceRollBackInProgress = v;
	}
	
	public static void setChangePriceInProgress(boolean itemChangePriceInProgress) {
		FastLane.itemChangePriceInProgress = itemChangePriceInProgress;
	}

	public static boolean isChangeQuantityInProgress() {
		return itemChangeQuantityInProgress;
	}

	public static void setChangeQuantityInProgress(boolean itemChangeQuantityInProgress) {
		FastLane.itemChangeQuantityInProgress = itemChangeQuantityInProgress;
	}

	public static void setPriceOverrideAmt(String amt) {
		priceOverrideAmt = amt;
	}

	public static String getPriceOverrideAmt() {
		return priceOverrideAmt;
	}

	/**
	 * Returns the first configured age whose item group contains the item, in the map's key order,
	 * or 0 when no group does.
	 */
	public static int getAgeRestriction(Item itm) {
		Map<Integer, Integer> ageRestriction = FastLaneConfig.getAgeRestriction();
		RunTime runtime = RunTime.get();
		for (Integer i : ageRestriction.keySet()) {
			if (runtime.itemMgr.isItemInGroup(ageRestriction.get(i), itm)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Maps a caller index to the item's 1-based view position.
	 */
	public static void updateItemNumber(Item itm, int index) {
		itemNumberMap.put(index, TView.getTViewIndex(itm.index) + 1);
	}

	/**
	 * Returns -1 when nothing was stored for the index.
	 */
	public static int getItemNumber(int index) {
		Integer i = itemNumberMap.get(index);
		if (i == null) {
			return -1;
		}
		return i;
	}

	public static boolean hasQuantityChange(Integer itemNumber) {
		return itemChangeQuantityMap.get(itemNumber) != null;
	}

	/**
	 * Defaults to 1 when no quantity is stored, including when a null was stored.
	 */
	public static Integer getItemSoldQuantity(Integer itemNumber) {
		Integer qty = itemSoldQuantityMap.get(itemNumber);
		return qty == null ? 1 : qty;
	}

	public static void setItemSoldQuantity(Integer itemNumber, Integer qty) {
		itemSoldQuantityMap.put(itemNumber, qty);
	}

	/**
	 * Null when no weight is stored for the number.
	 */
	public static Integer getItemSoldWeight(Integer itemNumber) {
		return itemSoldWeightMap.get(itemNumber);
	}

	public static void setItemSoldWeight(Integer itemNumber, Integer weight) {
		itemSoldWeightMap.put(itemNumber, weight);
	}

	public static void setItemChangePriceMap(Integer itemNumber, Long price) {
		itemChangePriceMap.put(itemNumber, price);
	}

	public static void setItemChangePriceReasonCodeMap(Integer itemNumber, String reasonCode) {
		itemChangePriceReasonCodeMap.put(itemNumber, reasonCode);
	}

	/** The reason code given with the item's price change, or null. */
	public static String getItemChangePriceReasonCodeMap(Integer itemNumber) {
		return itemChangePriceReasonCodeMap.get(itemNumber);
	}

	public static void setItemChangeQuantityMap(Integer itemNumber, Integer qty) {
		itemChangeQuantityMap.put(itemNumber, qty);
	}

	public static Integer getChangedQuantity(Integer itemNumber) {
		return itemChangeQuantityMap.get(itemNumber);
	}

	public static boolean hasPriceChange(Integer itemNumber) {
		return itemChangePriceMap.get(itemNumber) != null;
	}

	public static Long getChangedPrice(Integer itemNumber) {
		return itemChangePriceMap.get(itemNumber);
	}

	public static void setQuantityInPriceOverride(Integer quantityInPriceOverride) {
		FastLane.quantityInPriceOverride = quantityInPriceOverride;
	}

	public static Integer getQuantityInPriceOverride() {
		return quantityInPriceOverride;
	}

	public static void setNextDataNeededMode(DataNeededMode nextDataNeededMode) {
		FastLane.nextDataNeededMode = nextDataNeededMode;
	}

	private static DataNeededMode getNextDataNeededMode() {
		return nextDataNeededMode;
	}

	/**
	 * A pending one-shot mode wins and is consumed. Otherwise configured customer texts go to the
	 * customer and all others go to the attendant.
	 */
	public static DataNeededMode getMode(String message) {
		DataNeededMode mode;
		if (getNextDataNeededMode() != null) {
			mode = getNextDataNeededMode();
			setNextDataNeededMode(null);
		} else if (FastLaneConfig.getCustomerModeErrors().contains(message)) {
			mode = DataNeededMode.CUSTOMER;
		} else {
			mode = DataNeededMode.ATTENDANT;
		}
		return mode;
	}

	/**
	 * Creates and stores an empty level on first access, so later calls for the same index get
	 * that same object.
	 */
	public static TenderLevel getTenderLevel(int index) {
		TenderLevel tenderLevel = tenderLevels.get(index);
		if (tenderLevel == null) {
			tenderLevel = new TenderLevel(null, null);
			tenderLevels.put(index, tenderLevel);
		}
		return tenderLevel;
	}

	/**
	 * Collects NORMAL denominations no larger than maxChange. The values come from a HashMap, so
	 * the order of the list is not defined.
	 */
	public static List<Long> getRoundTo(int maxChange) {
		List<Long> roundTo = new ArrayList<Long>();
		for (TenderLevel tl : tenderLevels.values()) {
			if (tl.getLevel() == TenderLevel.Level.NORMAL && tl.getDenomination() <= maxChange) {
				roundTo.add(Long.valueOf(tl.getDenomination()));
			}
		}
		return roundTo;
	}

	/**
	 * Returns the configured replacement text, or the message unchanged when no replacement is
	 * mapped.
	 */
	public static String changeMessage(String message) {
		String changedMessage = FastLaneConfig.getChangeMessageMap().get(message);
		return changedMessage != null ? changedMessage : message;
	}

	public static void incrementCouponCount() {
		couponCount++;
	}

	public static int getCouponCount() {
		return couponCount;
	}

	public static String getTransactionNumber() {
		return transactionNumber;
	}

	public static void setTransactionNumber(String transactionNumber) {
		FastLane.transactionNumber = transactionNumber;
	}

	public static String getNextSoundFile() {
		return nextSoundFile;
	}

	public static void setNextSoundFile(String nextSoundFile) {
		FastLane.nextSoundFile = nextSoundFile;
	}

	/**
	 * The code is used by the next weighed itemSold and then reset.
	 */
	public static void setTareCode(int code) {
		FastLane.tareCode = code;
	}

	public static void setVoidItemUpc(String voidItemUpc) {
		FastLane.voidItemUpc = voidItemUpc;
	}

	public static String getTenderDesciption() {
		return tenderDesciption;
	}
	

	public static void setTenderDesciption(String tenderDesciption) {
		FastLane.tenderDesciption = tenderDesciption;
	}

}
