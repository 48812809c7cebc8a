package com.norsarel.asr.layaway.core;

public class DataCollect
{
	/**
	 * Same key as D_LAYAWAY_ID; both refer to one data-collect entry.
	 */
	public static final String D_LAYAWAY = "LAYID";
	public static final String D_LAYAWAY_ORDER_ID = "LAYORD"; // Layaway order number
	/**
	 * Ends with a dot, so it reads as a prefix for additional-data keys.
	 */
	public static final String D_LAYAWAY_ADDITIONAL_DATA = "LAYD."; //LAYAWAY ADDITIONAL DATA
	public static final String D_CANFEE = "CANFEE"; //Amount of cancelation fee
	public static final String D_LAYAWAY_ID = "LAYID"; //Layaway ID
	public static final String D_LAYAWAY_PRN = "LAYPRN"; //Layaway PRN
	public static final String D_ITEM_TYPE = "ITMTPE"; //itemType
	public static final String D_OPEN_FEE = "OPNFEE";
	public static final String D_CANCEL_REASON = "REASON";

	public static final String D_CREATION_DATE = "CREDTE"; //Layaway create date
	public static final String D_DUE_DATE = "DUEDTE"; //Layaway due date
	public static final String D_TOTAL_AMOUNT = "TOTAMT"; //Total amount
	public static final String D_AMOUNT_DUE = "AMTDUE"; //Amount due

	public static final String D_ADVANCE = "ADVNCE"; //Advance amount
	public static final String D_LAST_PAYMENT = "LSTPAY"; //Date of last payment

	public static final String D_CREATION_STORE_NAME = "CRESTN";

	public static final String D_NEGATIVE_TND = "NEGTND";
	public static final String D_AVANCE = "LAYAVA";
	public static final String D_LOCATION_VOUCHERS = "LOCVOU";
	
	public static final String D_DUE_DATE_EXTENSION = "DUEEXT";
}
