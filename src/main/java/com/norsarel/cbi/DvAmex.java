/*
 * Checks a 26-digit codebar by weighting its first 24 digits, summing them and comparing the sum
 * mod 10 with the 25th digit. When the decrypt flag is set, each digit is first mapped through
 * claveInversa, and decrypt applies the same per-digit mapping to a whole string.
 */
package com.norsarel.cbi;

import java.util.Map;

/**
 * Codebar de 26 posiciones.
 * 
 * Algoritmo: Determine el DV de las primeras 24 posiciones y comparelo con la posicion 25.
 * Opcionalmente cada digito se descifra antes del calculo.
 */
public class DvAmex implements ICodebarVerifier, IDecrypt {

	private boolean decrypt;
	public final int[] clave = new int[] {0,1,2,3,4,5,6,7,8,9};
	public final int[] claveInversa = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
	
	// Default contrato
	public final int[] peso = new int[] { 1, 2, 3, 4, 5, 6, 6, 5, 4, 3, 2, 1, 
			1, 2, 3, 4, 5, 6, 6, 5, 4, 3, 2, 1 };
	
	public DvAmex() {
		decrypt = false;
	}
	
	@Override
	public boolean verify(String value, char dv) {
		// Only a 26-character value is checked; any other length returns false.
		if (value.length() == (peso.length + 2)) {
			int[] decrypt = new int[value.length()];
			for (int i = 0; i < decrypt.length; i++) {
				if (this.decrypt) {
					decrypt[i] = claveInversa[Integer.parseInt("" + value.charAt(i))];
				} else {
					decrypt[i] = Integer.parseInt("" + value.charAt(i));
				}
			}
			// Calcula dv con los primeros 24 byte
			int total = 0;
			for (int i = 0; i < peso.length; i++) {
				total += peso[i] * decrypt[i];
			}
			// E.g. a weighted total of 137 gives 7, which must equal the digit at index 24; the
			// last digit takes no part.
			int dvCalc = total % 10;
			return decrypt[peso.length] == dvCalc;
		} 
		return false;
	}
	
	@Override
	public void create(Map options) {}
	
	@Override
	public String decrypt(String value) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			// A non-digit character makes parseInt throw NumberFormatException.
			buffer.append("" + claveInversa[Integer.parseInt("" + value.charAt(i))]);
		}
		return buffer.toString();
	}
	
	public static void main(String[] argv) {
		System.out.println("22055723607555055518895315");
		DvAmex dv = new DvAmex();
		dv.decrypt = true;
		System.out.println(dv.verify("22055723607555055518895315",' '));
		System.out.println(dv.decrypt("22055723607555055518895315"));
	}	
	
	
}
