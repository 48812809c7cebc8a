package com.norsarel.cbi;

import com.norsarel.jutils.Util;

import java.util.Map;

/**
 * AAAAAAAAAAAAAFFFTLLLLLTTTTTTTTTTVVVPD
 * 
 * Donde:
 * <ul>
 * <li>AAAAAAAAAAAAA: Codigo agencia global</li>
 * <li>FFF: Formato</li>
 * <li>T:   Tipo de Codigo</li>
 * <li>LLLLL: Codigo loyalty (Agencia)</li>
 * <li>TTTTTTTTTT: Codigo secuencial</li>
 * <li>VVV: Codigo de indicacion</li>
 * <li>P: Digito de paridad</li>
 * <li>D: Digito verificador</li>
 * </ul>
 */
public class DvAccor implements ICodebarVerifier {
	
	/**
	 * Variedad 'Accor'
	 */
	public DvAccor() {
	}
	
	/* (non-Javadoc)
	 * @see com.norsarel.cbi.ICodebarVerifier#verify(java.lang.String, char)
	 */
	@Override
	public boolean verify(String value, char dv) {
		// Reads positions 1 to 26; longer values are accepted and their extra digits ignored.
		if( value.length() >= 26 ) {
			int total = 0;
			// Positions 1 to 13 weigh 1 to 13.
			for (int i = 1; i <= 13; i++) {
				total += i * Util.parseInt(Character.toString(value.charAt(i - 1)));
			}
			// Position 14 weighs 13 as well.
			total += 13 * Util.parseInt(Character.toString(value.charAt(13)));
			for (int i = 15; i <= 26; i++) {
				// Positions 15 to 26 weigh 12 down to 1. The check digit is the total mod 10, e.g.
				// a total of 247 gives '7'.
				total += (15 - i + 12) * Util.parseInt(Character.toString(value.charAt(i - 1)));
			}
			String dvCal = Integer.toString(total % 10);
			if (dvCal.charAt(0) == dv) {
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
		System.out.println("5410101710066823869000070014");
		System.out.println(new DvAccor().verify("5410101710066823869000070014", '1'));
		System.out.println("5110115101000000001000070037");
		System.out.println(new DvAccor().verify("5110115101000000001000070030", '3'));

		System.out.println("541010171090000000100007001");
		System.out.println(new DvAccor().verify("541010171090000000100007001", '1'));
	}
}
