package com.norsarel.asr;

/** Recomputes the mix-match promotions after the items changed. */
class UpSet
{
	static void mix_match()
	{
		// This only forwards; behaviour changes belong in Match.mix_match.
		Match.mix_match();
	}
}
