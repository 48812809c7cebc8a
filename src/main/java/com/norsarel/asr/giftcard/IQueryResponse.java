package com.norsarel.asr.giftcard;

/**
 * Objeto que encapsula la respuesta a un query 
 * 
 */
public interface IQueryResponse extends IOperationResponse {
}
