// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

/**
 * Transaction discount record 'D': code 35, sub code 36 (2 = rounding), department 38-41,
 * number 43-58, action code 60-61, count 62-67, amount 68-77.
 */
public class RecordD extends RecordIdc {

	RecordD(int line, String record) {
		super(line, record);
	}

	public long getAmount() {
		return number(68, 78);
	}

	public int getCode2() {
		return code2();
	}
}
