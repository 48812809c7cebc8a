package com.norsarel.asr;

/** Promotion variable of the promotion engine: id and value. */
class PromoVar
{
	/**
	 * Both values are fixed at construction and never change.
	 */
	private final int id;
	private final long value;

	PromoVar(int id, long value)
	{
		this.id = id;
		this.value = value;
	}

	int getId()
	{
		return id;
	}

	long getValue()
	{
		return value;
	}
}
