package com.norsarel.cbi;

import com.norsarel.asr.Barcodes;

import java.util.Map;

/**
 * Interleaved 2 of 5 Fecha-Codebar-dv
 */
public class Interleaved25 implements ICodebarVerifier {

	/* (non-Javadoc)
	 * @see com.norsarel.cbi.ICodebarVerifier#verify(java.lang.String, char)
	 */
	@Override
	public boolean verify(String value, char dv) {
		// Barcodes computes the Mod 10 encoding of the value; only its last character is compared
		// with dv.
		String encoding = Barcodes.Interleaved2of5Mod10(value);
		if (encoding.charAt(encoding.length() - 1) == dv) {
			return true;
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

	/**
	 * Each case passes the printed codebar without its last digit, and that digit as dv.
	 */
	public static void main(String[] argv) {
		System.out.println("Accor 5410101710900000001000070012");
		System.out.println(new Interleaved25().verify("541010171090000000100007001", '2'));
		System.out.println("Accor 5410101710066823869000070014");
		System.out.println(new Interleaved25().verify("541010171006682386900007001", '4'));
		System.out.println("Luncheon 650300000136424882");
		System.out.println(new Interleaved25().verify("6503000001364248", '2'));
		System.out.println("Luncheon 220000500202944121  ");
		System.out.println(new Interleaved25().verify("22000050020294412", '1'));
		System.out.println("Luncheon 400000500131524055  ");
		System.out.println(new Interleaved25().verify("40000050013152405", '5'));
		System.out.println("Patagonia credito 300011621007114510010002  ");
		System.out.println(new Interleaved25().verify("30001162100711451001000", '2'));
		System.out.println("511011510100000000100007003");
		System.out.println(new Interleaved25().verify("511011510100000000100007003", '1'));
	}
}
