package com.norsarel.asr;

/**
 * Interfaz para Técnicas de Tender Authorization
 * o extender business logic implementado para validar Medios de Pago
 *
 */
public interface ITenderAuthorization extends IServiceAuthorization {
	/**
	 * Método que permite realizar Validaciones extras antes y/o Después de procesado el Tender.
	 * Puede usarse opcionalmente
	 */
  public ErrorCode authorize(int tenderCode,RunTime runTime,Item item, String tenderKey);
  /**
   * Método que permite realizar Validaciones extras durante el procesamiento del Tender.
   * Puede usarse opcionalmente
   */
  public ErrorCode validate(int tenderCode,RunTime runTime, Item item,String tenderKey);
  /**
   * Método que permite realizar Validaciones extras al término del procesamiento del Tender.
   * Puede usarse opcionalmente
   */
  public ErrorCode validateWithFinalAmount(int tenderCode,RunTime runTime, Item item,String tenderKey);
  /**
   * Método que permite realizar Validaciones extras al inicio del procesamiento del Tender.
   * Puede usarse opcionalmente
   */  
  public ErrorCode validateBeforeAmount(int tenderCode,RunTime runTime, Item item,String tenderKey);
  /**
   * Método que revierte el requerimiento de validación ya procesada o iniciada (cancel).
   * Puede usarse opcionalmente
   */  
  public void voidTender(int tenderCode,RunTime runTime, Item item, String tenderKey);
  /**
   * Método que revierte el requerimiento de validación final para todas las operaciones de medios de pago
   * utilizadas durante la transacción.
   * Puede usarse opcionalmente
   */ 
  public void voidAll(RunTime runTime,String tenderKey);
}
