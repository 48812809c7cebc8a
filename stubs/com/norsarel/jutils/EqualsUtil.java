// Replacement for the maker's library com.norsarel.jutils: null-safe equality for equals() methods.
package com.norsarel.jutils;

public final class EqualsUtil
{
	private EqualsUtil()
	{
	}

	/** True when both are null or a.equals(b). */
	public static boolean areEqual(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
