/*
 * Keeps one shared instance per event name. A private static map caches each ActionEvent that
 * create builds, and the public constants fill that map as the class initializes. Callers either
 * use a constant directly or resolve a name string with valueOf, which only finds names already
 * registered and never builds one. Because create reuses cached instances, two lookups for the
 * same string yield the same object, so events can be compared with ==. toString hands back the
 * registered name, which lets an event go out as text and come back through valueOf.
 */
package com.norsarel.asr;

import java.util.HashMap;
import java.util.Map;

/**
 * Works like an open enum: the constants below are the known set, but create can register further
 * names at runtime, and valueOf will find those as well.
 */
public class ActionEvent
{
	/**
	 * This must stay declared above every constant, because static initializers run top to bottom.
	 * If it came later, the first create call during class initialization would find the map still
	 * null and throw a NullPointerException. Keys are compared with String.equals, so lookups are
	 * exact and case sensitive.
	 */
	private static Map<String, ActionEvent> events = new HashMap<String, ActionEvent>();
	
	/**
	 * Holds the exact string the instance was registered under, unchanged; it is both the map key
	 * and the toString result.
	 */
	private final String name;
	
	/**
	 * Private so that instances come only from create, which keeps at most one instance per name
	 * in the map.
	 */
	private ActionEvent(String name)
	{
		this.name = name;
	}
	
	/**
	 * Returns the cached instance when the name is already a key; otherwise it builds one, stores
	 * it and returns it. For example, create("ASR.endTransaction") after class initialization
	 * returns the END_TRANSACTION object itself rather than a new one. HashMap accepts null as a
	 * key, so a null name would register an event whose toString returns null.
	 */
	public static ActionEvent create(String eventName)
	{
		// Checking first keeps the earlier instance. An unconditional put would replace the cached
		// object and break identity with any constant already handed out.
		if (events.containsKey(eventName))
		{
			return events.get(eventName);
		}
			
		ActionEvent newActionEvent = new ActionEvent(eventName);
		// Registered before returning so that the next call with this name takes the cached branch
		// above.
		events.put(eventName, newActionEvent);
		return newActionEvent;
	}

	/**
	 * Each constant below runs create during class initialization, in declaration order, so all of
	 * them are in the map once initialization finishes.
	 */
	public static ActionEvent VALIDATE_RESUME_AFTER_TOTAL = create("ASR.validateResumeAfterTotal");
	
	public static final ActionEvent VALIDATE_CHECKER_PAUSE = create("ASR.validateCheckerPause");
	
	public static final ActionEvent VALIDATE_CHECKER_LOGOFF = create("ASR.validateCheckerLogoff");
	
	public static final ActionEvent BEGIN_TRANSACTION = create("ASR.beginTransaction");
	
	public static final ActionEvent END_TRANSACTION = create("ASR.endTransaction");
	
	public static final ActionEvent AFTER_END_TRANSACTION_BEFORE_DATA_ENTRIES = create("ASR.afterEndTransactionBeforeDataEntries");

	public static final ActionEvent CANCEL_TRANSACTION = create("ASR.cancelTransaction");
	
	public static final ActionEvent CANCEL_LAST_DOCUMENT = create("ASR.cancelLastDocument");
	
	public static final ActionEvent ENTERED_ITEM = create("ASR.enteredItem");

	public static final ActionEvent ENTERED_ITEM_WEIGHT = create("ASR.enteredItemWeight");

	public static final ActionEvent DISCOUNT_ITEM_BEFORE_PRINT = create("ASR.discountItemBeforePrint");
	
	public static final ActionEvent TENDER_SURCHARGE_BEFORE_PRINT = create("ASR.tenderSurcharge");
	
	public static final ActionEvent SALE_ITEM_BEFORE_PRICE = create("ASR.saleItemBeforePrice");
	
	public static final ActionEvent SALE_ITEM_BEFORE_CHECK = create("ASR.saleItemBeforeCheck");

