// Replacement for the maker's library com.norsarel.jutils: string, parse, file and reflection helpers.
package com.norsarel.jutils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Level;

public final class Util
{
	private Util()
	{
	}

	/** Copies the file, replacing the target. */
	public static void copyFile(String from, String to) throws IOException
	{
		Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
	}

	/** New instance of the named class through its no-arg constructor; null when the name is empty or the class cannot be made. */
	public static Object createInstance(String className)
	{
		if (className == null || className.trim().length() == 0)
			return null;
		try
		{
			return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			Log.stackTrace(Level.ERROR, Util.class, "Cannot create instance of " + className, e);
			return null;
		}
		catch (LinkageError e)
		{
			Log.stackTrace(Level.ERROR, Util.class, "Cannot create instance of " + className, e);
			return null;
		}
	}

	/**
	 * Parses "class;value;key=value;..." into a map: a "key=value" part goes under its key, any
	 * other part under its position ("0" = first part, the class name). Empty text gives an empty map.
	 */
	public static Map<String, String> createOptions(String spec)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (spec == null || spec.trim().length() == 0)
			return map;
		String[] parts = spec.split(";", -1);
		for (int i = 0; i < parts.length; i++)
		{
			String part = parts[i].trim();
			int eq = part.indexOf('=');
			if (eq > 0)
				map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			else
				map.put("" + i, part);
		}
		return map;
	}

	/** Pads s with c up to len characters: left = true pads on the left. Longer text is kept whole. */
	public static String pad(String s, int len, char c, boolean left)
	{
		if (s == null)
			s = "";
		if (s.length() >= len)
			return s;
		StringBuilder sb = new StringBuilder(len);
		if (!left)
			sb.append(s);
		for (int i = s.length(); i < len; i++)
			sb.append(c);
		if (left)
			sb.append(s);
		return sb.toString();
	}

	/** Left-pads s with c up to len characters. */
	public static String padLeft(String s, int len, char c)
	{
		return pad(s, len, c, true);
	}

	/** true for "true", "yes", "y", "on" or "1" (any case, blanks ignored); false otherwise. */
	public static boolean parseBoolean(String s)
	{
		if (s == null)
			return false;
		s = s.trim();
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y")
				|| s.equalsIgnoreCase("on") || s.equals("1");
	}

	/** Integer value of the trimmed text; 0 when it is empty or not a number. */
	public static int parseInt(String s)
	{
		return (int) parseLong(s);
	}

	/** Long value of the trimmed text; 0 when it is empty or not a number. */
	public static long parseLong(String s)
	{
		if (s == null)
			return 0;
		s = s.trim();
		if (s.length() == 0)
			return 0;
		try
		{
			return Long.parseLong(s);
		}
		catch (NumberFormatException e)
		{
			Log.group(Util.class).warn("Not a number: '" + s + "'");
			return 0;
		}
	}

	/** Whole content of the text file. */
	public static StringBuffer readAsciiFile(File f) throws IOException
	{
		return new StringBuffer(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
	}
}
