// Replacement for the maker's library com.norsarel.cem.loyalty: loyalty service customer promotion list bean

package com.norsarel.cem.loyalty.xsd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerPromotions implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<String> custPromotions;

	public List<String> getCustPromotions()
	{
		if (custPromotions == null)
			custPromotions = new ArrayList<String>();
		return custPromotions;
	}


}
