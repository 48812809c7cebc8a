// Replacement for the maker's library com.norsarel.jutils: hash accumulation for hashCode() methods.
package com.norsarel.jutils;

public final class HashCodeUtil
{
	private static final int PRIME = 37;

	private HashCodeUtil()
	{
	}

	public static int hash(int seed, int v)
	{
		return PRIME * seed + v;
	}

	public static int hash(int seed, long v)
	{
		return PRIME * seed + (int) (v ^ (v >>> 32));
	}

	/** A null string adds 0. */
	public static int hash(int seed, String v)
	{
		return PRIME * seed + (v == null ? 0 : v.hashCode());
	}
}
