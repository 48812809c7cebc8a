/*
 * Layout source for fiscal documents, set up by init from a raw Map. It returns header, trailer,
 * pre and post lines by int type, plus item and tender names, VAT rate and internal tax.
 */
package com.norsarel.asr;

import java.util.Map;

public interface IFiscalLayout {
	
	/**
	 * Interface fields are implicitly public static final, so these three codes are constants.
	 */
	static int ITEM = 1, TENDER = 2, SUBTOTAL = 3;
	
	void init(Map propertiesMap);
	
	String getHeaderLines(int type, RunTime rt);
	
	String getTrailerLines(int type, RunTime rt);
	
	String getPreLine(int type, RunTime rt);
	
	String getPostLine(int type, RunTime rt);
	
	String getItemName(RunTime rt);
	
	String getTenderName(String key, RunTime rt);
	
	int getVatRate(RunTime rt);
	
	int getInternalTax(RunTime rt);
	
	String getInternalTaxName(RunTime rt);
	
}
