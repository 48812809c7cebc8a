// Replacement for the maker's library com.norsarel.switchclient: map-backed switch message (the
// fields kept as by the switch stand-in's NamedValues).
package com.norsarel.switchclient.sw;

import com.norsarel.switchclient.standin.NamedValues;

public class SwitchMessage extends NamedValues implements ISwitchMessage
{
	private static final long serialVersionUID = 1L;

	public void setValue(String name, Object value)
	{
		setValue(name, value == null ? null : value.toString());
	}
}
