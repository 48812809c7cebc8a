/*
 * Defines the identifier strings under which data entry values are stored and looked up.
 * DataEntryUtils implements this interface so it can use the constants without qualification.
 * DataEntryReceptor matches identifiers with exact, case-sensitive equals, and it reads the entry
 * under DT_FORMAT as the pattern for getDataEntryAsDate(String).
 */
package com.norsarel.asr;

/**
 * Tokens importantes de la entrada de datos
 * 
 */
public interface DataEntryTags {

	// Checkers
	public static final String		DT_NRO_TARJETA 			= "NRTARJ";
	/**
	 * Changing any value here changes the key used for storage; entries saved under the old string
	 * are no longer found, and getDataEntry then falls back to its empty result.
	 */
	public static final String		DT_INGRESO_MANUAL 		= "MANUAL";
	public static final String		DT_TIPO_ID				= "TIPOID";
	public static final String		DT_INGRESO_DNI 			= "_DNI";
	public static final String		DT_TRACK1				= "TRCK1";
	public static final String		DT_TRACK2				= "TRCK2";

	// Montos
	public static final String		DT_SALDO		 		= "SALDO";
	public static final String		DT_MONTO 				= "MONTO";

	public static final String		DT_FECHA 				= "FECHA";
	public static final String		DT_HORA 				= "HORA";

	public static final String		DT_NRO_TELEFONO 		= "NRTELE";
	public static final String		DT_NRO_CHEQUE			= "CHEQUE";

	public static final String		DT_TICKET				= "TICKET";

	public static final String		DT_CODIGO				= "CODIGO";
	public static final String		DT_SIZE					= "SIZE";

	public static final String		DT_CLIENTE				= "CLIENT";
	public static final String		DT_NRO					= "NRO";
	public static final String		DT_MODO					= "MODO";
	public static final String		DT_TERMINAL				= "TERM";
	public static final String		DT_STORE				= "STORE";
	public static final String		DT_ORDER				= "ORDER";
	/**
	 * getDataEntryAsDate(String) builds a non-lenient SimpleDateFormat from the value under this
	 * key, so that value must be a valid pattern such as ddMMyy. A date that does not fit the
	 * pattern returns null, while an invalid pattern throws IllegalArgumentException, which that
	 * method does not catch.
	 */
	public static final String		DT_FORMAT				= "_FORMAT";
	public static final String		DT_CUOTAS				= "CUOTAS";
	public static final String		DT_AUTORIZACION			= "CODAUT";
	public static final String		DT_ONLINE				= "ONLINE";
	public static final String		DT_CODIGO_MONEDA_ISO	= "MONISO";
	
	public static final String		DT_NUMERO_CUPON			= "NROCUP";
	
	public static final String		DT_PLAN					= "PLAN";
	public static final String		DT_MARCA				= "MARCA";
	public static final String		DT_TRANSACCION_ORIGINAL	= "TRAORI";
	public static final String		DT_NUMERO_LOTE			= "NROLOT";
	public static final String		DT_NUMERO_CUPON_ORIGINAL= "CUPORI";
	public static final String		DT_STORE_ORIGINAL	 	= "STOORI";
	public static final String		DT_FECHA_ORIGINAL		= "FECORI";
	public static final String		DT_POS_ORIGINAL			= "POSORI";

	public static final String		DT_CUPON			    	= "CUPON";

	public static final String		DT_BILL_DISPENSER_CASH_COUNT	= "BDCSCT";
	public static final String		DT_BILL_ACCEPTOR_CASH_COUNT	    = "BACSCT";
	public static final String		DT_BILL_DISPENSER_TOTAL_DISPENSED = "TOTDIS";
	public static final String		DT_BILL_DISPENSER_LAST_ADJUST	= "LSTADJ";

	public static final String		DT_NRO_TRANSACTION			    = "NROTRA";
	public static final String      DT_NRO_DOCUMENTO                = "NRODOC";

}
