// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

/**
 * Tender record 'T': sub tender 38-41, number 43-58, tender code 60-61, count 62-67,
 * amount 68-77.
 */
public class RecordT extends RecordIdc {

	public RecordT(int line, String record) {
		super(line, record);
	}

	int getTenderCode() {
		return (int) number(60, 62);
	}

	int getSubTenderCode() {
		return (int) number(38, 42);
	}

	long getAmount() {
		return number(68, 78);
	}
}
