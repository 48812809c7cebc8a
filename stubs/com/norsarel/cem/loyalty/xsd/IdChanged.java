// Replacement for the maker's library com.norsarel.cem.loyalty: loyalty service bean naming one identifier the update changed

package com.norsarel.cem.loyalty.xsd;

import java.io.Serializable;

public class IdChanged implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected AttributeId attributeId;

	public AttributeId getAttributeId()
	{
		return attributeId;
	}

	public void setAttributeId(AttributeId value)
	{
		this.attributeId = value;
	}


}
