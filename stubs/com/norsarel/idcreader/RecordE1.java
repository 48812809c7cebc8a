// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

/**
 * Promotion record ('e', or 'K' outside version compatibility 2) as DPMgr writes it:
 * code 35 / sub code 36, count or flags 38-41, number 43-58, reward type 60-61,
 * account (department) 62-66, amount 68-77.
 * The record code is 100 + 10 * code + sub code: 100 reward amount, 101 DP group,
 * 102 discounted quantity, 103 promo var update, 104 promotion code, 105 description.
 */
public class RecordE1 extends RecordIdc {

	public RecordE1(int line, String record) {
		super(line, record);
	}

	public int getCode() {
		return 100 + 10 * code1() + code2();
	}

	public long getAmount() {
		return number(68, 78);
	}

	public String getNumber() {
		return trimmed(43, 59);
	}

	public int getRewardType() {
		return (int) number(60, 62);
	}

	/**
	 * Count field (38-41). A discounted quantity above 9999 is carried in the amount instead.
	 */
	public String getCuenta() {
		if (code2() == 2 && getAmount() > 9999) {
			return Long.toString(getAmount());
		}
		return trimmed(38, 42);
	}

	/**
	 * Flag bits held in the count field of reward records (1 = discount carried into credit
	 * notes, 2 = global discount).
	 */
	public int getFlags() {
		return (int) number(38, 42);
	}
}
