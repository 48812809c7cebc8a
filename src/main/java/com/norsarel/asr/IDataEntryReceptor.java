/*
 * Store of named data entry values held as InputResult objects. Values are added, replaced and
 * removed one at a time or as lists, and read back as text, int, long or Date, with a default for
 * the numbers. Entries can also be validated against another receptor or a list, copied, logged,
 * written to IDC and cleared.
 */
package com.norsarel.asr;

import java.util.Date;
import java.util.List;

public interface IDataEntryReceptor {

	void addDataEntryValue(InputResult dataEntryValue);
	
	void removeDataEntryValue(String name);
	
	String getDataEntry(String key);
	
	boolean existsDataEntry(String key);
	
	int getDataEntryAsInt(String key, int df);
	
	long getDataEntryAsLong(String key, long df);
	
	Date getDataEntryAsDate(String key, String SimpleDateFormat);
	
	Date getDataEntryAsDate(String key);
	
	List<InputResult> getDataEntryValues();
	
	String getDataEntry(String key, int index, String ifnullValue);
	
	List<String> getDataEntryValues(String param);
	
	void replaceDataEntryValue(InputResult ir);

	void replaceDataEntryValues(List<InputResult> irs);
	
	void addDataEntryValues(List<InputResult> irs);
	
	void writeDataEntryValuesToIDC();
	
	void logDataEntry();

	boolean validateItemDataEntryList(DataEntryReceptor idc);
	boolean validateItemDataEntryList(List<InputResult> idc);
		
	List<InputResult> copyDataEntryList();

	void clearDataEntries();
}
