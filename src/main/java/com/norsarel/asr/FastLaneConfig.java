/*
 * Holds process-wide settings for the lane link as static fields with built-in defaults, written
 * through setters and read through getters. Key codes arrive as strings and go through parseKey
 * (decimal, or hex after a 0x prefix) or parseKeys, which splits on the current keySplit. Most
 * single-key setters log a NumberFormatException and keep the previous value. List setters instead
 * replace the list with whatever tokens parsed before the first failure. Because parseKeys reads
 * keySplit each time it runs, setKeySplit must be called before any list-key setter for the new
 * separator to take effect. Many getters return the live collection, so a caller that changes it
 * changes what every other reader sees.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;

public class FastLaneConfig {

	/**
	 * Starts false and only changes through setEnabled.
	 */
	private static boolean enabled = false;
	private static String hostOut = "localhost";
	/**
	 * setPortOut parses a string, so a value that does not parse leaves this default of 5050 in
	 * place.
	 */
	private static int portOut = 5050;
	private static String hostIn = "localhost";
	private static int portIn = 5051;
	/**
	 * These single key codes keep their defaults until the matching setter parses a new value; any
	 * setter that catches the parse failure keeps the old code.
	 */
	private static int totalKey = 882;
	private static int upKey = 370;
	private static int downKey = 372;
	private static int errorCorrectKey = 45;
	private static int priceOverrideKey = 47;
	private static int quantityKey = 116;
	private static int escapeKey = 283;
	/**
	 * Starts with the four codes added by the static block below. setSignOffKeys swaps in a new
	 * list rather than editing this one, so references taken earlier keep the old contents.
	 */
	private static List<Integer> signOffKeys = new ArrayList<Integer>();
	static{
		// default sign-off keys
		signOffKeys.add(369);
		signOffKeys.add(48);
		signOffKeys.add(50);
		signOffKeys.add(266);
	}
	/**
	 * Boxed and null by default, so getShutdownKey returns null until setShutdownKey parses a
	 * value; callers must check for null before unboxing.
	 */
	private static Integer shutdownKey = null;
	private static int cancelKey = 136;
	/**
	 * Empty until setSuspendKeys replaces it with a parsed list.
	 */
	private static List<Integer> suspendKeys = new ArrayList<Integer>();
	/**
	 * Unlike suspendKeys, these two lists are null until their setters run.
	 */
	private static List<Integer> loanKeys;
	private static List<Integer> pickupKeys;
	/**
	 * Stays 0 until setNextDenomKey parses a value.
	 */
	private static int nextDenomKey;
	/**
	 * Public and null until setPriceOverrideKeys runs; code outside the class can also assign it
	 * directly without going through the setter.
	 */
	public static List<Integer> priceOverrideKeys;

	/**
	 * Maps a command name to its parsed key list. Commands never passed to setCommandKey come back
	 * as null from getCommandKey.
	 */
	private static Map<String, List<Integer>> commandKey = new HashMap<String, List<Integer>>();
	/**
	 * Keyed by age with the item group as the value, so a second setAgeRestriction call for the
	 * same age overwrites the earlier group.
	 */
	private static Map<Integer, Integer> ageRestriction = new HashMap<Integer, Integer>();

	private static String tableName = "POSMessages";
	private static String tableUrl = "file:///c:/scot/config/POSMessages.xml";
	private static String invalidUserPassError = "314";
	private static String amountToLittleError = "338";
	private static String tenderAmountTopCaption = "tenderAmountTopCaption";
	private static String tenderAmountDetailedInstruction = "tenderAmountDetailedInstruction";
	private static String moreOptionsMessage = "More options";
	/**
	 * Both messages are null unless set, so readers must allow for a missing value.
	 */
	private static String cannotEnterTenderModeError = null;
	private static String cannotFindItemInTransactionError = null;
	/**
	 * Boxed, so the setter can store null and the getter returns it unchanged; unboxing that
	 * result would throw.
	 */
	private static Boolean configUseItemVoidException = true;
	private static String cannotSellItemInvalidStateError = "cannotSellItemInvalidStateError";
	private static String moreOptionSoundFile = null;
	private static String disableVoidTransactionMessage = "No Permitido";
	private static String maxQuantityPriceError = "maxQuantityPriceError";
	private static String nothingToReprintError = "nothingToReprintError";
	/**
	 * Null until setTimeRestrictedItemErrorMessage runs.
	 */
	private static String timeRestrictedItemErrorMessage;
	private static String cashAmountEvent = "cashTender.cashTender";
	private static String afterIdentAmountEvent = "afterIdent.afterIdent";

	/**
	 * Starts with the two events added below; setTenderInitCancelEventSet clears them before
	 * adding the configured ones.
	 */
	private static Set<String> tenderInitCancelEventSet = new HashSet<String>();
	static{
		tenderInitCancelEventSet.add("afterSalesTl.afterSalesTl");
		tenderInitCancelEventSet.add("afterTender.afterTender");
	}
	/**
	 * Empty by default; setGuiEventIgnoreSet clears it and refills it from a ;-separated string.
	 */
	private static Set<String> guiEventIgnoreSet = new HashSet<String>();

	private static Set<String> customerModeErrors = new HashSet<String>();

	/**
	 * Together with the max below, this forms an inclusive range that isCashOfficePerson tests,
	 * 850 to 899 by default.
	 */
	private static int cashOfficePersonMinKey = 850;
	private static int cashOfficePersonMaxKey = 899;
	/**
	 * Null until setDonationRoundDenominations builds it from a comma-separated string.
	 */
	private static List<Integer> donationRoundDenominations;
	/**
	 * Grows with each setCashManagementAmountEvent call; nothing in this class removes entries.
	 */
	private static Set<String> cashManagementAmountEvent = new HashSet<String>();
	private static String cashManagementCountEvent = "onhandCount.onhandCount";

	private static String transactionExceptionDefaultError = "undefined";
	private static String tenderExceptionDefaultError = "undefined";

	private static String endOfDayAction = "RestartOnly";
	/**
	 * setDataNeededMaxButtons refuses values below 2, so this never drops under 2 through the
	 * setter.
	 */
	private static int dataNeededMaxButtons = 7;
	private static int shutdownTimeout = 5000;
	private static boolean includeRoundingInTotals = false;	
	private static boolean authentLevelbyEmployeeNum = false;

	
	private static boolean showMessageInSummaryInstruction = false;
	
	private static boolean showUPCItemDescription = false;
	
	private static boolean disabledVoidTransaction = false;
	
	
	private static int maxQuantity = 99;
	
	private static long maxPrice = 9999999L;
	
	/**
	 * Passed to String.split, so it is read as a regular expression: a separator such as "|" or
	 * "." would need escaping to split literally. Only parseKeys uses it; the event, error and
	 * denomination setters use fixed separators.
	 */
	private static String keySplit = ";";
	
	private static boolean disablePosInitiatedShutdown = false;
	

	/**
	 * Both defaults come from Collections.emptySet and Collections.emptyMap and are immutable, so
	 * adding to them throws UnsupportedOperationException until a setter stores a collection that
	 * can change.
	 */
	private static Set<String> doNotSendMessages = Collections.emptySet();
	private static Map<String, String> changeMessageMap = Collections.emptyMap();
	private static long startCouponCount = 1000;

	
	private static Boolean disableOperatorOnValidateUserId = false;
	private static String disableOperatorOnValidateUserIdMessage = "";

	/**
	 * These four lists are replaced by reference in their setters, so the stored list is the
	 * caller's own object.
	 */
	private static List<String> itemNotFoundMap = new ArrayList<String>();
	private static List<String> itemNotForSaleMap = new ArrayList<String>();
	private static List<String> itemRecalledMap = new ArrayList<String>();
	private static List<String> itemTimeRestrictedMap = new ArrayList<String>();

	private static boolean tenderAcceptedDescription = true;
	private static int delayChangePriceKey = 500;

	private static boolean sendPosStateUpperCase = false;
	
	private static int linesForCustomerSalesDescription = 0;

	
	private static boolean prettyPrinteBase64 = false;
	private static String configQrCodePath = "QrCode.png";
	private static String configQrCodeWindowsPath = "c:/QrCode.png";
	
	private static String configQrCodeAndTextParameters = "";
	
	private static int versionNumber = 2;

	private static boolean useSalePriceOnQuantityChange = false;
	
	private static boolean sendQuantityInWeigthItems = false;
	

	
	private static boolean configSkipDpMessages = true;
	private static boolean configDontSendTotalsAfterItemException = false;
	private static boolean configSendDpMessagesOnTotal = true;
	
	/**
	 * Values the setter below can choose from; the field is null until that setter runs.
	 */
	public enum KEY_ON_CONDITION { CLEAR, ENTER }
	
	private static KEY_ON_CONDITION configSkipDoMessageKeyOnCondition;

	public static boolean isEnabled() {
		return enabled;
	}

	static void setEnabled(boolean enabled) {
		FastLaneConfig.enabled = enabled;
	}

	static void setHostOut(String host) {
		hostOut = host;
	}

	static String getHostOut() {
		return hostOut;
	}

	/**
	 * Integer.parseInt does not trim, so " 5051" fails the same way "abc" does: the error is
	 * logged and portOut stays as it was.
	 */
	static void setPortOut(String port) {
		try {
			portOut = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			Log.stackTrace(Level.ERROR, FastLane.class, e);
		}
	}

	static int getPortOut() {
		return portOut;
	}

	static void setHostIn(String host) {
		hostIn = host;
	}

	static String getHostIn() {
		return hostIn;
	}

	/**
	 * Same parse-or-keep behaviour as setPortOut, applied to the inbound port.
	 */
	static void setPortIn(String port) {
		try {
			portIn = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			Log.stackTrace(Level.ERROR, FastLane.class, e);
		}
	}

	static int getPortIn() {
		return portIn;
	}

	/**
	 * Hex is chosen only by a leading 0x or 0X. For example "0x1A" becomes 26 and "882" stays 882.
	 * "0x" alone leaves an empty string and throws NumberFormatException, while a null key throws
	 * NullPointerException at startsWith.
	 */
	public static int parseKey(String key) throws NumberFormatException {
		if (key.startsWith("0x") || key.startsWith("0X")) {
			return Integer.parseInt(key.substring(2), 16);
		}
		return Integer.parseInt(key);
	}

	/**
	 * Uses the shared catch-and-log pattern: a bad string logs a stack trace and totalKey keeps
	 * its earlier value.
	 */
	static void setTotalKey(String totalKey) {
		try {
			FastLaneConfig.totalKey = parseKey(totalKey);
		} catch (NumberFormatException e) {
			Log.stackTrace(Level.ERROR, FastLane.class, e);
		}
	}

	public static int getTotalKey() {
		return totalKey;
	}

	public static int getUpKey() {
		return upKey;
	}

	static void setUpKey(String upKey) {
		try {
			FastLaneConfig.upKey = parseKey(upKey);
		} catch (NumberFormatException e) {
			Log.stackTrace(Level.ERROR, FastLane.class, e);
		}
	}

	public static int getDownKey() {
		return downKey;
	}

	static void setDownKey(String downKey) {
		try {
			FastLaneConfig.downKey = parseKey(downKey);
		} catch (NumberFormatException e) {
			Log.stackTrace(Level.ERROR, FastLane.class, e);
		}
	}

	public static int getErrorCorrectKey() {
		return errorCorrectKey;
	}

	static void setErrorCorrectKey(String errorCorrectKey) {
		try {
			FastLaneConfig.errorCorrectKey = parseKey(errorCorrectKey);
		} catch (NumberFormatException e) {
			Log.stackTrace(Level.ERROR, FastLane.class, e);
		}
	}

	public static int getEscapeKey() {
		return escapeKey;
	}

	static void setEscapeKey(String escapeKey) {
		try {
			FastLaneConfig.escapeKey = parseKey(escapeKey);
		} catch (NumberFormatException e) {
			Log.stackTrace(Level.ERROR, FastLane.class, e);
		}
	}

	public static List<Integer> getSignOffKeys() {
		return signOffKeys;
	}

	/**
	 * Stops at the first bad token but keeps the tokens already parsed. With ";" as the separator,
	 * "369;48;50" gives [369, 48, 50] and "369;x;50" gives [369]. "1;;2" gives [1], because the
	 * empty token fails. A trailing separator is harmless, since split drops trailing empty
	 * strings. A null argument is caught as a RuntimeException, so the result is an empty list.
	 */
	public static List<Integer> parseKeys(String keys) {
		ArrayList<Integer> parsedKeys = new ArrayList<Integer>();

		try {
			String[] split = keys.split(keySplit);

			for (String key : split) {
				parsedKeys.add(parseKey(key));
			}
		} catch (RuntimeException e) {
			Log.stackTrace(Level.ERROR, FastLaneConfig.class, e);
		}
		return parsedKeys;
	}

	/**
	 * Replaces the whole list with the parsed result, so bad input can leave fewer sign-off keys,
	 * or none, instead of the defaults.
	 */
	static void setSignOffKeys(String itemVoidKeys) {
		signOffKeys = parseKeys(itemVoidKeys);
	}

	public static Integer getShutdownKey() {
		return shutdownKey;
	}

	/**
	 * A parsed value is autoboxed into the field; a bad string logs the error and leaves the field
	 * null if it was never set.
	 */
	static void setShutdownKey(String shutdownKey) {
		try {
			FastLaneConfig.shutdownKey = parseKey(shutdownKey);
		} catch (NumberFormatException e) {
			Log.stackTrace(Level.ERROR, FastLane.class, e);
		}
	}

	public static List<Integer> getSuspendKeys() {
		return suspendKeys;
	}

	/**
	 * Public, unlike most key setters; the parse rules of parseKeys apply.
	 */
	public static void setSuspendKeys(String suspendKeys) {
		FastLaneConfig.suspendKeys = parseKeys(suspendKeys);
	}

	static String getTableName() {
		return tableName;
	}

	static void setTableName(String tableName) {
		FastLaneConfig.tableName = tableName;
	}

	static String getTableUrl() {
		return tableUrl;
	}

	static void setTableUrl(String tableUrl) {
		FastLaneConfig.tableUrl = tableUrl;
	}

	static String getInvalidUserPassError() {
		return invalidUserPassError;
	}

	static void setInvalidUserPassError(String invalidUserPassError) {
		FastLaneConfig.invalidUserPassError = invalidUserPassError;
	}

	public static int getCancelKey() {
		return cancelKey;
	}

	static void setCancelKey(String cancelKey) {
		try {
			FastLaneConfig.cancelKey = parseKey(cancelKey);
		} catch (NumberFormatException e) {
			Log.stackTrace(Level.ERROR, FastLane.class, e);
		}
	}

	/**
	 * parseKeys already catches its own parse errors, so a bad token produces a shorter list
	 * stored under the command rather than an exception. Calling this again with the same command
	 * replaces its earlier list.
	 */
	public static void setCommandKey(String command, String keys) {
		try {
			commandKey.put(command, parseKeys(keys));
		} catch (NumberFormatException e) {
			Log.stackTrace(Level.ERROR, FastLane.class, e);
		}
	}

	/**
	 * Returns the stored list itself, or null when the command was never configured.
	 */
	public static List<Integer> getCommandKey(String command) {
		return commandKey.get(command);
	}

	public static String getAmountToLittleError() {
		return amountToLittleError;
	}

	public static void setAmountToLittleError(String amountToLittleError) {
		FastLaneConfig.amountToLittleError = amountToLittleError;
	}

	public static String getTenderAmountTopCaption() {
		return tenderAmountTopCaption;
	}

	public static void setTenderAmountTopCaption(String tenderAmountTopCaption) {
		FastLaneConfig.tenderAmountTopCaption = tenderAmountTopCaption;
	}

	public static String getTenderAmountDetailedInstruction() {
		return tenderAmountDetailedInstruction;
	}

	public static void setTenderAmountDetailedInstruction(String tenderAmountDetailedInstruction) {
		FastLaneConfig.tenderAmountDetailedInstruction = tenderAmountDetailedInstruction;
	}

	public static String getMoreOptionsMessage() {
		return moreOptionsMessage;
	}

	public static void setMoreOptionsMessage(String moreOptionsMessage) {
		FastLaneConfig.moreOptionsMessage = moreOptionsMessage;
	}

	public static String getCannotEnterTenderModeError() {
		return cannotEnterTenderModeError;
	}

	public static void setCannotEnterTenderModeError(String cannotEnterTenderModeError) {
		FastLaneConfig.cannotEnterTenderModeError = cannotEnterTenderModeError;
	}

	public static String getCannotFindItemInTransactionError() {
		return cannotFindItemInTransactionError;
	}

	public static void setCannotFindItemInTransactionError(String cannotFindItemInTransactionError) {
		FastLaneConfig.cannotFindItemInTransactionError = cannotFindItemInTransactionError;
	}

	public static String getCannotSellItemInvalidStateError() {
		return cannotSellItemInvalidStateError;
	}

	public static void setCannotSellItemInvalidStateError(String cannotSellItemInvalidStateError) {
		FastLaneConfig.cannotSellItemInvalidStateError = cannotSellItemInvalidStateError;
	}

	static String getTimeRestrictedItemErrorMessage() {
		return timeRestrictedItemErrorMessage;
	}

	static void setTimeRestrictedItemErrorMessage(String timeRestrictedItemErrorMessage) {
		FastLaneConfig.timeRestrictedItemErrorMessage = timeRestrictedItemErrorMessage;
	}

	public static String getCashAmountEvent() {
		return cashAmountEvent;
	}

	public static void setCashAmountEvent(String cashAmountEvent) {
		FastLaneConfig.cashAmountEvent = cashAmountEvent;
	}

	/**
	 * The live set is returned, so changes made by a caller are seen by every later reader.
	 */
	public static Set<String> getTenderInitCancelEventSet() {
		return tenderInitCancelEventSet;
	}

	/**
	 * Always splits on a literal ";" and ignores keySplit. The set is cleared first, so a null
	 * argument throws NullPointerException from split and leaves the set empty. Duplicate events
	 * collapse into one entry.
	 */
	public static void setTenderInitCancelEventSet(String tenderInitCancelEvent) {
		FastLaneConfig.tenderInitCancelEventSet.clear();
		for(String event:tenderInitCancelEvent.split(";")){
			FastLaneConfig.tenderInitCancelEventSet.add(event);			
		}
	}

	
	public static Set<String>  getGuiEventIgnoreSet(){
		return guiEventIgnoreSet;
	}

	/**
	 * Same clear-then-refill behaviour as setTenderInitCancelEventSet. The previous ignore list is
	 * gone as soon as the call starts.
	 */
	public static void setGuiEventIgnoreSet(String guiEventIgnoreListConfig) {
		FastLaneConfig.guiEventIgnoreSet.clear();
		for(String presId:guiEventIgnoreListConfig.split(";")){
			FastLaneConfig.guiEventIgnoreSet.add(presId);			
		}
	}

	public static Set<String> getCustomerModeErrors() {
		return customerModeErrors;
	}

	/**
	 * Clears the previous codes, then adds each ;-separated code. For example "338;314" leaves
	 * exactly {"338", "314"}.
	 */
	public static void setCustomerModeErrors(String customerModeErrorsConfig) {
		FastLaneConfig.customerModeErrors.clear();
		for(String errCode:customerModeErrorsConfig.split(";")){
			FastLaneConfig.customerModeErrors.add(errCode);			
		}
	}

	public static void setCashOfficePersonMinKey(int cashOfficePersonMinKey) {
		FastLaneConfig.cashOfficePersonMinKey = cashOfficePersonMinKey;
	}

	public static void setCashOfficePersonMaxKey(int cashOfficePersonMaxKey) {
		FastLaneConfig.cashOfficePersonMaxKey = cashOfficePersonMaxKey;

	}

	/**
	 * Both bounds are inclusive: with the defaults, 850 and 899 return true and 849 and 900 return
	 * false. If the minimum is set above the maximum, every value returns false.
	 */
	public static boolean isCashOfficePerson(int i) {
		return cashOfficePersonMinKey <= i && i <= cashOfficePersonMaxKey;
	}

	public static List<Integer> getLoanKeys() {
		return loanKeys;
	}

	/**
	 * Replaces the null default with a parsed list; with bad input this can be a partial or empty
	 * list.
	 */
	public static void setLoanKeys(String loanKeys) {
		FastLaneConfig.loanKeys = parseKeys(loanKeys);
	}

	public static List<Integer> getPickupKeys() {
		return pickupKeys;
	}

	public static void setPickupKeys(String pickupKeys) {
		FastLaneConfig.pickupKeys = parseKeys(pickupKeys);
	}

	public static List<Integer> getDonationRoundDenominations() {
		return donationRoundDenominations;
	}

	/**
	 * The new list is stored before parsing, and Integer.valueOf failures are not caught. So "5,x"
	 * leaves the field holding [5] while the NumberFormatException reaches the caller, and spaces
	 * such as "5, 10" fail as well.
	 */
	public static void setDonationRoundDenominations(String donationRoundDenominations) {
		FastLaneConfig.donationRoundDenominations = new ArrayList<Integer>();
		for(String token:donationRoundDenominations.split(",")){
			FastLaneConfig.donationRoundDenominations.add(Integer.valueOf(token));			
		}
	}

	public static Set<String> getCashManagementAmountEvent() {
		return cashManagementAmountEvent;
	}

	/**
	 * Adds to the set instead of replacing it, so each call contributes one more event and
	 * repeated values are stored once.
	 */
	public static void setCashManagementAmountEvent(String cashManagementAmountEvent) {
		FastLaneConfig.cashManagementAmountEvent.add(cashManagementAmountEvent);
	}

	public static String getCashManagementCountEvent() {
		return cashManagementCountEvent;
	}

	public static void setCashManagementCountEvent(String cashManagementCountEvent) {
		FastLaneConfig.cashManagementCountEvent = cashManagementCountEvent;
	}

	public static int getNextDenomKey() {
		return nextDenomKey;
	}

	/**
	 * Uses the catch-and-log pattern, so a bad value leaves nextDenomKey at 0 when it was never
	 * set.
	 */
	public static void setNextDenomKey(String nextDenomKey) {
		try {
			FastLaneConfig.nextDenomKey = parseKey(nextDenomKey);
		} catch (NumberFormatException e) {
			Log.stackTrace(Level.ERROR, FastLane.class, e);
		}
	}
	
	public static void setTransactionExceptionDefaultError(String transactionException) {
		transactionExceptionDefaultError = transactionException;
	}

	public static String getTransactionExceptionDefaultError() {
		return transactionExceptionDefaultError;
	}
	
	public static void setTenderExceptionDefaultError(String tenderException) {
		tenderExceptionDefaultError = tenderException;
	}

	public static String getTenderExceptionDefaultError() {
		return tenderExceptionDefaultError;
	}
	
	public static void setEndOfDayAction(String endOfDayAction) {
		FastLaneConfig.endOfDayAction = endOfDayAction;
	}

	public static String getEndOfDayAction() {
		return endOfDayAction;
	}

	public static void setAfterIdentAmountEvent(String afterIdentAmountEvent) {
		FastLaneConfig.afterIdentAmountEvent = afterIdentAmountEvent;
	}

	public static String getAfterIdentAmountEvent() {
		return afterIdentAmountEvent;
	}

	/**
	 * Logs an error and returns for any value below 2. For example, 1 leaves the previous value (7
	 * by default) in place.
	 */
	public static void setDataNeededMaxButtons(int dataNeededMaxButtons) {
		if(dataNeededMaxButtons < 2){
			Log.group(FastLaneConfig.class).error("dataNeededMaxButtons must be equal or greater than 2");
			return;
		}
		FastLaneConfig.dataNeededMaxButtons = dataNeededMaxButtons;
	}

	public static int getDataNeededMaxButtons() {
		return dataNeededMaxButtons;
	}

	public static int getShutdownTimeout() {
		return shutdownTimeout;
	}

	public static void setShutdownTimeout(int shutdownTimeout) {
		FastLaneConfig.shutdownTimeout = shutdownTimeout;
	}
	
	public static boolean getIncludeRoundingInTotals() {
		return includeRoundingInTotals;
	}
	
	public static void setIncludeRoundingInTotals(boolean rndInTotals) {
		includeRoundingInTotals = rndInTotals;
	}	
	
	public static boolean getAuthentLevelbyEmployeeNum()
	{
		return authentLevelbyEmployeeNum;
	}
	
	public static void setAuthentLevelbyEmployeeNum(boolean authLvl)
	{
		authentLevelbyEmployeeNum = authLvl;
	}

	


	public static boolean getShowMessageInSummaryInstruction() {
		return showMessageInSummaryInstruction;
	}

	public static void setShowMessageInSummaryInstruction(boolean value) {
		FastLaneConfig.showMessageInSummaryInstruction = value;
	}

	

	public static String getMoreOptionSoundFile() {
		return moreOptionSoundFile;
	}

	public static void setMoreOptionSoundFile(String moreOptionSoundFile) {
		FastLaneConfig.moreOptionSoundFile = moreOptionSoundFile;
	}

	/**
	 * Unlike the package-level key setters, this one does not catch the parse error: a
	 * NumberFormatException reaches the caller and priceOverrideKey keeps its old value.
	 */
	public static void setPriceOverrideKey(String key) {
		priceOverrideKey = parseKey(key);
	}
	
	public static int getPriceOverrideKey() {
		return priceOverrideKey;
	}

	public static List<Integer> getPriceOverrideKeys() {
		return priceOverrideKeys;
	}
	
	/**
	 * Goes through parseKeys, so bad tokens shorten the list instead of throwing, unlike
	 * setPriceOverrideKey.
	 */
	public static void setPriceOverrideKeys(String key) {
		priceOverrideKeys = parseKeys(key);
	}
	
	/**
	 * Also lets NumberFormatException reach the caller, leaving quantityKey unchanged.
	 */
	public static void setQuantityKey(String key) {
		quantityKey = parseKey(key);
	}
	
	public static int getQuantityKey() {
		return quantityKey;
	}
	

	/**
	 * Both strings are converted with Integer.valueOf without a catch, so bad input throws and the
	 * map stays unchanged. setAgeRestriction("18", "5") stores 18 -> 5.
	 */
	public static void setAgeRestriction(String age, String itemGroup) {
		ageRestriction.put(Integer.valueOf(age), Integer.valueOf(itemGroup));		
	}

	/**
	 * Returns the live map, so callers can add or remove restrictions directly.
	 */
	public static Map<Integer, Integer> getAgeRestriction() {
		return ageRestriction;
	}
	
	/**
	 * Stores the caller's list by reference; later changes the caller makes to it show up here.
	 */
	public static void setItemNotFoundMap(List<String> itemNotFoundMap) {
		FastLaneConfig.itemNotFoundMap = itemNotFoundMap;
	}

	public static void setItemNotForSaleMap(List<String> itemNotForSaleMap) {
		FastLaneConfig.itemNotForSaleMap = itemNotForSaleMap;
	}

	public static void setItemRecalledMap(List<String> itemRecalledMap) {
		FastLaneConfig.itemRecalledMap = itemRecalledMap;
	}

	public static void setItemTimeRestrictedMap(List<String> itemTimeRestrictedMap) {
		FastLaneConfig.itemTimeRestrictedMap = itemTimeRestrictedMap;
	}

	
	public static List<String> getItemNotFoundMap() {
		return itemNotFoundMap;
	}

	public static List<String> getItemNotForSaleMap() {
		return itemNotForSaleMap;
	}

	public static List<String> getItemRecalledMap() {
		return itemRecalledMap;
	}

	public static List<String> getItemTimeRestrictedMap() {
		return itemTimeRestrictedMap;
	}

	public static boolean isShowUPCItemDescription() {
		return showUPCItemDescription;
	}

	public static void setShowUPCItemDescription(boolean showUPCItemDescription) {
		FastLaneConfig.showUPCItemDescription = showUPCItemDescription;
	}

	public static boolean isDisabledVoidTransaction() {
		return disabledVoidTransaction;
	}

	public static void setDisabledVoidTransaction(boolean disabledVoidTransaction) {
		FastLaneConfig.disabledVoidTransaction = disabledVoidTransaction;
	}

	public static String getDisableVoidTransactionMessage() {
		return disableVoidTransactionMessage;
	}

	public static void setDisableVoidTransactionMessage(String disableVoidTransactionMessage) {
		FastLaneConfig.disableVoidTransactionMessage = disableVoidTransactionMessage;
	}

	public static int getMaxQuantity() {
		return maxQuantity;
	}

	public static void setMaxQuantity(int maxQuantity) {
		FastLaneConfig.maxQuantity = maxQuantity;
	}

	public static long getMaxPrice() {
		return maxPrice;
	}

	public static void setMaxPrice(long maxPrice) {
		FastLaneConfig.maxPrice = maxPrice;
	}

	public static String getMaxQuantityPriceError() {
		return maxQuantityPriceError;
	}

	public static void setMaxQuantityPriceError(String maxQuantityPriceError) {
		FastLaneConfig.maxQuantityPriceError = maxQuantityPriceError;
	}
	
	public static String getNothingToReprintError() {
		return nothingToReprintError;
	}

	public static void setNothingToReprintError(String nothingToReprintError) {
		FastLaneConfig.nothingToReprintError = nothingToReprintError;
	}

	/**
	 * Affects only later parseKeys calls; lists parsed earlier keep whatever split they were
	 * given.
	 */
	public static void setKeySplit(String keySplit) {
		FastLaneConfig.keySplit = keySplit;		
	}

	public static String getKeySplit() {
		return keySplit;		
	}

	public static void setDisablePosInitiatedShutdown(boolean disablePosInitiatedShutdown) {
		FastLaneConfig.disablePosInitiatedShutdown = disablePosInitiatedShutdown;		
	}
	
	public static boolean isDisablePosInitiatedShutdown() {
		return disablePosInitiatedShutdown;
	}

	public static Set<String> getDoNotSendMessages() {
		return doNotSendMessages;
	}

	/**
	 * Stores the given set by reference, replacing the immutable empty default.
	 */
	public static void setDoNotSendMessages(Set<String> doNotSendMessages) {
		FastLaneConfig.doNotSendMessages = doNotSendMessages;
	}

	public static Map<String, String> getChangeMessageMap() {
		return changeMessageMap;
	}

	/**
	 * Also stored by reference; a null argument makes getChangeMessageMap return null.
	 */
	public static void setChangeMessageMap(Map<String, String> changeMessageMap) {
		FastLaneConfig.changeMessageMap = changeMessageMap;
	}

	public static long getStartCouponCount() {
		return startCouponCount;
	}

	public static void setStartCouponCount(long startCouponCount) {
		FastLaneConfig.startCouponCount = startCouponCount;
	}

	public static boolean isTenderAcceptedDescription() {
		return tenderAcceptedDescription;
	}

	public static void setTenderAcceptedDescription(boolean tenderAcceptedDescription) {
		FastLaneConfig.tenderAcceptedDescription = tenderAcceptedDescription;
	}	
	public static int getDelayChangePriceKey() {
		return delayChangePriceKey;
	}

	public static void setDelayChangePriceKey(int delayChangePriceKey) {
		FastLaneConfig.delayChangePriceKey = delayChangePriceKey;
	}

	
	public static boolean isSendPosStateUpperCase() {
		return sendPosStateUpperCase;
	}

	public static void setSendPosStateUpperCase(boolean sendPosStateUpperCase) {
		FastLaneConfig.sendPosStateUpperCase = sendPosStateUpperCase;
	}

	public static int getVersionNumber() {
		return versionNumber;
	}

	public static void setVersionNumber(int versionNumber) {
		FastLaneConfig.versionNumber = versionNumber;
	}

	public static int getLinesForCustomerSalesDescription() {
		return linesForCustomerSalesDescription;
	}

	public static void setLinesForCustomerSalesDescription(int linesForCustomerSalesDescription) {
		FastLaneConfig.linesForCustomerSalesDescription = linesForCustomerSalesDescription;
	}

	public static boolean isPrettyPrinteBase64() {
		return prettyPrinteBase64;
	}

	public static void setPrettyPrinteBase64(boolean prettyPrinteBase64) {
		FastLaneConfig.prettyPrinteBase64 = prettyPrinteBase64;
	}

	public static String getConfigQrCodePath() {
		return configQrCodePath;
	}

	public static void setConfigQrCodePath(String configQrCodePath) {
		FastLaneConfig.configQrCodePath = configQrCodePath;
	}

	public static boolean isSendQuantityInWeigthItems() {
		return sendQuantityInWeigthItems;
	}

	public static void setSendQuantityInWeigthItems(boolean sendQuantityInWeigthItems) {
		FastLaneConfig.sendQuantityInWeigthItems = sendQuantityInWeigthItems;
	}
	
	public static String getConfigQrCodeWindowsPath() {
		return configQrCodeWindowsPath;
	}

	public static void setConfigQrCodeWindowsPath(String configQrCodeWindowsPath) {
		FastLaneConfig.configQrCodeWindowsPath = configQrCodeWindowsPath;
	}

	public static String getConfigQrCodeAndTextParameters() {
		return configQrCodeAndTextParameters;
	}

	public static void setConfigQrCodeAndTextParameters(String configQrCodeAndTextParameters) {
		FastLaneConfig.configQrCodeAndTextParameters = configQrCodeAndTextParameters;
	}

	public static boolean isUseSalePriceOnQuantityChange() {
		return useSalePriceOnQuantityChange;
	}

	public static void setUseSalePriceOnQuantityChange(boolean useSalePriceOnQuantityChange) {
		FastLaneConfig.useSalePriceOnQuantityChange = useSalePriceOnQuantityChange;
	}
	
	public static boolean isConfigSkipDpMessages() {
		return configSkipDpMessages;
	}

	public static void setConfigSkipDpMessages(boolean configSkipDpMessages) {
		FastLaneConfig.configSkipDpMessages = configSkipDpMessages;
	}

	public static KEY_ON_CONDITION getConfigSkipDoMessageKeyOnCondition() {
		return configSkipDoMessageKeyOnCondition;
	}

	/**
	 * Accepts null, which restores the unset state that getConfigSkipDoMessageKeyOnCondition
	 * returns by default.
	 */
	public static void setConfigSkipDoMessageKeyOnCondition(KEY_ON_CONDITION configSkipDoMessageKeyOnCondition) {
		FastLaneConfig.configSkipDoMessageKeyOnCondition = configSkipDoMessageKeyOnCondition;
	}	

	/**
	 * Returns a boxed Boolean that the setter may have set to null.
	 */
	public static Boolean isDisabledOperatorOnValidateUserId() {
		return disableOperatorOnValidateUserId;
	}

	/**
	 * Stores the given value, null included, with no check.
	 */
	public static void setDisableOperatorOnValidateUserId(
			Boolean disableNormalAttendant) {
		FastLaneConfig.disableOperatorOnValidateUserId = disableNormalAttendant;
	}
	
	public static String getDisableOperatorOnValidateUserIdMessage() {
		return disableOperatorOnValidateUserIdMessage;
	}

	public static void setDisableOperatorOnValidateUserIdMessage(
			String disableOperatorOnValidateUserIdMessage) {
		FastLaneConfig.disableOperatorOnValidateUserIdMessage = disableOperatorOnValidateUserIdMessage;
	}

	public static void setDontSendTotalsAfterItemException(boolean configDontSendTotalsAfterItemException){
		FastLaneConfig.configDontSendTotalsAfterItemException = configDontSendTotalsAfterItemException;
	}
	
	public static boolean isDontSendTotalsAfterItemException(){
		return configDontSendTotalsAfterItemException;
	}

	public static boolean isConfigSendDpMessagesOnTotals() {
		return configSendDpMessagesOnTotal;
	}

	public static void setConfigSendDpMessagesOnTotals(
			boolean configSendDpMessagesOnTotal) {
		FastLaneConfig.configSendDpMessagesOnTotal = configSendDpMessagesOnTotal;
	}

	public static Boolean getConfigUseItemVoidException() {
		return configUseItemVoidException;
	}

	/**
	 * Null is accepted and later returned unchanged by getConfigUseItemVoidException.
	 */
	public static void setConfigUseItemVoidException(
			Boolean configUseItemVoidException) {
		FastLaneConfig.configUseItemVoidException = configUseItemVoidException;
	}	

}
