// Stand-in for the printf library com.braju.format: C printf formatting, handed on to String.format.
package com.braju.format;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Format
{
	/** A C conversion: flags, width, precision and conversion character. */
	private static final Pattern SPEC = Pattern.compile("%([-#+ 0,(]*)(\\d+)?(\\.\\d+)?([a-zA-Z%])");

	/** C printf of the parameters; the C integer conversions %i and %u are taken as %d. */
	public static String sprintf(String fmt, Parameters p)
	{
		Matcher m = SPEC.matcher(fmt);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String conv = m.group(4);
			if (conv.equals("i") || conv.equals("u"))
				conv = "d";
			String spec = "%" + m.group(1) + (m.group(2) == null ? "" : m.group(2)) + (m.group(3) == null ? "" : m.group(3)) + conv;
			m.appendReplacement(sb, Matcher.quoteReplacement(spec));
		}
		m.appendTail(sb);
		return String.format(sb.toString(), p.toArray());
	}
}
