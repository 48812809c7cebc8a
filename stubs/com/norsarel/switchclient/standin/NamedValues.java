// Stand-in helper shared by the replacements of the maker's switch client library
// com.norsarel.switchclient and of the cl.bbr switch client: the name/value fields of a switch
// message (request or answer). A field set to null is removed; numbers read 0 when the field is
// absent or not numeric.
package com.norsarel.switchclient.standin;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class NamedValues implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	/** 0 when v is null or not numeric. */
	public static long toLong(String v)
	{
		try {
			return v == null ? 0 : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** null when the field is absent. */
	public String getStringValue(String name)
	{
		return values.get(name);
	}

	/** 0 when the field is absent or not numeric. */
	public long getLongValue(String name)
	{
		return toLong(values.get(name));
	}

	public int getIntValue(String name)
	{
		return (int) getLongValue(name);
	}

	public void setValue(String name, String value)
	{
		if (value == null)
			values.remove(name);
		else
			values.put(name, value);
	}

	public void setValue(String name, int value)
	{
		setValue(name, "" + value);
	}

	public void setValue(String name, long value)
	{
		setValue(name, "" + value);
	}

	public Map<String, String> getValues()
	{
		return values;
	}
}
