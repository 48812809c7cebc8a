// Replacement for the maker's library com.norsarel.jutils: passwords kept in a JCEKS key store.
package com.norsarel.jutils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;

import org.apache.log4j.Level;

public class NCRKeyStore
{
	/** System property (e.g. set in GdPos.env) with the password of the key store and its entries; empty when unset. */
	public static final String PASSWORD_PROPERTY = "asr.KeystorePassword";

	/**
	 * The password stored under the alias as a secret key entry of the JCEKS key store file
	 * (its key bytes are the UTF-8 password); null (logged) when the file or the entry cannot be read.
	 */
	public String getPasswordFromKeystore(String alias, String keystoreFile)
	{
		char[] storePassword = System.getProperty(PASSWORD_PROPERTY, "").toCharArray();
		try
		{
			KeyStore ks = KeyStore.getInstance("JCEKS");
			InputStream in = new FileInputStream(keystoreFile);
			try
			{
				ks.load(in, storePassword);
			}
			finally
			{
				in.close();
			}
			Key key = ks.getKey(alias, storePassword);
			if (key == null)
			{
				Log.group(NCRKeyStore.class).error("No entry " + alias + " in " + keystoreFile);
				return null;
			}
			return new String(key.getEncoded(), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			Log.stackTrace(Level.ERROR, NCRKeyStore.class, "Cannot read " + alias + " from " + keystoreFile, e);
			return null;
		}
	}
}
