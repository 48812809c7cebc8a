// Replacement for the maker's library com.norsarel.switchclient: name/value switch message.
package com.norsarel.switchclient.sw;

public interface ISwitchMessage
{
	int getIntValue(String name);

	long getLongValue(String name);

	String getStringValue(String name);

	void setValue(String name, String value);

	void setValue(String name, Object value);
}
