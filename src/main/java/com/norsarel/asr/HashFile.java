/*
 * Subclass of HshIo whose shorter constructor supplies mode 1 and showError true and passes the
 * other arguments to the superclass unchanged.
 */
package com.norsarel.asr;

// -----------------------------------------------------
public class HashFile extends HshIo
{
	// ---------------------------------------------------
	public HashFile (String id, int keySize, int recSize)
	{
		this (id, keySize, recSize, 1, true);
	}
	// ---------------------------------------------------
	public HashFile (String id, int keySize, int recSize, int mode, boolean showError)
	{
		super (id, keySize, recSize, mode, showError);
	}
}
