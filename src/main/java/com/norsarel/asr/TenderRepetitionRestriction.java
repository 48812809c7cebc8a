package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

/**
 * Limits how many tenders whose codes are in the list can be captured in the transaction.
 */
class TenderRepetitionRestriction {
	private int limit;
	private String errorMessage;
	private List<Integer> tenderCodeList;
	
	public TenderRepetitionRestriction(int limit, String errorMessage) {
		super();
		this.limit = limit;
		this.errorMessage = errorMessage;
		this.tenderCodeList =  new ArrayList<Integer>();
	}
	
	public void addTenderCode(int tenderCode) {
		tenderCodeList.add(new Integer(tenderCode));
	}

	/**
	 * Return true if cant capture that tender in the transaction
	 */
	public boolean isTenderRepetitionRestricted(int tenderCode) {
		if(isTenderCodeInList(tenderCode)) { 
			// The count starts at 1 to include the tender being added, so limit is the maximum
			// including it.
			int count = 1;
			// Only tenders whose codes are in the list are counted; others do not use up the
			// limit.
			for(int j = 0; j < GdTndrs.getTenderSize(); j++) {
				if(isTenderCodeInList(GdTndrs.getTenderElement(j).tnd))
					count++;
			}
			if(count > this.limit) {
				Action.gui.clearLink(this.errorMessage, 1);
				return true;
			}
		}		
		return false;
	}
	
	private boolean isTenderCodeInList(int tenderCode) {
		for(int i = 0; i < tenderCodeList.size(); i++) {
			if(tenderCodeList.get(i).intValue() == tenderCode) {
				return true;
			}
		}
		return false;
	}
}
