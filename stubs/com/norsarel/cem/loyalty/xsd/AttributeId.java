// Replacement for the maker's library com.norsarel.cem.loyalty: loyalty service changed attribute (name and new value)

package com.norsarel.cem.loyalty.xsd;

import java.io.Serializable;

public class AttributeId implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String name;
	protected String value;

	public String getName()
	{
		return name;
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}


}
