/*
 * Holds the mandatory tender rules for a transaction. validateTenderEntry checks an entered tender
 * against the first rule not yet entered. addApplyTenderAmount spreads a paid amount over the
 * matching unfinished rules in list order, passing any surplus on to the next rule.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

public class TenderMandatoryMgr {
	
	List<TenderMandatory> tenderMandatoryList;

	public TenderMandatoryMgr() {
		super();
		tenderMandatoryList = new ArrayList<TenderMandatory>();
	}

	public void clear() {
		tenderMandatoryList = new ArrayList<TenderMandatory>();
	}
	
	public void addTenderMandatory(TenderMandatory tender) {
		// Each rule is reset when added, so a reused rule starts fresh.
		tender.clear();
		tenderMandatoryList.add(tender);
	}
	
	public ErrorCode validateTenderEntry(int tenderCode, int tenderSubCode, long amount) {
		// The sign of the amount is ignored, so negative amounts are checked by size.
		amount = Math.abs(amount);
		if(tenderMandatoryList.size() > 0) {
			TenderCode t = new TenderCode(tenderCode, tenderSubCode);
			// Only the first rule not yet entered is checked; its result is returned at once, and
			// later rules wait until it is entered.
			for(TenderMandatory tender : tenderMandatoryList) {				
				if (!tender.isEntered()) {
					if(!tender.isTenderIncluded(t)) {
						RunTime.get().panel.clearLink(tender.getParsedErrorMessage(), 1, true);	
						return ErrorCode.inputError();
					}
					// An amount of 0 skips the coverage check.
					if(amount > 0 && !tender.isAmountCovered(amount)) {
						RunTime.get().panel.clearLink(tender.getParsedErrorMessage(), 1, true);	
						return ErrorCode.inputError();
					}
					return ErrorCode.ok();
				}
			}
		}
		return ErrorCode.ok();
	}

	public void addApplyTenderAmount(int tenderCode, int tenderSubCode, long amount) {
		TenderCode t = new TenderCode(tenderCode, tenderSubCode);
		amount = Math.abs(amount);
		for(TenderMandatory tender : tenderMandatoryList) {
			if (amount > 0 && !tender.isEntered() && tender.isTenderIncluded(t)) {
				// Example: two matching rules of 500 and 800 with 700 paid. The first takes 500
				// and returns 200, which the second takes, leaving it a balance of 600.
				amount = tender.applyAmount(amount);
			}
		}		
	}

}
