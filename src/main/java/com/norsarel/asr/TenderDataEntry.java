/*
 * Holds one data-entry configuration for a tender code, a transaction kind and a place in the
 * tender flow, with an optional dataEntryAsTdrNumber. isCorrect tells whether it applies to a
 * given tender and place in the current transaction.
 */
package com.norsarel.asr;

class TenderDataEntry
{
	private final int tenderCode;

	private final int dataEntryCode;

	public final int actionCode;

	private final int mode;

	/**
	 * Unlike the other fields, number is public and mutable, so changing it affects later
	 * isCorrect checks.
	 */
	public String number;

	public final TenderMgr.DataEntryPlace dataEntryPlace;

	private final String dataEntryAsTdrNumber;

	public TenderDataEntry(int tenderCode, int dataEntryCode, int actionCode, int mode, String number, TenderMgr.DataEntryPlace dataEntryPlace, String dataEntryAsTdrNumber)
	{
		this.tenderCode = tenderCode;
		this.dataEntryCode = dataEntryCode;
		this.actionCode = actionCode;
		this.mode = mode;
		this.number = number;
		this.dataEntryPlace = dataEntryPlace;
		this.dataEntryAsTdrNumber = dataEntryAsTdrNumber;
	}
	
	/**
	 * This constructor sets the dataEntryAsTdrNumber param to null
	 */
	public TenderDataEntry(int tenderCode, int dataEntryCode, int actionCode, int mode, String number, TenderMgr.DataEntryPlace dataEntryPlace)
	{
		this.tenderCode = tenderCode;
		this.dataEntryCode = dataEntryCode;
		this.actionCode = actionCode;
		this.mode = mode;
		this.number = number;
		this.dataEntryPlace = dataEntryPlace;
		this.dataEntryAsTdrNumber = null;
	}

	public int getDataEntryCode()
	{
		return dataEntryCode;
	}

	/**
	 * Matches when tender code and place are equal and the current transaction has the configured
	 * mode and number; an actionCode of 0 matches any transaction code.
	 */
	public boolean isCorrect(int tnd, TenderMgr.DataEntryPlace dataEntryPlace)
	{
		boolean rta = tnd == tenderCode;
		rta &= actionCode == 0 || actionCode == Struc.tra.code;
		rta &= Struc.tra.isTransactionMode(mode);
		rta &= Struc.tra.isTransactionNumber(number);
		rta &= this.dataEntryPlace == dataEntryPlace;
		return rta;
	}
	
	/**
	 * Set only when the value is non-null and non-empty.
	 */
	public boolean isThereDataEntryAsTdrNumber()
	{
		if ( dataEntryAsTdrNumber != null && dataEntryAsTdrNumber.length() > 0) 
		{
			return true;
		}
		
		return false;
	}
	
	public String getDataEntryAsTdrNumber()
	{
		return dataEntryAsTdrNumber;
	}
}
