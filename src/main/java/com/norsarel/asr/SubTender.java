package com.norsarel.asr;

/** Sub-tender of a tender media (e.g. card brand): code and description. */
public class SubTender
{
	final int code;
	final String text;

	/**
	 * The code is the key: TndMedia.addSubtender replaces an entry with the same code.
	 */
	public SubTender(int code, String text)
	{
		this.code = code;
		this.text = text;
	}
}
