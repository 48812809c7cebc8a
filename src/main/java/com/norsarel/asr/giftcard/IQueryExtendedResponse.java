package com.norsarel.asr.giftcard;

/**
 * Objeto que encapsula la respuesta a un query extendido
 */
public interface IQueryExtendedResponse extends IOperationResponse {
	/**
	 * Extends the base response with a code and customer identification.
	 */
	public int getCode();
	public String getCustomerIdentificationType();
	public String getCustomerIdentificationNumber();
}
