package com.norsarel.cbi;

/**
 * Implemented by verifiers whose codebar digits can be mapped before use.
 */
public interface IDecrypt {
	/**
	 * Metodo de decrypt
	 * @param value valor cifrado
	 * @return valor descifrado
	 */
	String decrypt(String value);
}
