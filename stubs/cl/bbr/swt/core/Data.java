// Replacement for the cl.bbr switch client library: name/value part of a switch message (header,
// request, response, context). The fields are kept as by the switch stand-in's NamedValues.
package cl.bbr.swt.core;

import com.norsarel.switchclient.standin.NamedValues;

public class Data extends NamedValues
{
	private static final long serialVersionUID = 1L;
}
