/*
 * Holds a tender code together with a data entry ID and a prefix, set once through the constructor
 * and read through getters.
 */
package com.norsarel.asr;

public class TenderPrinterAdditionalInfo {
	private final Integer tenderCode;
	private final String dataEntryID;
	private final String prefix;
	
	public TenderPrinterAdditionalInfo(Integer tenderCode, String dataEntryID, String prefix) {
		super();
		this.tenderCode = tenderCode;
		this.dataEntryID = dataEntryID;
		this.prefix = prefix;
	}

	public Integer getTenderCode() {
		return tenderCode;
	}

	public String getDataEntryID() {
		return dataEntryID;
	}

	public String getPrefix() {
		return prefix;
	}

}
