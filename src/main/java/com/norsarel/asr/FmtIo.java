package com.norsarel.asr;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Base of the fixed-format records and files: number/text editing, fill, rounding, dates, check
 * digits and the terminal ids REG/GRP/SRV/STO taken from GdPos.env.
 *
 * Conventions: numbers are edited right-aligned in fixed width, money is long in the smallest
 * unit (cents), dates are int YYMMDD (2000-based years), times are int HHMMSS or HHMM.
 */
public class FmtIo
{
	/** Register id (hex digits), from GdPos.env REG. */
	static final String REG = idProperty("REG", "001", 3);
	/** Group id (hex digits), from GdPos.env GRP. */
	static final String GRP = idProperty("GRP", "000", 3);
	/** Server id (hex digits), from GdPos.env SRV. */
	static final String SRV = idProperty("SRV", "000", 3);
	/** Store id (decimal digits), from GdPos.env STO. */
	static final String STO = idProperty("STO", "0001", 4);

	/** Collator for sorting texts of the local language. */
	static final Collator loc = Collator.getInstance();

	/** Date/time formatter whose calendar gives the current date and time. */
	static final SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

	/**
	 * A blank value falls back to the default. A shorter id is zero-filled on the left, e.g. REG
	 * "7" gives "007"; a longer one is kept whole.
	 */
	private static String idProperty(String key, String dflt, int len)
	{
		String s = System.getProperty(key, dflt).trim();
		if (s.length() == 0)
			s = dflt;
		while (s.length() < len)
			s = '0' + s;
		return s;
	}

	/* ---------------------------------------------------------------- edit */

	/** Right-aligned, zero-filled decimal number of len digits (rightmost digits kept). */
	public static String editNum(long value, int len)
	{
		String s = Long.toString(Math.abs(value));
		if (s.length() > len)
			s = s.substring(s.length() - len);
		s = leftFill(s, len, '0');
		// The sign takes the place of the first digit so the width stays len: editNum(-42, 4)
		// gives "-042".
		if (value < 0 && len > 0)
			s = '-' + s.substring(1);
		return s;
	}

	public static String editNum(Object value, int len)
	{
		if (value instanceof Number)
			return editNum(((Number) value).longValue(), len);
		// Non-numbers are trimmed, keep their rightmost len characters and are zero-filled; they
		// are not checked for digits.
		String s = value == null ? "" : value.toString().trim();
		if (s.length() > len)
			s = s.substring(s.length() - len);
		return leftFill(s, len, '0');
	}

	/** Right-aligned text of len characters, blank-filled; a longer text keeps its first len. */
	public static String editTxt(String text, int len)
	{
		if (text == null)
			text = "";
		if (text.length() >= len)
			return text.substring(0, len);
		return leftFill(text, len, ' ');
	}

	public static String editTxt(long value, int len)
	{
		return editTxt(Long.toString(value), len);
	}

	public static String editTxt(Object value, int len)
	{
		return editTxt(value == null ? "" : value.toString(), len);
	}

	/** Right-aligned, zero-filled hexadecimal key (upper case) of len digits. */
	public static String editKey(long value, int len)
	{
		// Only the low 32 bits are used: editKey(-1, 8) gives "FFFFFFFF".
		String s = Long.toHexString(value & 0xFFFFFFFFL).toUpperCase();
		if (s.length() > len)
			s = s.substring(s.length() - len);
		return leftFill(s, len, '0');
	}

	public static String editHex(long value, int len)
	{
		return editKey(value, len);
	}

	/** Decimal number with dec decimals and '.' as separator, e.g. (12345, 2) gives "123.45". */
	public static String editDec(long value, int dec)
	{
		String s = Long.toString(Math.abs(value));
		if (dec > 0)
		{
			// Padding to dec + 1 digits keeps a digit before the point: editDec(5, 2) gives
			// "0.05".
			s = leftFill(s, dec + 1, '0');
			s = s.substring(0, s.length() - dec) + '.' + s.substring(s.length() - dec);
		}
		return value < 0 ? '-' + s : s;
	}

