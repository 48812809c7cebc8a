// Replacement for the maker's library com.norsarel.cem.loyalty: loyalty service address list bean

package com.norsarel.cem.loyalty.xsd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Addresses implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<Address> adress;

	public List<Address> getAdress()
	{
		if (adress == null)
			adress = new ArrayList<Address>();
		return adress;
	}


}
