// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

/**
 * A data entry (code = value) read from a data entry record of an item.
 */
public class DataEntry {

	private final String code;
	private final String value;
	private final boolean key;

	DataEntry(RecordC1 record) {
		this.code = record.getCode();
		this.value = record.getValue();
		this.key = record.isKey();
	}

	public String getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}

	public boolean isKey() {
		return key;
	}
}
