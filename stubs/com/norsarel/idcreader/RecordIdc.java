// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One IDC data-collect line, laid out as the POS writer (Itmdc.IDC_write) produces it:
 * <pre>
 *  0-3 store  5-7 terminal  9-14 date yyMMdd  16-21 time HHmmss  23-26 transaction
 *  32 record type  35 code (1 digit)  36 sub code (1 digit)  38.. type specific body
 * </pre>
 * Signed amounts are a sign character followed by the digits (e.g. 68-77 = sign + 9 digits).
 * Lines are 78 characters (80 bytes in the data file with CR/LF); shorter lines read as blanks.
 */
public abstract class RecordIdc {

	static final int LENGTH = 78;
	static final int TYPE = 32;

	private final int line;
	private final String record;
	private final String padded;

	RecordIdc(int line, String record) {
		this.line = line;
		this.record = record == null ? "" : record;
		StringBuilder sb = new StringBuilder(this.record);
		while (sb.length() < LENGTH) {
			sb.append(' ');
		}
		this.padded = sb.toString();
	}

	/**
	 * Builds the typed record for a line from its type letter at offset 32.
	 */
	static RecordIdc create(int line, String record) {
		char type = record != null && record.length() > TYPE ? record.charAt(TYPE) : ' ';
		switch (type) {
		case 'H':
			return new RecordH(line, record);
		case 'F':
			return new RecordF(line, record);
		case 'S':
		case 'I':
		case 'X':
		case 'L':
		case 'R':
			return new RecordS(line, record);
		case 'T':
			return new RecordT(line, record);
		case 'D':
			return new RecordD(line, record);
		case 'a':
			return new RecordA1(line, record);
		case 'c':
		case 'U':
			return new RecordC1(line, record);
		case 'e':
		case 'K':
			return new RecordE1(line, record);
		case 'f':
			return new RecordF1(line, record);
		default:
			return new Other(line, record);
		}
	}

	int getLine() {
		return line;
	}

	String getRecord() {
		return record;
	}

	char getType() {
		return padded.charAt(TYPE);
	}

	/** code digit at offset 35 */
	int code1() {
		return digit(35);
	}

	/** sub code digit at offset 36 */
	int code2() {
		return digit(36);
	}

	String text(int from, int to) {
		return padded.substring(from, to);
	}

	String trimmed(int from, int to) {
		return padded.substring(from, to).trim();
	}

	int digit(int pos) {
		int d = Character.digit(padded.charAt(pos), 16);
		return d < 0 ? 0 : d;
	}

	/**
	 * Unsigned or signed numeric field; blanks read as 0, a leading '+', '-' or ' ' is the sign.
	 */
	long number(int from, int to) {
		String s = padded.substring(from, to).trim();
		if (s.length() == 0) {
			return 0;
		}
		boolean negative = false;
		if (s.charAt(0) == '-' || s.charAt(0) == '+') {
			negative = s.charAt(0) == '-';
			s = s.substring(1).trim();
		}
		if (s.length() == 0) {
			return 0;
		}
		long value = Long.parseLong(s);
		return negative ? -value : value;
	}

	Date date(int from, int to, String pattern) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			return format.parse(text(from, to));
		} catch (ParseException e) {
			return null;
		}
	}

	/** Common header: date yyMMdd (9-14) */
	Date headerDate() {
		return date(9, 15, "yyMMdd");
	}

	/** Common header: time HHmmss (16-21) */
	Date headerTime() {
		return date(16, 22, "HHmmss");
	}

	/** Common header: date and time together */
	Date headerDateTime() {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
			format.setLenient(false);
			return format.parse(text(9, 15) + text(16, 22));
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return record;
	}

	/**
	 * Record of a type this reader has no accessors for; kept so line numbers stay in step.
	 */
	static final class Other extends RecordIdc {
		Other(int line, String record) {
			super(line, record);
		}
	}
}
