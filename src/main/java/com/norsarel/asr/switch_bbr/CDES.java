package com.norsarel.asr.switch_bbr;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, no padding) decryption of the PIN blocks the switch sends. The key is the first 8
 * bytes of the key text. A block travels as 16 hex digits; Comprimir packs them into the 8 bytes
 * Descifrar takes.
 */
public class CDES {

	private final Cipher cipher;

	public CDES(String key) throws GeneralSecurityException {
		// The key text is taken as ISO-8859-1 bytes, cut to 8 bytes or padded with zero bytes up
		// to 8.
		byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.ISO_8859_1), 8);
		// With no padding, Descifrar needs data in multiples of 8 bytes.
		cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)));
	}

	/** First block (16 hex digits) of hex as 8 bytes. */
	public byte[] Comprimir(String hex) {
		// Only the first 16 digits are used. A non-hex pair throws NumberFormatException; e.g.
		// "0A..." gives 0x0A as the first byte.
		if (hex == null || hex.length() < 16)
			throw new IllegalArgumentException("Bloque cifrado incompleto");
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/**
	 * Synchronized because every call uses the one Cipher object.
	 */
	public synchronized byte[] Descifrar(byte[] data) throws GeneralSecurityException {
		return cipher.doFinal(data);
	}
}
