package com.norsarel.asr;

/** ESS authorization profile: checker range from..to authorizing at the level. */
class EssAuthProfile
{
	/**
	 * All fields are final: a profile cannot change once it is built.
	 */
	private final int from;
	private final int to;
	private final int level;

	EssAuthProfile(int from, int to, int level)
	{
		this.from = from;
		this.to = to;
		this.level = level;
	}

	int getFrom()
	{
		return from;
	}

	int getTo()
	{
		return to;
	}

	int getLevel()
	{
		return level;
	}
}
