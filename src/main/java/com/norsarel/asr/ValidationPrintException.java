package com.norsarel.asr;

/**
 * This kind of exception is used to rethrow a validation/printing error to the
 * caller
 */

public class ValidationPrintException extends Exception {
	public final String errorString;
	
	/**
	 * The reprint flag is not stored.
	 */
	public ValidationPrintException(String errorString, boolean reprint) {
		this.errorString = errorString;
	}

	public ValidationPrintException() {
		errorString = null;
	}

	@Override
	public String toString() {
		// Uses the base exception text, so errorString does not appear in this output.
		return "ValidationPrintException Reason=" + super.toString();
	}
}
