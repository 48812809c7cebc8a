package com.norsarel.asr.giftcard;

/**
 * Objeto que encapsula la respuesta a un inicio de transaccion
 */
public interface ITrxBeginResponse extends IOperationResponse {
	/**
	 * Authorization code returned when a transaction begins.
	 */
	public String getAuthCode();
}
