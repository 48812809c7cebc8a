// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

import java.util.Date;

/**
 * Finalization record 'F': same body as the header (checker 38-41, number 43-58, action code
 * 60-61, count 62-67, transaction amount 68-77) closing a transaction.
 */
public class RecordF extends RecordIdc {

	public RecordF(int line, String record) {
		super(line, record);
	}

	public String getBranchNumber() {
		return trimmed(0, 4);
	}

	public String getPosTerminal() {
		return trimmed(5, 8);
	}

	public String getReceiptNumber() {
		return trimmed(23, 27);
	}

	public Date getDate1() {
		return headerDate();
	}

	public Date getTime1() {
		return headerTime();
	}

	public Date getDateTime() {
		return headerDateTime();
	}

	public int getActionCode() {
		return (int) number(60, 62);
	}

	public String getAdditionalInfo() {
		return trimmed(43, 59);
	}

	public int getCheckerNumber() {
		return (int) number(38, 42);
	}

	long getAmount() {
		return number(68, 78);
	}
}
