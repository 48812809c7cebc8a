/*
 * Holds shared constants for the switch package: discount levels, a Promovar discount code and two
 * switch names.
 */
package com.norsarel.asr._switch;

public class Constants {

	public static final int DP_DESCUENTO_CLIENTE_LEVEL = 1;
	/**
	 * This shares level 1 with DP_DESCUENTO_CLIENTE_LEVEL, so the two cannot be told apart by
	 * value.
	 */
	public static final int DP_TERCERA_EDAD_LEVEL = 1;
	public static final int DP_CODELCO_LEVEL = 2;
	public static final int DP_ARMADA_LEVEL = 3;
	public static final int DP_CASINO_LEVEL = 4;



	/**
	 * Promovar porcentaje de descuento
	 */
	public static final int DP_PROMOVAR_PORCENTAJE_DESCUENTO = 2001;

	public static final String ESS_SWITCH = "Switch";
	public static final String ESS_SWITCH_CHEQUE = "Switch-Cheque";
	
}
