// Replacement for the maker's library com.norsarel.cem.loyalty: loyalty service promotion variable list bean

package com.norsarel.cem.loyalty.xsd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PromoVarsData implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected List<PromoVarData> promoVarData;

	public List<PromoVarData> getPromoVarData()
	{
		if (promoVarData == null)
			promoVarData = new ArrayList<PromoVarData>();
		return promoVarData;
	}


}
