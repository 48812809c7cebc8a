package com.norsarel.cbi;

import com.norsarel.jutils.Util;

import java.util.Map;

/**
 * Codebar de 28 posiciones.
 * 
 * Algoritmo: Determine el primer dv con las posiciones 1-12 y el segundo 
 * con las posiciones 13-24, sumando los digitos de cada producto, y 
 * comparelos con las posiciones 25 y 26.
 * 
 */
public class DvEfectivoBono implements ICodebarVerifier {

	public final int[] peso = new int[] { 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2 };
	
	public DvEfectivoBono() {
	}
	
	/* (non-Javadoc)
	 * @see com.norsarel.cbi.ICodebarVerifier#verify(java.lang.String, char)
	 */
	@Override
	public boolean verify(String value, char dv) {
		// Exactly 28 digits: two 12-digit blocks, check digits at indexes 24 and 25, then two
		// unchecked digits.
		if( value.length() == (peso.length * 2 + 4) ) {
			// Calcula dv con los primeros 12 byte
			int total = 0;
			for (int i = 0; i < peso.length; i++) {
				total += add(peso[i] * Util.parseInt(Character.toString(value.charAt(i))));
			}
			// Luhn-style check: a total of 23 gives 7, a total of 30 gives 10, which becomes 0.
			int dv1 = 10 - total % 10;
			dv1 %= 10;
			total = 0;
			// Calcula dv con los bytes 13-24
			for (int i = 0; i < peso.length; i++) {
				total += add(peso[i] * Util.parseInt(Character.toString(value.charAt(i + peso.length))));
			}
			int dv2 = 10 - total % 10;
			dv2 %= 10;
			// Comparamos ambos DV calculados con los de la etiqueta
			return dv1 == Integer.parseInt("" + value.charAt(24)) 
				&& dv2 == Integer.parseInt("" + value.charAt(25));
		} 
		return false;
	}

	/**
	 * Sums the digits of a product; the largest is 2 × 9 = 18, giving 1 + 8 = 9.
	 */
	private int add(int val) {
		if (val > 9) {
			return (val % 10) + (val / 10);
		}
		return val;
	}
	
	/**
	 * Creates the verifier using the given arguments
	 * @param options Cada una de los argumentos se pasan como opcion de la cadena, un verificador no tiene argumentos.
	 *        Colocar el numero de correlativo del argumento iniciando en cero.
	 */
	@Override
	public void create(Map options) {}

	
	public static void main(String[] argv) {
		System.out.println("0201044128780812310005007218");
		System.out.println(new DvEfectivoBono().verify("0201044128780812310005007218",' '));
	}
}
