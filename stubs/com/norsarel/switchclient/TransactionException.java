// Replacement for the maker's library com.norsarel.switchclient: a switch transaction could not be
// sent or answered.
package com.norsarel.switchclient;

public class TransactionException extends RuntimeException
{
	public TransactionException(String message)
	{
		super(message);
	}

	public TransactionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
