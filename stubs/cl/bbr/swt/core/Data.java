// Replacement for the cl.bbr switch client library: name/value part of a switch message (header,
// request, response, context).
package cl.bbr.swt.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class Data
{
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	/** null when the field is absent. */
	public String getStringValue(String name)
	{
		return values.get(name);
	}

	/** 0 when the field is absent or not numeric. */
	public long getLongValue(String name)
	{
		String v = values.get(name);
		try {
			return v == null ? 0 : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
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
