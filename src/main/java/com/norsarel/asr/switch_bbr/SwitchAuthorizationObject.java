package com.norsarel.asr.switch_bbr;

import cl.bbr.payment.MedioPago;

/**
 * Authorization object of a switch tender: its payment medium and the amount limits of its plan
 * (null = no limit).
 */
public class SwitchAuthorizationObject {

	public MedioPago swMedioPago;
	/**
	 * Boxed so that null can mean no limit.
	 */
	public Long swMontoMaximo;
	public Long swMontoMinimo;
}
