// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

/**
 * Fiscal information record 'a' (as DataCollectHandlerCla writes it): fiscal code 38-39,
 * fiscal transaction 41-48, Z number 50-54, fiscal POS 56-59, "bien de uso" flag S/N 61,
 * fiscal count 62-63, fiscal date 64-69.
 */
public class RecordA1 extends RecordIdc {

	RecordA1(int line, String record) {
		super(line, record);
	}

	public int getCodeFiscal() {
		return (int) number(38, 40);
	}

	public int getTransactionFiscal() {
		return (int) number(41, 49);
	}

	public int getFiscalPosNumber() {
		return (int) number(56, 60);
	}

	public boolean isBienDeUso() {
		return text(61, 62).equals("S");
	}
}
