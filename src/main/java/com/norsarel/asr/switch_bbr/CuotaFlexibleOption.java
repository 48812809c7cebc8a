package com.norsarel.asr.switch_bbr;

/**
 * One flexible instalment option answered by the switch: option number, instalments, instalment
 * value and interest.
 */
public class CuotaFlexibleOption {

	public final int index;
	public final int numCuotas;
	public final int valorCuota;
	public final int interes;

	/**
	 * All fields are final and stored as given.
	 */
	public CuotaFlexibleOption(int index, int numCuotas, int valorCuota, int interes) {
		this.index = index;
		this.numCuotas = numCuotas;
		this.valorCuota = valorCuota;
		this.interes = interes;
	}
}
