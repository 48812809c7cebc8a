/*
 * Extends Validation with a private constructor forwarding code, station and place.
 */
package com.norsarel.asr;

public class ValidationConstants extends Validation
{
	private ValidationConstants(int code, int station, int printingPlace) {
		super(code, station, printingPlace);
	}
}
