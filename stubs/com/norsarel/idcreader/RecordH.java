// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

/**
 * Header record 'H': code 35 (presence flags), sub code 36, checker 38-41, number / additional
 * info 43-58, transaction action code 60-61, count 62-67, amount 68-77.
 */
public class RecordH extends RecordIdc {

	public RecordH(int line, String record) {
		super(line, record);
	}

	public String getAdditionalInfo() {
		return trimmed(43, 59);
	}

	public int getCode1() {
		return code1();
	}

	public int getActionCode() {
		return (int) number(60, 62);
	}
}
