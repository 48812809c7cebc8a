package com.norsarel.asr;

public class IdcTypeCla
{

  /** Artículo especial (REC.LOG="h") */
  public static final IdcType SPECIAL_ITEM = IdcType.createCustomerType('h');

  /** Información fiscal (REC.LOG="a") */
  public static final IdcType FISCAL_INFO = IdcType.createCustomerType('a');

  /** Impuestos fiscales (REC.LOG="j") */
  public static final IdcType FISCAL_TAX = IdcType.createCustomerType('j');

  /** Información fiscal adicional (REC.LOG="m") */
  public static final IdcType FISCAL_ADDITIONAL_INFO = IdcType.createCustomerType('m');

  /** Garantía del articulo (REC.LOG="g") */
  public static final IdcType WARRANTY = IdcType.createCustomerType('g');

  /** Diversos (REC.LOG="z") */
  public static final IdcType MISCELLANEOUS = IdcType.createCustomerType('z');

  /** Diversos nuevos registros (REC.LOG="y") */
  public static final IdcType MISCELLANEOUS_2 = IdcType.createCustomerType('y');
}
