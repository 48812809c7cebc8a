/*
 * Immutable result value wrapping an int code: 0 means success, positive codes are failures, and
 * negative codes such as -1 are errors that isFailed does not count. Instances come only from the
 * static factories, because the public no-arg constructor always throws. The named factories fix
 * the codes -1, 0 through 80, 88, 200, 201, 9999 and C_AUTO_CLUSTER_EOD, while create and
 * sendClearAfterError accept any code. Each instance records the call stack at creation, readable
 * through get and getSize. Three flags (message already shown, send clear key, control flag)
 * travel with the code, but equals and hashCode compare the code alone.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import javax.naming.OperationNotSupportedException;

public class ErrorCode extends Mnemo {

    public static final int M_DEPOSIT_RECEPTION = 214;
    public static final int M_ADD_CUSTOMER = 215;

	/**
	 * Code used by autoClusterEod; being above zero, it counts as failed.
	 */
	public final static  int C_AUTO_CLUSTER_EOD = 52640;
	/**
	 * Negative, so an ErrorCode holding it would report isAnyError true and isFailed false.
	 */
	public final static int C_DONT_GENERATE_ERROR = -2;
    private final int  code;
    /**
     * Frames captured when the instance was built; the topmost entries are the constructor and
     * factory frames, so code looking for the originating caller must skip past them.
     */
    private final StackTraceElement[] stackTrace;
    private final boolean hasShownErrorMessage;
    private final boolean sendClearKey;
    private final boolean controlFlag;
    /**
     * Always throws, so instances can only be obtained through the static factories in this class.
     */
    public ErrorCode() throws OperationNotSupportedException{
    	throw new OperationNotSupportedException();
    }


    /**
     * Shorthand used by the named factories; all three flags start false.
     */
    private ErrorCode(int code){
    	this(code, false, false, false);
    }

    /**
     * Builds an Exception only to read the current call stack, so the trace reflects whoever asked
     * for this code.
     */
    private ErrorCode(int code, boolean hasShownErrorMessage, boolean sendClearKey, boolean controlFlag){
    	Exception e = new Exception();
    	e.fillInStackTrace();
        stackTrace = e.getStackTrace();
    	this.code = code;
        this.sendClearKey = sendClearKey;
        this.hasShownErrorMessage = hasShownErrorMessage;
        this.controlFlag = controlFlag;
    }

    /**
     * Factory for arbitrary codes with all flags false; unlike the named factories it places no
     * limit on the value.
     */
    static ErrorCode create(int code) {
        return new ErrorCode(code, false, false, false);
    }

    static ErrorCode create(int code, boolean hashShownErrorMessage, boolean sendClearKey, boolean controlFlag) {
        return new ErrorCode(code, hashShownErrorMessage, sendClearKey, controlFlag);
    }

    @SuppressWarnings("WeakerAccess")
    public static ErrorCode autoClusterEod() {
		return new ErrorCode(C_AUTO_CLUSTER_EOD);
	}

    /**
     * Creates an ErrorCode instance carrying the given control flag,
     * using the code of invalidData() (8 - Invalid Data)
     * @param controlFlag boolean value
     * @return ErrorCode instance
     */
    public static ErrorCode createControlFlag(boolean controlFlag) {
        // Example: createControlFlag(true) yields code 8 with controlFlag true, and it equals
        // invalidData() because equals ignores flags.
        return create(invalidData().getCode(), false, false, controlFlag);
    }


    /**
     * Returns an ErrorCode with the same code and the sendClearKey flag set
     * @param original error code for which this flag is generated
     * @return new error code with sendClearKey flag set true
     */
    public static ErrorCode sendClearAfterError(ErrorCode original) {
        Log.group(ErrorCode.class).info("Send Clear After: " + original.code);
        // Only the code is copied: hasShownErrorMessage and controlFlag of original are reset to
        // false, and a fresh stack trace is captured here rather than reused.
        return new ErrorCode(original.getCode(), false, true, false);
    }

    /**
     * Int variant with the same result; it logs the raw code.
     */
    public static ErrorCode sendClearAfterError(int original) {
        Log.group(ErrorCode.class).info("Send Clear After: " + original);
        return new ErrorCode(original, false, true, false);
    }

    public static ErrorCode error() {
		return new ErrorCode(-1);
	}


	/**
	 * Same code -1 as error(), so the two results cannot be told apart by equals, getCode or any
	 * flag.
	 */
	public static ErrorCode noEventPropagationError() {
		return new ErrorCode(-1);
	}


	public boolean isOk() {
		return code == 0; 
	}

    public boolean isSendClearKey() {
        return sendClearKey;
    }

	public boolean isAnyError() {

		return code != 0;
	}

	/**
	 * Stricter than isAnyError: -1 from error() is an error but not a failure, while 8 or 9999
	 * count as both.
	 */
	public boolean isFailed() {
		return code > 0;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Index 0 is the newest frame, the ErrorCode constructor; an index outside 0..getSize()-1
	 * throws ArrayIndexOutOfBoundsException.
	 */
	StackTraceElement get(int index) {
		return stackTrace[index];
	}

	int getSize() {
		return stackTrace.length;
	}

	@Override
    public int hashCode() {
		// Depends only on code, to stay consistent with equals; for code 8 the result is 31*1+8 =
		// 39.
		final int prime = 31;
		int result = 1;
		result = prime * result + code;
		return result;
	}

	@Override
    public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requiring the exact class means a subclass instance never equals an ErrorCode with the
		// same code.
		if (getClass() != obj.getClass())
			return false;
		ErrorCode other = (ErrorCode) obj;
		// Flags and stack trace take no part in equality, so sendClearAfterError(x) equals x.
		if (code != other.code)
			return false;
		return true;
	}


	@Override
    public String toString() {
        // Shows only the code, e.g. "[8]" for invalidData(); flags are not rendered.
        return "["+code+"]";
	}

	public String getErrorString() {
		// Text lookup is delegated to Mnemo.getInfo with the raw code.
		return Mnemo.getInfo(code);
	}

	public static ErrorCode ok(){
		// Only code 0 makes isOk true and isAnyError false.
		return new ErrorCode(0);
	}

	public static ErrorCode keylockPosition(){
		return new ErrorCode(1);
	}

	public static ErrorCode tooManyDigits(){
		return new ErrorCode(2);
	}

	public static ErrorCode tooFewDigits(){
		return new ErrorCode(3);
	}

	public static ErrorCode decimalPlaces(){
		return new ErrorCode(4);
	}

	public static ErrorCode inputError(){
		return new ErrorCode(5);
	}

	public static ErrorCode powerRecovery(){
		return new ErrorCode(6);
	}

	public static ErrorCode unavailable(){
		return new ErrorCode(7);
	}

	public static ErrorCode invalidData(){
		return new ErrorCode(8);
	}

	public static ErrorCode readError(){
		return new ErrorCode(9);
	}

	public static ErrorCode closeDrawer(){
		return new ErrorCode(10);
	}

	public static ErrorCode askJournal(){
		return new ErrorCode(11);
	}

	public static ErrorCode askReceipt(){
		return new ErrorCode(12);
	}

	public static ErrorCode slip(){
		return new ErrorCode(13);
	}

	public static ErrorCode cmosError(){
		return new ErrorCode(14);
	}

	public static ErrorCode accessError(){
		return new ErrorCode(15);
	}

	public static ErrorCode lanOffLine(){
		return new ErrorCode(16);
	}

	public static ErrorCode printerProblem(){
		return new ErrorCode(17);
	}

	public static ErrorCode insertSlip(){
		return new ErrorCode(18);
	}

	public static ErrorCode removeSlip(){
		return new ErrorCode(19);
	}

	public static ErrorCode training(){
		return new ErrorCode(20);
	}

	public static ErrorCode reentries(){
		return new ErrorCode(21);
	}

	public static ErrorCode secondCopy(){
		return new ErrorCode(22);
	}

	public static ErrorCode cancelled(){
		return new ErrorCode(23);
	}

	public static ErrorCode settled(){
		return new ErrorCode(24);
	}

	public static ErrorCode noSale(){
		return new ErrorCode(25);
	}

	public static ErrorCode lanTransferInProgress(){
		return new ErrorCode(26);
	}

	public static ErrorCode itemNotOnFile(){
		return new ErrorCode(27);
	}

	public static ErrorCode deparmentInvalid(){
		return new ErrorCode(28);
	}

	public static ErrorCode linkItemIncorrect(){
		return new ErrorCode(29);
	}

	public static ErrorCode visualVerify(){
		return new ErrorCode(30);
	}

	public static ErrorCode invalidCard(){
		return new ErrorCode(31);
	}

	public static ErrorCode eftActive(){
		return new ErrorCode(32);
	}

	public static ErrorCode scaleActive(){
		return new ErrorCode(33);
	}

	public static ErrorCode storageOverflow(){
		return new ErrorCode(34);
	}

	public static ErrorCode mixmatchError(){
		return new ErrorCode(35);
	}

	public static ErrorCode salespersonId(){
		return new ErrorCode(36);
	}

	public static ErrorCode activeTerminal(){
		return new ErrorCode(37);
	}

	public static ErrorCode authorization(){
		return new ErrorCode(38);
	}

	public static ErrorCode selfExclusion(){
		return new ErrorCode(39);
	}

	public static ErrorCode confirmation(){
		return new ErrorCode(40);
	}

	public static ErrorCode coinDispenser(){
		return new ErrorCode(41);
	}

	public static ErrorCode operatorAttention(){
		return new ErrorCode(42);
	}

	public static ErrorCode quantityRequired(){
		return new ErrorCode(43);
	}

	public static ErrorCode loyaltyCard(){
		return new ErrorCode(44);
	}

	public static ErrorCode promotionFailed(){
		return new ErrorCode(45);
	}

	public static ErrorCode outOfRange(){
		return new ErrorCode(46);
	}

	public static ErrorCode outOfDate(){
		return new ErrorCode(47);
	}

	public static ErrorCode enterNewPassword(){
		return new ErrorCode(48);
	}

	public static ErrorCode offlineNoServer(){
		return new ErrorCode(49);
	}

	public static ErrorCode mismatchNoMirror(){
		return new ErrorCode(50);
	}

	public static ErrorCode warningDoPickup(){
		return new ErrorCode(51);
	}

	public static ErrorCode messageIsAvailable(){
		return new ErrorCode(52);
	}

	public static ErrorCode checkUnderCart(){
		return new ErrorCode(53);
	}

	public static ErrorCode backupMode(){
		return new ErrorCode(54);
	}

	public static ErrorCode forcedClose(){
		return new ErrorCode(55);
	}

	public static ErrorCode turnKeyToS(){
		return new ErrorCode(56);
	}

	public static ErrorCode ageRestriction(){
		return new ErrorCode(57);
	}

	public static ErrorCode membersOnly(){
		return new ErrorCode(58);
	}

	public static ErrorCode quantityInhibited(){
		return new ErrorCode(59);
	}

	public static ErrorCode readMicrData(){
		return new ErrorCode(60);
	}

	public static ErrorCode journalWatch(){
		return new ErrorCode(61);
	}

	public static ErrorCode activeCashier(){
		return new ErrorCode(62);
	}

	public static ErrorCode readFingerPrint(){
		return new ErrorCode(63);
	}

	public static ErrorCode identification(){
		return new ErrorCode(64);
	}

	public static ErrorCode checkDateOfExpiry(){
		return new ErrorCode(65);
	}

	public static ErrorCode needToAssignPassword(){
		return new ErrorCode(66);
	}

	public static ErrorCode userBlocked(){
		return new ErrorCode(67);
	}


	public static ErrorCode needToChangePassword(){
		return new ErrorCode(68);
	}

	public static ErrorCode quantityNotAllowed(){
		return new ErrorCode(69);
	}

	public static ErrorCode quantityIsMandatory(){
		return new ErrorCode(70);
	}

	public static ErrorCode itemNotAllowed(){
		return new ErrorCode(71);
	}

	public static ErrorCode operationBlocked(){
		return new ErrorCode(72);
	}

	public static ErrorCode passwordNotChanged(){
		return new ErrorCode(73);
	}

	public static ErrorCode tendersExceeded(){
		return new ErrorCode(74);
	}

	public static ErrorCode itemNotFound(){
		return new ErrorCode(75);
	}

	public static ErrorCode E_76(){
		return new ErrorCode(76);
	}
	

	public static ErrorCode E_77(){
		return new ErrorCode(77);
	}
	
	public static ErrorCode E_78(){
		return new ErrorCode(78);
	}

	public static ErrorCode E_79(){
		return new ErrorCode(79);
	}

	public static ErrorCode E_80(){
		return new ErrorCode(80);
	}

	public static ErrorCode supervisorLevelError(){
		// Named codes jump from 80 to 88 here and then to 200; no named factory yields the codes
		// in between.
		return new ErrorCode(88);
	}
	
	public static ErrorCode essPendiente(){
		return new ErrorCode(200);
	}

	public static ErrorCode authorizationFailed(){
		return new ErrorCode(201);
	}

    public static ErrorCode createNoMessage() {
        // Fixed code 9999; positive, so isFailed and isAnyError both report true for it.
        return new ErrorCode(9999);
    }

    /**
     * True only when create was called with that argument true; every named factory leaves it
     * false.
     */
    public boolean isHasShownErrorMessage() {
        return hasShownErrorMessage;
    }

    /**
     * True only through create or createControlFlag.
     */
    public boolean isControlFlag() {
        return controlFlag;
    }

}
