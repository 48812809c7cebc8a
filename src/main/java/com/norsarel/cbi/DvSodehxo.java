package com.norsarel.cbi;

import com.norsarel.jutils.Util;

import java.util.Map;

/**
 * Codebar de 26 posiciones, con el dv en la posicion 13.
 * 
 * Algoritmo: De izquierda a derecha se multiplican por la serie y se suman sus productos, se divide entre 11 y se resta el modulo con 11.
 * Si el resultado es mayor o igual a 10, el dv es cero sino el dv es lo que resulta de la resta. 
 * 
 */
public class DvSodehxo implements ICodebarVerifier {

	public final int[] peso = new int[] {6,5,0,4,3,2,7,6,5,4,3,2, 
	                                     0,7,6,5,4,3,2,0,7,6,5,4,3,2 };
	
	public DvSodehxo() {
	}
	
	@Override
	public boolean verify(String value, char dv) {
		// Exactly 26 digits; the check digit sits at index 12 and weighs zero, as do indexes 2 and
		// 19.
		if( value.length() == peso.length ) {
			// Calcula dv con todas las posiciones (la del dv tiene peso cero)
			int total = 0;
			for (int i = 0; i < peso.length; i++) {
				total += peso[i] * Util.parseInt(Character.toString(value.charAt(i)));
			}
			// Same as 11 - total mod 11, e.g. a total of 100 gives 11 - 1 = 10, mapped to 0.
			int dvCalc = 11 - (total - (total / 11) * 11);
			dvCalc = dvCalc > 9 ? 0 : dvCalc;
			// Comparamos el DV calculado con el de la etiqueta
			if( dvCalc == Util.parseInt(Character.toString(value.charAt(12))) ) {
				return true;
			}
		} 
		return false;
	}
	
	/**
	 * Creates the verifier using the given arguments
	 * @param options Cada una de los argumentos se pasan como opcion de la cadena, un verificador no tiene argumentos.
	 *        Colocar el numero de correlativo del argumento iniciando en cero.
	 */
	@Override
	public void create(Map options) {}

	
	public static void main(String[] argv) {
		System.out.println("73000460771653101080001000");
		System.out.println(new DvSodehxo().verify("73000460771653101080001000",' '));
		System.out.println("73042000005353006110000800");
		System.out.println(new DvSodehxo().verify("73042000005353006110000800",' '));
		System.out.println("73003593246403103130000200");
		System.out.println(new DvSodehxo().verify("73003593246403103130000200",' '));
	}

}