	public static final ActionEvent SALE_ITEM_BEFORE_PRINT = create("ASR.saleItemBeforePrint");

	public static final ActionEvent SALE_ITEM_BEFORE_PRINT_1 = create("ASR.saleItemBeforePrint.1");

	public static final ActionEvent SALE_ITEM_BEFORE_START_TRX = create("ASR.saleItemBeforeStartTrx");	

	public static final ActionEvent SALE_ITEM = create("ASR.saleItem");
	
	public static final ActionEvent VALIDATE_SALE_ITEM = create("ASR.validateSaleItem");
	
	/**
	 * This prefix is "Asr." rather than "ASR.", and keys are case sensitive. So
	 * valueOf("ASR.saleItemValid") returns null, and only the exact string "Asr.saleItemValid"
	 * finds this constant.
	 */
	public static final ActionEvent SALE_ITEM_VALID = create("Asr.saleItemValid");
	
	public static final ActionEvent SEARCH_ITEM = create("ASR.searchItem");
	
	public static final ActionEvent SALE_ITEM_TRX_UPDATED = create("ASR.saleItemTrxUpdated");
	
	public static final ActionEvent READ_IDC_PROMO = create("ASR.readIDCPromo");

	public static final ActionEvent VALIDATE_TOTAL = create("ASR.validateTotal");

	public static final ActionEvent VALIDATE_SUSPEND = create("ASR.validateSuspend");

	public static final ActionEvent VALIDATE_ABORT = create("ASR.validateAbort");

	public static final ActionEvent CANCELING = create("ASR.canceling");

	public static final ActionEvent PRINT_ITEM = create("ASR.printItem");

	public static final ActionEvent END_OF_DAY = create("ASR.endOfDay");

	public static final ActionEvent END_OF_DAY_AFTER_Z = create("ASR.endOfDayAfterZ");

	public static final ActionEvent ALMOST_COMMITED_TRANSACTION = create("ASR.almostCommitedTransaction");

	public static final ActionEvent ALMOST_COMMITED_TRANSACTION_1 = create("ASR.almostCommitedTransaction.1");

	public static final ActionEvent COMMITED_TRANSACTION = create("ASR.commitedTransaction");

	public static final ActionEvent PRINT_CUSTOMER_DATA = create("ASR.printCustomerData");

	public static final ActionEvent VALIDATE_PRINT_CUSTOMER_IN_RECOVERY = create("ASR.ValidatePrintCustomerInRecovery");
	
	public static final ActionEvent RECOVERY_TRANSACTION = create("ASR.recoveryTransaction");

	public static final ActionEvent AUTHORIZE_TRANSACTION_BEFORE_TENDERS = create("ASR.authorizeTransactionBeforeTenders");

	public static final ActionEvent AUTHORIZE_TRANSACTION_AFTER_TENDERS = create("ASR.authorizeTransactionAfterTenders");

	public static final ActionEvent AUTHORIZE_TRANSACTION = create("ASR.authorizeTransaction");

	public static final ActionEvent FINALIZED_TRANSACTION = create("ASR.finalizedTransaction");

	public static final ActionEvent REVERT_TENDER_TOTAL = create("ASR.revertTenderTotal");

	public static final ActionEvent REVERT_TENDERS = create("ASR.revertTenders");

	public static final ActionEvent RESUME_AFTER_TOTAL = create("ASR.resumeAfterTotal");

	public static final ActionEvent BEGIN_TOTAL = create("ASR.beginTotal");

	public static final ActionEvent BEGIN_TOTAL_1 = create("ASR.beginTotal.1");
	
	public static final ActionEvent BEGIN_TOTAL_CANCELED = create("ASR.beginTotalCanceled");

	public static final ActionEvent VALIDATE_TENDER = create("ASR.validateTender");

	public static final ActionEvent VALIDATE_TENDER_AFTER_DP = create("ASR.validateTenderAfterDP");

	public static final ActionEvent INIT_POS_0 = create("ASR.initPos.0");
	
