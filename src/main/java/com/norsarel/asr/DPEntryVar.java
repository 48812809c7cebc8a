package com.norsarel.asr;

/** Variable of a promotion engine member: id, value and description. */
class DPEntryVar
{
	/**
	 * Set once in the constructor; the getters return the arguments as given.
	 */
	private final Integer id;
	private final String value;
	private final String description;

	DPEntryVar(Integer id, String value, String description)
	{
		this.id = id;
		this.value = value;
		this.description = description;
	}

	Integer getID()
	{
		return id;
	}

	String getValue()
	{
		return value;
	}

	String getDescription()
	{
		return description;
	}
}
