// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

/**
 * Data entry record ('c', or 'U' outside version compatibility 2): code 35 = 1 marks a primary
 * key entry, sub code 36 = origin of the entry as DataEntryReceptor writes it (0 item or tender,
 * 1 transaction).
 * 'c' layout: id 38-43, value 45-77. 'U' layout: checker 38-41, id 43-48, value 50-77.
 */
public class RecordC1 extends RecordIdc {

	public RecordC1(long pos, String record) {
		super((int) pos, record);
	}

	public String getCode() {
		return getType() == 'U' ? trimmed(43, 49) : trimmed(38, 44);
	}

	public String getValue() {
		return getType() == 'U' ? trimmed(50, 78) : trimmed(45, 78);
	}

	public boolean isTransaction() {
		return code2() != 0;
	}

	boolean isKey() {
		return code1() == 1;
	}
}
