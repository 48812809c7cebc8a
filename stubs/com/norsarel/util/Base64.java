// Replacement for the maker's library com.norsarel.util: Base64 encoding (hands on to java.util.Base64).
package com.norsarel.util;

public class Base64
{
	/** No options: lines of 76 characters separated by a newline. */
	public static final int NO_OPTIONS = 0;
	/** Option flag: the encoded text is one line. */
	public static final int DONT_BREAK_LINES = 8;

	private static final int LINE_LENGTH = 76;

	/** Base64 text of the bytes; without DONT_BREAK_LINES a newline follows every 76 characters. */
	public static String encodeBytes(byte[] data, int options)
	{
		String s = java.util.Base64.getEncoder().encodeToString(data);
		if ((options & DONT_BREAK_LINES) != 0 || s.length() <= LINE_LENGTH)
			return s;
		StringBuilder sb = new StringBuilder(s.length() + s.length() / LINE_LENGTH);
		for (int i = 0; i < s.length(); i += LINE_LENGTH)
		{
			if (i > 0)
				sb.append('\n');
			sb.append(s, i, Math.min(s.length(), i + LINE_LENGTH));
		}
		return sb.toString();
	}
}
