package com.norsarel.asr.switch_bbr;

/**
 * Shared names for switch card types, actions, data entry identifiers and screen messages; data
 * entry keys are six-character codes.
 */
public final class SwitchConst
{

  // Tarjetas
  public static final String SW_TARJETA_REGALO = "TarjetaRegalo";
  public static final String SW_TARJETA_PRESTO = "TarjetaPresto";
  public static final String SW_TARJETA_PRESTO_PAGO_MOVIL = "TarjetaPrestoPagoMovil";
  public static final String SW_TARJETA_DEBITO = "TarjetaDebito";
  public static final String SW_TARJETA_CREDITO = "TarjetaCredito";
  public static final String SW_TARJETA_RIPLEY = "TarjetaRipley";
  public static final String SW_TARJETA_CMR = "TarjetaCmr";
  public static final String SW_TARJETA_PRESTO_LIDER_MASTERCARD = "TarjetaPrestoLiderMasterCard";

  // Acciones
  public static final String SW_LEER_TARJETA_DEBITO_SPDH4 = "LeerTarjetaDebitoSPDH4";
  public static final String SW_LEER_TARJETA_CREDITO_SPDH4 = "LeerTarjetaCreditoSPDH4";
  public static final String SW_LEER_TARJETA_DEBITO = "LeerTarjetaDebito";
  public static final String SW_LEER_TARJETA_CREDITO= "LeerTarjetaCredito";
  public static final String SW_LEER_TARJETA_PRESTO = "LeerTarjetaPresto";
  public static final String SW_LEER_TARJETA_PRESTO_CON_PIN = "LeerTarjetaPrestoConPin";
  public static final String SW_LEER_TARJETA_PRESTO_CON_PIN_SPDH4 = "LeerTarjetaPrestoConPinSPDH4";
  public static final String SW_LEER_TARJETA_PRESTO_CON_PIN_TENDER_SPDH4 = "LeerTarjetaPrestoConPinTenderSPDH4";
  public static final String SW_LEER_TARJETA_PRESTO_PAGO_MOVIL = "LeerTarjetaPrestoPagoMovil";
  public static final String SW_LEER_TARJETA_PRESTO_PAGO_MOVIL_SPDH4 = "LeerTarjetaPrestoPagoMovilSPDH4";
  public static final String SW_LEER_TARJETA_PRESTO_LIDER_MASTERCARD = "LeerTarjetaPrestoLiderMasterCard";
  public static final String SW_LEER_TARJETA_PRESTO_LIDER_MASTERCARD_CODIGO_BARRA = "LeerTarjetaPrestoLiderMasterCardCodigoBarra";

  // entradas
  public static final String SW_VALE_CHEQUE = "ValeCheque";
  public static final String SW_TARJETA_INSTITUCION = "TarjetaInstitucion";
  public static final String SW_CHEQUE = "Cheque";
  /**
   * The K, S and M prefixes separate keyed, selected and detected entries of the same kind.
   */
  public static final String SW_K_CB = "SWKECB"; // entrada codigo banco
  public static final String SW_S_CB = "SWSCCB"; // entrada codigo banco
  public static final String SW_M_NT = "SWMSNT"; // busca codigo de tarjeta
                                                  // ingresado para asociar con
                                                  // swift (leestarjeta)
  public static final String SW_M_T1 = "SWMST1"; // numero de tarjeta
                                                  // detectado en el track dos
  public static final String SW_K_NT = "SWKENT"; // numero de tarjeta ingresado
                                                  // por teclado sin validacion
  public static final String SW_K_F = "SWKEFE"; // fecha de vencimiento
  public static final String SW_K_UT = "SWKEUT"; // ultimos cuatro digitos
  public static final String SW_K_CVV = "SWKECV"; // security code numeric ultimos 3 o ultimo
  public static final String SW_K_RUT = "SWKERU"; // ingreso de RUT cliente
  public static final String SW_K_TIA = "SWKETI"; // tipo de tarjeta ingresado
                                                  // por teclado
  public static final String SW_ME_EMP = "SWMEEM"; // mensaje de error
  public static final String SW_K_FOLIO = "SWKEFO"; // numero de folio por
                                                    // teclado
  public static final String SW_MI_B = "SWMIBA"; // banco detectado por numero
                                                  // de tarjeta
  public static final String SW_MI_P = "SWMIPL"; // diferido
  public static final String SW_MI_S = "SWMISE"; // servicio
  public static final String SW_MI_C = "SWMICU"; // numero de cuotas
  public static final String SW_K_B = "SWKEBA"; // banco ingresado manualmente
  public static final String SW_K_P = "SWKEPL"; // diferido ingresado
                                                  // manualmente
  public static final String SW_K_C = "SWKECU"; // numero de cuotas ingresado
                                                // manualmente
  public static final String SW_K_S = "SWKESE"; // servicio ingresado
                                                // manualmente
  public static final String SW_K_T = "SWKETE"; // telefono ingresado por
                                                // teclado
  public static final String SW_ME_TA = "SWMETA"; // tipo de ingreso de
                                                    // telefono o autorizacion
                                                    // o Rut
  public static final String SW_ME_TO = "SWMLOP"; // tipo ingreso para otros
  public static final String SW_ME_TP = "SWMTOP"; // tipo de ingreso para otros
                                                    // por teclado
  public static final String SW_K_CUO = "SWKECT"; // cuotas ingresadas por
                                                  // teclado
  public static final String SW_K_POS = "SWKEPO"; // numero de POS
  public static final String SW_K_VOU = "SWKEVO"; // numero de Vouher
  public static final String SW_K_BOL = "SWKEBO"; // numero de BOLETA
  public static final String SW_K_FEC = "SWKEFC"; // numero de FECHA
  public static final String SW_K_AUT = "SWKEAU"; // numero de AUTORIZACION

  /**
   * Entry that gets the amount to pay on the tender in use.
   */
  public static final String SW_O_MP = "SWOBMP"; // obtener el monto a pagar en
                                                  // el TENDER que se este
                                                  // utilizando
  public static final String SW_L_MIN = "SWLOMN"; // largo minimo valido de
                                                  // entrada por teclado
  public static final String SW_L_MAX = "SWLOMX"; // largo maximo valido de
                                                  // entrada por teclado
  public static final String SW_S_TA = "SWSTTA"; // sarabi servicio autorizacion
  public static final String SW_CON_PIN = "SWCPIN";
  public static final String SW_LIDER_MASTERCARD = "SWMAST";
  public static final String SW_SPDH4 = "SWSPD4";
  public static final String SW_NOT_MANUAL = "SWNMAN";

  public static final String SW_M_NUT = "SWSNUT"; // busca Numero unico de
                                                  // trqnsaccion asociado a la
                                                  // tarjeta (leerTarjeta)
  public static final String SW_K_NUT = "SWKNUT"; // Nunero unico de transaccion
                                                  // ingresado por teclado.

  public static final String SW_ESPERANDO_RESPUESTA = "Esperando Respuesta";
  public static final String SW_DESLICE_TARJETA = "Deslice la Tarjeta";
  public static final String SW_AUTORIZANDO_PAGOS = "Autorizando Pagos";
  public static final String SW_AUTORIZANDO_PIN = "Autorizando PIN";
  public static final String SW_AUTORIZANDO_LOTERIA = "Autorizando LOTERIA";
  public static final String SW_AUTORIZANDO_RECARGA = "Autorizando Recarga";  
  public static final String SW_CONSULTANDO_RECARGA = "Consultando Recarga";

}
