/*
 * Tracks an amount that must be paid with one of a set of tender codes. applyAmount adds up
 * payments until the balance reaches zero, then marks the rule entered and hands back the surplus.
 * clear resets the progress.
 */
package com.norsarel.asr;

import java.util.List;

public class TenderMandatory {
	
	private List<TenderCode> tenderList;
	private long amount;
	private long amountEntered;
	private boolean partialTenderEnabled;
	private String errorMessage;
	private boolean entered;

	public TenderMandatory(List<TenderCode> tenderList, long amount, String errorMessage, boolean partialTenderEnabled) {
		super();
		this.tenderList = tenderList;
		this.amount = amount;
		this.errorMessage = errorMessage;
		this.partialTenderEnabled = partialTenderEnabled;
	}
	
	public void clear() {
		entered = false;
		amountEntered = 0;
	}
	
	public boolean isEntered() {
		return entered;
	}
	
	public boolean isTenderIncluded(TenderCode tender) {
		for(TenderCode t : tenderList) {
			// A subcode of 0 on either side matches any subcode of the same code.
			if(t.getCode() == tender.getCode() 
					&& (t.getSubCode() == 0 || tender.getSubCode() == 0 || t.getSubCode() == tender.getSubCode())) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isAmountCovered(long amount) {
		// With partial tender enabled, any amount counts as covering.
		return (amount >= getBalance()) || partialTenderEnabled;
	}
	
	public long getBalance() {
		return amount - amountEntered;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public String getParsedErrorMessage() {
		// <AMOUNT> is replaced by the remaining balance, formatted as local money.
		return errorMessage.replaceAll("<AMOUNT>", FmtIo.editLocalMoney(getBalance()).trim());
	}
	
	public long applyAmount(long amountEntered) {
		this.amountEntered += amountEntered;
		if (getBalance() <= 0) {
			this.entered = true;
		}		
		// Example: amount 1000 with 600 and then 700 applied gives balance -300, so the rule is
		// entered and 300 is returned. Before the rule is entered, 0 is returned.
		return entered ? -getBalance() : 0;
	}
	
}
