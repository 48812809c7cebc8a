package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

/**
 * It manages that I can affect codes of Tender Out (tenderMediaChangeTenderOut), by codes of tender In (tenderMediaChangeTenderIn)
 */
class TenderMediaChange {
	private int tenderOutCode;
	private List<Integer> tenderInCodeList;
	
	public TenderMediaChange(int tenderCode) {
		this.tenderOutCode = tenderCode;
		this.tenderInCodeList = new ArrayList<Integer>();
	}

	public void addTenderCode(int tenderCode) {
		tenderInCodeList.add(new Integer(tenderCode));
	}	
	
	/**
	 * Return true if can capture that tender in the transaction
	 */
	public boolean isTenderMediaChangeEnable(Itemdata tender) {
		//If I don't have any tender captured, it is possible do tender_out_code changes
		if(GdTndrs.getTenderSize() == 0) {
			if(tender.tnd == tenderOutCode) {
				return true;
			}
		}else if(GdTndrs.getTenderElement(0).tnd == tenderOutCode) {
			for(int i = 0; i < tenderInCodeList.size(); i++) {
				if(tenderInCodeList.get(i).intValue() == tender.tnd) {
					return true;
				}
			}
		}				
		return false;
	}

}