	/**
	 * Names with numeric suffixes are separate keys: "ASR.initPos.0", "ASR.initPos.0.9" and
	 * "ASR.initPos.1" each map to their own instance, and nothing parses the suffix.
	 */
	public static final ActionEvent INIT_POS = create("ASR.initPos.0.9");

	public static final ActionEvent INIT_POS_1 = create("ASR.initPos.1");

	public static final ActionEvent INIT_POS_2 = create("ASR.initPos.2");

	public static final ActionEvent INIT_POS_3 = create("ASR.initPos.3");

	public static final ActionEvent STOP_POS = create("ASR.stopPos");

	public static final ActionEvent CHECKER_LOGIN = create("ASR.checkerLogin");
	
	public static final ActionEvent VALIDATE_CHECKER_LOGIN = create("ASR.validateCheckerLogin");
	
	public static final ActionEvent CHECKER_LOGOUT = create("ASR.checkerLogout");
	
	public static final ActionEvent CASH_COUNT_COUNT = create("ASR.cashCountCount");

	public static final ActionEvent CASH_COUNT_AMOUNT = create("ASR.cashCountAmount");

	public static final ActionEvent CASH_COUNT_TOTAL = create("ASR.cashCountTotal");

	public static final ActionEvent CASH_AMOUNT_ENTRY = create("ASR.cashAmountEntry");

	public static final ActionEvent CASH_ITEM_CLEAR = create("ASR.cashItemClear");

	public static final ActionEvent CASH_COUNT_VALIDATE_TOTAL = create("ASR.cashCountValidateTotal");

	public static final ActionEvent TENDER_VALIDATED = create("ASR.tenderValidated");

	public static final ActionEvent TENDER_ADDED = create("ASR.tenderAdded");

	public static final ActionEvent NC_VALIDATE_ORIGINAL_TRX = create("ASR.ncValidateOriginalTrx");

	public static final ActionEvent NC_VALIDATE_ITEM_INVALID_QUANTITY = create("ASR.ncValidateItemInvalidQuantity");
	
	public static final ActionEvent TENDER_AUTHORIZATION_FAILED = create("ASR.tenderAuthorizationFailed");
	
	public static final ActionEvent TRX_CLEAR = create("ASR.trxClear");
	
	public static final ActionEvent TENDER_CLEAR = create("ASR.tenderClear");

	public static final ActionEvent IMPORT_TRX_START = create("ASR.importTrxStart");

	public static final ActionEvent IMPORT_TRX_VALIDATE_0 = create("ASR.importTrxValidate.0");

	public static final ActionEvent IMPORT_TRX_VALIDATE = create("ASR.importTrxValidate");
	
	public static final ActionEvent IMPORT_TRX_ITEMS_ADDED = create("ASR.importTrxItemsAdded");
	
	public static final ActionEvent RE_PRINT_VALIDATION_OPTIONS = create("ASR.rePrintValidationOptions");
	
	public static final ActionEvent VALIDATION_PRINTED = create("ASR.validationPrinted");
	
	public static final ActionEvent VALIDATE_RESUME_TRANSACTION = create("ASR.validateResumeTransaction");
	
	public static final ActionEvent BEGIN_RESUME_TRANSACTION = create("ASR.beginResumeTransaction");
	
	public static final ActionEvent END_RESUME_TRANSACTION = create("ASR.endResumeTransaction");
	
	public static final ActionEvent VALIDATE_SALE_LINKED_ITEM = create("ASR.validateSaleLinkedItem");

	public static final ActionEvent ERROR_CORRECT_LINKED_ITEM = create("ASR.errorCorrectLinkedItem");
	
	public static final ActionEvent PROCESS_DP = create("ASR.processDp");
	
	public static final ActionEvent BEFORE_TOTAL = create("ASR.beforeTotal");

	public static final ActionEvent REGISTER_DISCOUNT = create("ASR.registerDiscount");
	
	public static final ActionEvent BEGIN_TENDERS = create("ASR.beginTenders");
	
