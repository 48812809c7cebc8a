// Replacement for the maker's library com.norsarel.cem.loyalty: loyalty service customer update result bean

package com.norsarel.cem.loyalty.xsd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UpdateLoyaltyCustomerResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected int errorCode;
	protected List<IdChanged> idChanges;

	public int getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(int value)
	{
		this.errorCode = value;
	}

	public List<IdChanged> getIdChanges()
	{
		if (idChanges == null)
			idChanges = new ArrayList<IdChanged>();
		return idChanges;
	}


}
