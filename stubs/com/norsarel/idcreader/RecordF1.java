// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

/**
 * Customer record 'f': cost center 38-41, document number 43-58, tax payer type 60,
 * code1 (hex) 62-63, document type 65-66, tax payer condition 68-69.
 */
public class RecordF1 extends RecordIdc {

	public RecordF1(int line, String record) {
		super(line, record);
	}

	public String getNumber() {
		return text(43, 59);
	}

	int getCustomerCode1() {
		String hex = trimmed(62, 64);
		try {
			return hex.length() == 0 ? 0 : Integer.parseInt(hex, 16);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
