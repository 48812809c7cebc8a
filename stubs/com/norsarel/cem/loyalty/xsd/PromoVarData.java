// Replacement for the maker's library com.norsarel.cem.loyalty: loyalty service promotion variable bean

package com.norsarel.cem.loyalty.xsd;

import java.io.Serializable;

public class PromoVarData implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected Integer promoVar;
	protected Integer value;
	protected Integer costCenter;

	public Integer getPromoVar()
	{
		return promoVar;
	}

	public void setPromoVar(Integer value)
	{
		this.promoVar = value;
	}

	public Integer getValue()
	{
		return value;
	}

	public void setValue(Integer value)
	{
		this.value = value;
	}

	public Integer getCostCenter()
	{
		return costCenter;
	}

	public void setCostCenter(Integer value)
	{
		this.costCenter = value;
	}


}
