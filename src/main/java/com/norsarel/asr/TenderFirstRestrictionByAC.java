/*
 * Decides whether a tender code and subcode are blocked for the current transaction. It matches
 * the configured tender and the action code, mode and subcode against Struc.tra. The check applies
 * only once the transaction holds tenders. In accumulative mode, a transaction whose tenders all
 * carry the checked code is not restricted. On a match, the error message can be shown.
 */
package com.norsarel.asr;

/**
 * Restriction of Tenders by Action Code
 * can include:
 *  accumalitive: accumlate restrinctions by action code while is greater on tender list
 *  actionCode, mode, tenderCode, subTenderCode, tranSubcode, errorMessage
 */
class TenderFirstRestrictionByAC {
	private final int tenderCode;
	private final int subTenderCode;
	private final int actionCode;
	private final int mode;
	private final String number;//SubCode
	private final String errorMessage;
	private final boolean accumalitive;
	
	public TenderFirstRestrictionByAC(boolean accumalitive, int actionCode, int mode, int tenderCode, int subTenderCode, String number, String errorMessage) {
		this.accumalitive = accumalitive;
		this.actionCode = actionCode;
		this.mode = mode;
		this.tenderCode = tenderCode;
		this.subTenderCode = subTenderCode;
		this.number = number;
		this.errorMessage = errorMessage;		
	}

	public boolean isTenderRestriccion(int tenderCode, int subTenderCode, boolean showMessage) {
		// Example: accumulative, with three tenders all of code 5, checking code 5 returns false;
		// if any tender has another code, the inclusion check runs.
		if(RunTime.get().transaction.getTenders().size() > 0 && (!accumalitive || countTenders(tenderCode) != RunTime.get().transaction.getTenders().size()))
			return isTenderIncluded(tenderCode, subTenderCode, showMessage);
		else
			return false;
	}
	
	private boolean isTenderIncluded(int tenderCode, int subTenderCode, boolean showMessage) {
		// A subcode of 0 on either side matches any subcode.
		if (this.tenderCode == tenderCode 
				&& (this.subTenderCode == subTenderCode || this.subTenderCode == 0 || subTenderCode == 0) 
				&& actionCode == Struc.tra.code 
				&& Struc.tra.isTransactionMode(mode)
				&& Struc.tra.isTransactionSubCode(number)) {
			if (showMessage) {
				Action.gui.clearLink(this.errorMessage, 1);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Runs the same action, mode and subcode test as isTenderIncluded, but without matching a
	 * tender.
	 */
	public boolean isTransactionMode() {
		if(actionCode == Struc.tra.code 
				&& Struc.tra.isTransactionMode(mode)
				&& Struc.tra.isTransactionSubCode(number)) {
			return true;
		}else
			return false;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Counts tenders with this code, whatever their subcode.
	 */
	private int countTenders(int tenderCode) {
		int count = 0;
		for(Tender tender : RunTime.get().transaction.getTenders()) {
			if(tender.getTenderCode() == tenderCode)
				count++;
		}
		return count;
		
	}
}
