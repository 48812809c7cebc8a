// Replacement for the maker's library com.norsarel.cem.loyalty: version of the loyalty client.

package com.norsarel.cem.loyalty;

import com.norsarel.jutils.Version;

public final class LoyaltyClientVersion
{
	/** Minor 26: newer than every versioned connection class, so the latest connection is used. */
	public static final Version VERSION = new Version(1, 26, 0);

	private LoyaltyClientVersion()
	{
	}
}
