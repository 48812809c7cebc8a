package com.norsarel.asr;

/**
 * Interfaz que permite controlar lectura de Código de Barras al Escanear documentos de identidad (DNI Chileno u otro)
 * Obliga a Definir getNumberFromString que recibe el String RUT Y lo Decodifica
 */
public abstract interface IMiscTransactionTypes {
  /**
   * Takes the raw scanned barcode string and returns the number decoded from it.
   */
  public abstract String getNumberFromString(String stringBarcode);
}
