// Replacement for the maker's library com.norsarel.jutils: picture masks for numbers, dates, times and texts.
package com.norsarel.jutils;

public final class Mask
{
	private Mask()
	{
	}

	/**
	 * Formats a number by a picture mask. The digits of the value fill the digit places of the mask
	 * from the right: '0' is a forced digit (0 when the value has no more digits), '9' an optional
	 * digit (blank). Any other character is copied (".", "#" or "," as decimal point, ":" ...),
	 * except in the leading blank part, where it is blank too. A negative value gets its '-' just
	 * before its first digit (a '-' in the mask is such a sign place); digits beyond the mask are
	 * put in front. Examples: (42, "0000") = "0042", (1234, "999990#00") = "    12#34",
	 * (-1234, "-9,999,990.00") = "       -12.34".
	 */
	public static String applyNumericMask(long value, String mask)
	{
		String digits = Long.toString(Math.abs(value));
		if (value == Long.MIN_VALUE)
			digits = digits.substring(1);
		char[] out = mask.toCharArray();
		boolean[] digit = new boolean[out.length];
		int d = digits.length();
		for (int i = out.length - 1; i >= 0; i--)
		{
			char c = out[i];
			if (c == '0' || c == '9')
			{
				digit[i] = true;
				if (d > 0)
					out[i] = digits.charAt(--d);
				else
					out[i] = c == '0' ? '0' : ' ';
			}
			else if (c == '-')
				out[i] = ' ';
		}
		String prefix = digits.substring(0, d);
		// blank the separators of the leading blank part
		int first = 0;
		for (; first < out.length; first++)
		{
			if (digit[first] && out[first] != ' ')
				break;
			out[first] = ' ';
		}
		if (prefix.length() > 0)
			first = 0;
		String s = prefix + new String(out);
		if (value < 0)
		{
			if (prefix.length() == 0 && first > 0)
			{
				char[] t = s.toCharArray();
				t[first - 1] = '-';
				s = new String(t);
			}
			else
				s = "-" + s;
		}
		return s;
	}

	/** Number mask for a value given as Number or as text of a number. */
	public static String applyNumericMask(Object value, String mask)
	{
		long v = value instanceof Number ? ((Number) value).longValue() : Util.parseLong(String.valueOf(value));
		return applyNumericMask(v, mask);
	}

	/**
	 * Puts the characters of the value into the '#' places of the pattern, the value left-filled
	 * with fill to the number of places; other characters are copied. ("123456789", '0',
	 * "#########-#") = "012345678-9". Characters beyond the places are put in front.
	 */
	public static String applyPattern(String value, char fill, String pattern)
	{
		int slots = 0;
		for (int i = 0; i < pattern.length(); i++)
			if (pattern.charAt(i) == '#')
				slots++;
		String v = Util.pad(value == null ? "" : value, slots, fill, true);
		StringBuilder sb = new StringBuilder(v.substring(0, v.length() - slots));
		int k = v.length() - slots;
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			sb.append(c == '#' ? v.charAt(k++) : c);
		}
		return sb.toString();
	}

	/**
	 * Formats a text by a C printf mask such as "%-20s" or "%10.10s"; a mask without '%' gives the
	 * text left-aligned in the width of the mask. A mask that is no valid format leaves the text as is.
	 */
	public static String applyStringMask(String value, String mask)
	{
		if (value == null)
			value = "";
		if (mask.indexOf('%') < 0)
			return Util.pad(value, mask.length(), ' ', false);
		try
		{
			return String.format(mask, value);
		}
		catch (java.util.IllegalFormatException e)
		{
			Log.group(Mask.class).warn("Bad string mask: " + mask);
			return value;
		}
	}

	/** Formats a time hhmmss by a mask of hh, mm and ss places (any case), e.g. "hh:mm". */
	public static String applyTimeMask(int hhmmss, String mask)
	{
		String[][] parts = {
				{ "hh", two(hhmmss / 10000) },
				{ "mm", two(hhmmss / 100 % 100) },
				{ "ss", two(hhmmss % 100) } };
		return replace(mask, parts);
	}

	/**
	 * Formats a date yymmdd by a mask of yyyy, yy, mm and dd places (any case), e.g. "yyyy-mm-dd",
	 * "dd/mm/yy"; years 00-69 are 2000-2069, 70-99 are 1970-1999.
	 */
	public static String applyYYMMDDDateMask(int yymmdd, String mask)
	{
		int yy = yymmdd / 10000 % 100;
		int year = yy < 70 ? 2000 + yy : 1900 + yy;
		String[][] parts = {
				{ "yyyy", Integer.toString(year) },
				{ "yy", two(yy) },
				{ "mm", two(yymmdd / 100 % 100) },
				{ "dd", two(yymmdd % 100) } };
		return replace(mask, parts);
	}

	private static String two(int v)
	{
		return v < 10 ? "0" + v : Integer.toString(v);
	}

	private static String replace(String mask, String[][] parts)
	{
		StringBuilder sb = new StringBuilder();
		String lower = mask.toLowerCase();
		outer: for (int i = 0; i < mask.length();)
		{
			for (String[] p : parts)
			{
				if (lower.startsWith(p[0], i))
				{
					sb.append(p[1]);
					i += p[0].length();
					continue outer;
				}
			}
			sb.append(mask.charAt(i++));
		}
		return sb.toString();
	}
}