	/** Amount in home currency (tender 0) with its decimals. */
	public static String editLocalMoney(long value)
	{
		// Tender 0 must be loaded before money is edited.
		return editDec(value, Struc.tnd[0].dec);
	}

	/** Date YYMMDD as DD/MM/YY. */
	public static String editDate(int date)
	{
		// Padding to six digits keeps leading zeros: 50102 gives "02/01/05".
		String s = editNum(date, 6);
		return s.substring(4, 6) + '/' + s.substring(2, 4) + '/' + s.substring(0, 2);
	}

	/* ---------------------------------------------------------------- fill */

	public static String leftFill(String text, int len, char fill)
	{
		StringBuilder sb = new StringBuilder(len);
		// text must not be null; a text longer than len is returned whole.
		for (int i = text.length(); i < len; i++)
			sb.append(fill);
		return sb.append(text).toString();
	}

	public static String rightFill(String text, int len, char fill)
	{
		if (text == null)
			text = "";
		if (text.length() >= len)
			return text.substring(0, len);
		StringBuilder sb = new StringBuilder(len).append(text);
		while (sb.length() < len)
			sb.append(fill);
		return sb.toString();
	}

	public static String center(String text, int len, char fill)
	{
		if (text == null)
			text = "";
		if (text.length() >= len)
			return text.substring(0, len);
		// An odd leftover goes to the right: center("AB", 5, '*') gives "*AB**".
		int left = (len - text.length()) / 2;
		return rightFill(leftFill(text, left + text.length(), fill), len, fill);
	}

	/* ---------------------------------------------------------------- numbers */

	/** value / unit rounded half away from zero, e.g. roundBy(1250, 100) gives 13. */
	public static long roundBy(long value, int unit)
	{
		if (unit == 0)
			return value;
		long half = Math.abs(unit) / 2;
		// Integer division truncates toward zero, so half a unit is moved in the direction of the
		// sign: roundBy(-1250, 100) gives -13.
		return (value < 0 ? value - half : value + half) / unit;
	}

	/**
	 * Weighted sum of the digits of code modulo mod. Weights are the digits of weights, aligned
	 * at the right end of code. A valid code (check digit included, weight 1) gives 0.
	 */
	public static int cdgCheck(String code, String weights, int mod)
	{
		int sum = 0;
		int ind = code.length(), wnd = weights.length();
		// Stops at the shorter string; leading code digits without a weight add nothing, and
		// non-digits count as 0.
		while (ind-- > 0 && wnd-- > 0)
		{
			int digit = Character.digit(code.charAt(ind), 10);
			if (digit < 0)
				digit = 0;
			int prod = digit * Character.digit(weights.charAt(wnd), 10);
			sum += prod;
		}
		return sum % mod;
	}

	public static int cdgCheck(String code, Object weights, int mod)
	{
		return cdgCheck(code, String.valueOf(weights), mod);
	}

	/** Replaces the last character of code (check digit position) by the right check digit. */
	public static String cdgSetup(String code, String weights, int mod)
	{
		int len = code.length();
		if (len < 1)
			return code;
		// The check position is set to 0 so it adds nothing. Weights "131", mod 10, code "12?": 1
		// + 6 + 0 = 7, so the check digit is 3, giving "123".
		String base = code.substring(0, len - 1) + '0';
		// The final % mod turns a sum of 0 into digit 0 instead of mod.
		int cd = (mod - cdgCheck(base, weights, mod)) % mod;
		return code.substring(0, len - 1) + Character.forDigit(cd, 10);
	}

	public static String cdgSetup(String code, Object weights, int mod)
	{
		return cdgSetup(code, String.valueOf(weights), mod);
	}

	/* ---------------------------------------------------------------- dates */

