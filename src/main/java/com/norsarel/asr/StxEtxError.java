package com.norsarel.asr;

/**
 * Error of the STX/ETX framed protocol: a frame could not be sent on the connection.
 */
public class StxEtxError extends Exception {

	/**
	 * Checked, so every caller of send must handle a failed frame.
	 */
	private static final long serialVersionUID = 1L;

	public StxEtxError(String message) {
		super(message);
	}

	public StxEtxError(String message, Throwable cause) {
		super(message, cause);
	}
}
