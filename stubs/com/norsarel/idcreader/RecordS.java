// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

/**
 * Item sale record 'S' (or I/X/L/R for the other transaction modes), as Itmdc writes it:
 * department 38-41, item number 43-58, quantity sign 59, quantity 60-63, then either unit 64-67
 * or a weight ".ddd" 64-67 (whole part in 60-63), mark 68 and price 69-77. The mark is '*' for a
 * unit price; otherwise 68-77 is a signed extended amount.
 */
public class RecordS extends RecordIdc {

	RecordS(int line, String record) {
		super(line, record);
	}

	/**
	 * Builds the record of an existing line with a new quantity and amount; weight, unit and all
	 * other fields are kept.
	 */
	public static RecordS create(int line, String record, int quantity, long amount) {
		RecordS old = new RecordS(line, record);
		StringBuilder sb = new StringBuilder(old.text(0, LENGTH));
		if (old.isWeight()) {
			sb.setCharAt(59, quantity < 0 ? '-' : '+');
			if (quantity == 0) {
				sb.replace(60, 68, "0000.000");
			}
		} else {
			sb.setCharAt(59, quantity < 0 ? '-' : '+');
			sb.replace(60, 64, pad(Math.abs(quantity), 4));
		}
		if (old.isUnitPrice() && amount >= 0) {
			sb.replace(68, 78, "*" + pad(amount, 9));
		} else {
			sb.replace(68, 78, (amount < 0 ? "-" : "+") + pad(Math.abs(amount), 9));
		}
		return new RecordS(line, sb.toString());
	}

	private static String pad(long value, int width) {
		String s = Long.toString(value);
		if (s.length() > width) {
			return s.substring(s.length() - width);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < width; i++) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}

	@Override
	public String getRecord() {
		return super.getRecord();
	}

	@Override
	public int getLine() {
		return super.getLine();
	}

	public String getItemNumber() {
		return trimmed(43, 59);
	}

	/**
	 * Signed item count; a weighed item counts as one (-1 when returned/voided).
	 */
	public int getQuantity() {
		int sign = text(59, 60).equals("-") ? -1 : 1;
		if (isWeight()) {
			return sign;
		}
		return sign * (int) number(60, 64);
	}

	/**
	 * Unit price for a '*' record, else the signed extended amount.
	 */
	public long getAmount() {
		return isUnitPrice() ? number(69, 78) : number(68, 78);
	}

	boolean isWeight() {
		return text(64, 65).equals(".");
	}

	boolean isUnitPrice() {
		return text(68, 69).equals("*");
	}

	/** weight in thousandths (whole part 60-63, decimals 65-67) */
	long getWeight() {
		return number(60, 64) * 1000 + number(65, 68);
	}

	int getDepartment() {
		return (int) number(38, 42);
	}
}