	static Calendar toCalendar(int yymmdd)
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		// Years are 2000 to 2099 only. clear() drops the time of day, so all dates sit at
		// midnight.
		c.set(2000 + yymmdd / 10000, yymmdd / 100 % 100 - 1, yymmdd % 100);
		return c;
	}

	static int fromCalendar(Calendar c)
	{
		return (c.get(Calendar.YEAR) % 100) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
				+ c.get(Calendar.DAY_OF_MONTH);
	}

	/** Date YYMMDD plus days. */
	public static int incDates(int date, int days)
	{
		Calendar c = toCalendar(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return fromCalendar(c);
	}

	/** Days from date2 to date1 (negative when date1 is earlier). */
	public static int cmpDates(int date1, int date2)
	{
		long d = toCalendar(date1).getTimeInMillis() - toCalendar(date2).getTimeInMillis();
		// Rounding keeps a 23- or 25-hour day across a daylight-saving change counting as one day;
		// cmpDates(250301, 250228) gives 1.
		return (int) Math.round(d / 86400000.0);
	}

	/** YYMMDD of a date; 0 for null. */
	public static int getIntegerDate(Date date)
	{
		if (date == null)
			return 0;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return fromCalendar(c);
	}

	/* ---------------------------------------------------------------- files */

	/** Local file of the POS home: dir/name (name only when dir is null). */
	public static File localFile(String dir, String name)
	{
		// With a null dir the name resolves against the working directory.
		return dir == null ? new File(name) : new File(dir, name);
	}

	/* ---------------------------------------------------------------- words */

	private static final String[] UNITS = { "", "UNO", "DOS", "TRES", "CUATRO", "CINCO", "SEIS",
			"SIETE", "OCHO", "NUEVE", "DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE",
			"DIECISEIS", "DIECISIETE", "DIECIOCHO", "DIECINUEVE", "VEINTE", "VEINTIUNO",
			"VEINTIDOS", "VEINTITRES", "VEINTICUATRO", "VEINTICINCO", "VEINTISEIS",
			"VEINTISIETE", "VEINTIOCHO", "VEINTINUEVE" };
	private static final String[] TENS = { "", "", "", "TREINTA", "CUARENTA", "CINCUENTA",
			"SESENTA", "SETENTA", "OCHENTA", "NOVENTA" };
	private static final String[] HUNDREDS = { "", "CIENTO", "DOSCIENTOS", "TRESCIENTOS",
			"CUATROCIENTOS", "QUINIENTOS", "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS",
			"NOVECIENTOS" };

	private static String words999(int n)
	{
		// 100 alone is "CIEN"; 101 to 199 use "CIENTO".
		if (n == 100)
			return "CIEN";
		StringBuilder sb = new StringBuilder(HUNDREDS[n / 100]);
		int r = n % 100;
		if (r > 0)
		{
			if (sb.length() > 0)
				sb.append(' ');
			// Below 30 a single word is used; from 30 on it is tens plus " Y " plus unit, e.g. 45
			// gives "CUARENTA Y CINCO".
			if (r < 30)
				sb.append(UNITS[r]);
			else
			{
				sb.append(TENS[r / 10]);
				if (r % 10 > 0)
					sb.append(" Y ").append(UNITS[r % 10]);
			}
		}
		return sb.toString();
	}

	/** Whole amount in Spanish words, e.g. 1250 gives "MIL DOSCIENTOS CINCUENTA". */
	public static String amountToText(int amount)
	{
		if (amount == 0)
			return "CERO";
		StringBuilder sb = new StringBuilder();
		int mill = amount / 1000000, thou = amount / 1000 % 1000, rest = amount % 1000;
		if (mill > 0)
			sb.append(mill == 1 ? "UN MILLON" : words999(mill).replaceAll("UNO$", "UN") + " MILLONES");
		if (thou > 0)
		{
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(thou == 1 ? "MIL" : words999(thou).replaceAll("UNO$", "UN") + " MIL");
		}
		if (rest > 0)
		{
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(words999(rest));
		}
		return sb.toString();
	}

	static
	{
		// With primary strength, case and accent differences are ignored when comparing.
		loc.setStrength(Collator.PRIMARY);
	}
}
