package com.norsarel.asr.giftcard;

/**
 * Objeto que encapsula una respuesta a una reversion de transaccion
 */
public interface IRevTrxBeginResponse extends IOperationResponse {
}
