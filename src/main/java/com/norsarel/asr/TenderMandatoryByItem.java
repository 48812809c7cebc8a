/*
 * Links mandatory tenders to an item group. The tender list is filled through addTender.
 * hasItemInTransaction looks for group members among the cleaned sale items, and
 * getTotalAmountGroup asks the transaction for the group total.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

public class TenderMandatoryByItem {
	
	private int itemGroupCode;
	private String errorMessage;
	private boolean partialTenderEnabled;
	private List<TenderCode> tenderList;

	public TenderMandatoryByItem(int itemGroupCode, String errorMessage, boolean partialTenderEnabled) {
		super();
		this.itemGroupCode = itemGroupCode;
		this.errorMessage = errorMessage;
		this.partialTenderEnabled = partialTenderEnabled;
		this.tenderList = new ArrayList<TenderCode>();
	}
	
	public void addTender(TenderCode tender) {
		this.tenderList.add(tender);
	}
	
	public List<TenderCode> getTenderList() {
		return tenderList;
	}

	public boolean hasItemInTransaction() {
		boolean retValue = false;
		ItemGroup itemGroup = ItemMgr.getInstance().getItemGroup(itemGroupCode);
		// The cleaned item lists are rebuilt before the DEFAULT list is read.
		GdSales.processCleanItem();
		// If the group is not found, the loop does not run and the result is false.
		for (int i = 0; i < GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).size() && itemGroup != null; i++) {			
			Itemdata itm = GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i);
			if(itemGroup.isItemInGroup(itm)) {
				return true;
			}
		}
		// Reached only when no item matched, so the result is false.
		return retValue;
	}

	public long getTotalAmountGroup() {
		return RunTime.get().transaction.getTotalAmountByGroup(itemGroupCode, false);
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean isPartialTenderEnabled() {
		return partialTenderEnabled;
	}

}
