/*
 * Serializable record of a tender available for refund: its code and subcode, amount and foreign
 * amount, and an optional data entry name and value. The short constructor leaves the amounts at 0
 * and the data entry fields null. setAmount lets the amount be changed later.
 */
package com.norsarel.asr;

import java.io.Serializable;

class TenderRefundAvailable implements Serializable{

	private int tenderCode;
	private int subTenderCode;
	private long amount;
	private long foreignAmount;
	private String dataentry;
	private String dataEntryVal;	 
	private Object[] dataEntryValueArray;

	public TenderRefundAvailable(int tenderCode, int subTenderCode) {
		super();
		this.tenderCode = tenderCode;
		this.subTenderCode = subTenderCode;		
	}
	
	public TenderRefundAvailable(int tenderCode, int subTenderCode, long amount, long foreignAmount, String dataentry, String dataEntryVal) {
		super();
		this.tenderCode = tenderCode;
		this.subTenderCode = subTenderCode;
		this.amount = amount;
		this.dataentry = dataentry;
		this.dataEntryVal = dataEntryVal;
		this.foreignAmount = foreignAmount;
		// A comma-separated value is split into the array, so "A,B" gives two elements. A null
		// value leaves the array null.
		if(dataEntryVal != null) {
			dataEntryValueArray =  dataEntryVal.split(",");		
		}	
	}
	
	public int getTenderCode() {
		return tenderCode;
	}
	
	public int getSubTenderCode() {
		return subTenderCode;
	}
	
	public long getAmount() {
		return amount;
	}
	
	public long getForeignAmount() {
		return foreignAmount;
	}

	public void setAmount(long amt) {
		amount = amt;
	}
	
	public String getIfDataEntry() {
		return dataentry;
	}
	
	public String getIfDataEntryValue() {		
		return this.dataEntryVal;
	}
	
	public Object[] getIfDataEntryValueArray() {		
		return this.dataEntryValueArray;
	}
}
