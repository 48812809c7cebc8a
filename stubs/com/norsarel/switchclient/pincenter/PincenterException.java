// Replacement for the maker's library com.norsarel.switchclient: a prepaid product was refused.
package com.norsarel.switchclient.pincenter;

public class PincenterException extends RuntimeException
{
	public PincenterException(String message)
	{
		super(message);
	}
}
