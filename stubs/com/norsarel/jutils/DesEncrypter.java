// Replacement for the maker's library com.norsarel.jutils: DES text encryption (javax.crypto).
package com.norsarel.jutils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class DesEncrypter
{
	private static final String ALGORITHM = "PBEWithMD5AndDES";
	private static final byte[] SALT = { (byte) 0x4a, (byte) 0x9c, (byte) 0x21, (byte) 0x5e, (byte) 0xd3, (byte) 0x07, (byte) 0xb8, (byte) 0x66 };
	private static final int ITERATIONS = 19;

	private final Cipher cipher;

	/** DES cipher keyed by the pass phrase (any length). */
	public DesEncrypter(String passPhrase)
	{
		try
		{
			SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(passPhrase.toCharArray()));
			cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(SALT, ITERATIONS));
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("DES not available", e);
		}
	}

	/** DES encryption of the UTF-8 text, as Base64 text. */
	public synchronized String encrypt(String plain)
	{
		try
		{
			return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("DES encryption failed", e);
		}
	}
}
