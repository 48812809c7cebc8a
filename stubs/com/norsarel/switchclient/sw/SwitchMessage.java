// Replacement for the maker's library com.norsarel.switchclient: map-backed switch message.
package com.norsarel.switchclient.sw;

import java.util.LinkedHashMap;
import java.util.Map;

public class SwitchMessage implements ISwitchMessage
{
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	/** Missing or non-numeric fields read as 0. */
	public int getIntValue(String name)
	{
		return (int) getLongValue(name);
	}

	public long getLongValue(String name)
	{
		String v = values.get(name);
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

	public void setValue(String name, String value)
	{
		if (value == null)
			values.remove(name);
		else
			values.put(name, value);
	}

	public void setValue(String name, Object value)
	{
		setValue(name, value == null ? null : value.toString());
	}

	public Map<String, String> getValues()
	{
		return values;
	}
}
