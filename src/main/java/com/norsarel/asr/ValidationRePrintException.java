/*
 * Exception for a failed reprint, holding an error text and its JposException; the no-argument
 * form leaves both null and sets noMessage.
 */
package com.norsarel.asr;

import jpos.JposException;

@SuppressWarnings("serial")
public class ValidationRePrintException extends Exception
{
	public final boolean noMessage;
	public final String errorString;
	public final JposException e; 

	public ValidationRePrintException(String es, JposException Ee)
	{
		errorString = es;
		e = Ee;
		noMessage = false;
	}

	public ValidationRePrintException()
	{
		errorString = null;
		e = null;
		noMessage = true;
	}

	/**
	 * errorString is never passed to the superclass, so the reason shows only the class name.
	 */
	public String toString()
	{
		return "ValidationRePrintException Reason=" + super.toString();
	}

};
