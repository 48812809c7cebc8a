package com.norsarel.asr;

import java.util.HashMap;
import java.util.Map;

/**
 * Operator texts by number, loaded from the Strings block of P_REGCONF (MNemo = text, Super =
 * head, Menu = menu, Error = info, Order = hint, Diag = diag). A text not configured is "".
 */
public class Mnemo
{
	/**
	 * HashMap is not thread-safe, so get and set lock each map on itself.
	 */
	private static final Map<Integer, String> text = new HashMap<Integer, String>();
	private static final Map<Integer, String> head = new HashMap<Integer, String>();
	private static final Map<Integer, String> menu = new HashMap<Integer, String>();
	private static final Map<Integer, String> info = new HashMap<Integer, String>();
	private static final Map<Integer, String> hint = new HashMap<Integer, String>();
	private static final Map<Integer, String> diag = new HashMap<Integer, String>();

	private static String get(Map<Integer, String> map, int ind)
	{
		String s;
		synchronized (map)
		{
			s = map.get(Integer.valueOf(ind));
		}
		// Callers get "" for a text that is not configured, never null.
		return s == null ? "" : s;
	}

	private static void set(Map<Integer, String> map, int ind, String value)
	{
		synchronized (map)
		{
			// null is stored as "", so an empty text and a missing one read the same.
			map.put(Integer.valueOf(ind), value == null ? "" : value);
		}
	}

	/** Operator text (MNemo). */
	public static String getText(int ind)
	{
		return get(text, ind);
	}

	/** Menu / transaction title (Menu). */
	public static String getMenu(int ind)
	{
		return get(menu, ind);
	}

	/** Error / information message (Error). */
	public static String getInfo(int ind)
	{
		return get(info, ind);
	}

	public static void setText(int ind, String value)
	{
		set(text, ind, value);
	}

	public static void setHead(int ind, String value)
	{
		set(head, ind, value);
	}

	public static void setMenu(int ind, String value)
	{
		set(menu, ind, value);
	}

	public static void setInfo(int ind, String value)
	{
		set(info, ind, value);
	}

	public static void setHint(int ind, String value)
	{
		set(hint, ind, value);
	}

	public static void setDiag(int ind, String value)
	{
		set(diag, ind, value);
	}
}