	public static final ActionEvent READ_RECORD_RESUME_TRANSACTION = create("ASR.readRecordResumeTransaction");

	public static final ActionEvent BEFORE_PRINT_SUBTOTAL = create("Asr.beforePrintSubTotal");

	/**
	 * Not every name shares the ASR or Asr prefix, but these strings are still plain keys in the
	 * same map. A name must therefore be unique across all prefixes, or create returns the
	 * existing instance instead of a new one.
	 */
	public static final ActionEvent ESS_AUTHORIZATION_RESPONSE = create("Ess.AuthorizationResponse");

	public static final ActionEvent PINPAD_STATUS = create("Pinpad.Status");

	public static final ActionEvent CID_VIDEO_END_OF_MEDIA_EVENT = create("CIDVideo.EndOfMediaEvent");

	public static final ActionEvent SEL_DLG_KEY_PRESSED_EVENT = create("SelDlg.keyPressed");

	public static final ActionEvent BILL_ACCEPTOR_STATUS_EVENT = create("BillAcceptor.status");

	public static final ActionEvent BILL_DISPENSER_STATUS_EVENT = create("BillDispenser.status");

	public static final ActionEvent SAVE_DP_REWARD = create("DP.reward");
	
	public static final ActionEvent IMPORT_TRX_ADD_ITEM = create("Asr.importTrxAddItem");
	
	public static final ActionEvent IMPORT_TRX_REFERENCED_ITEM = create("Asr.importTrxReferencedItem");
	
	public static final ActionEvent RETRY_ITEM_SEARCH = create("Asr.retryItemSearch");

	public static final ActionEvent RETRY_OPERATOR_SEARCH = create("Asr.retryOperatorSearch");
	
	public static final ActionEvent END_SUSPEND_PRINTING = create("Asr.endSuspendPrinting");

	public static final ActionEvent END_ABORT_PRINTING = create("Asr.endAbortPrinting");
	
	public static final ActionEvent VALIDATE_CASH_COUNT = create("Asr.validateCashCount");

	public static final ActionEvent VALIDATE_PRINTZ_REPORT = create("Asr.validatePrintZReport");
	
	public static final ActionEvent VALIDATE_SUPERVISOR_ON_SUSPEND_CANCEL = create("Asr.validateSupervisorOnSuspendCancel");
	
	public static final ActionEvent ASKING_SUPERVISOR_ON_EVENT = create("Asr.askingSupervisorOnEvent");
	
	public static final ActionEvent RE_PRINT_VALIDATION_FINISHED = create("Asr.rePrintValidationFinished");
	
	public static final ActionEvent VALIDATION_CONFIRMATION = create("Asr.validationConfirmation");
	
	public static final ActionEvent TENDER_FAILED = create("Asr.tenderFailed");
	
	public static final ActionEvent VALIDATE_REASON_CODE = create("ASR.validateReasonCode");
	
	public static final ActionEvent SEARCH_CUSTOMER = create("ASR.searchCustomer");
	
	public static final ActionEvent SEARCH_ITEM_CUSTOMER_CREATED = create("ASR.searchItemCustomerCreated");
	
	public static final ActionEvent VALIDATE_TRANSACTION_IN_RECOVERY = create("ASR.validateTransactionWhenRecovering");

	public static final ActionEvent SALE_ITEM_REGISTER = create("ASR.saleItemRegister");
	
	
	/**
	 * Returns the registered name, so valueOf(event.toString()) gives back the same instance for
	 * every event made through create.
	 */
	@Override
	public String toString()
	{
		return name;
	}
	
	/**
	 * Looks up a name without registering it, unlike create. An unknown or differently cased name
	 * yields null, so callers must check the result before using it.
	 */
	public static ActionEvent valueOf(String eventName)
	{
		// Uses the same two-step lookup as create, but a miss falls through to null instead of
		// adding an entry.
		if (events.containsKey(eventName))
		{
			return events.get(eventName);
		}
		
		return null;
	}
}
