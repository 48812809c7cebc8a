package com.norsarel.asr.giftcard;

/**
 * Definicion de la respuesta de una operación de gift card
 *
 */

public interface IOperationResponse {

	/**
	 * Common fields every gift card operation response carries; amounts are long values.
	 */
	public int getErrorCode();
	public String getErrorMessage();
	public long getNetAmount();
	public long getInitialAmount();
	public String getStatus();
	public String getReservedField1();
	public String getReservedField2();
	public String getReservedField3();
	public String getReservedField4();
	public String getReservedField5();
}
