// Replacement for the maker's library com.norsarel.cem.coupon: coupon service promotion variable bean

package com.norsarel.cem.coupon;

import java.io.Serializable;

public class PromoVarData implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected int promoVar;
	protected int value;

	public int getPromoVar()
	{
		return promoVar;
	}

	public void setPromoVar(int value)
	{
		this.promoVar = value;
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}

	public PromoVarData()
	{
	}

	public PromoVarData(int promoVar, int value)
	{
		this.promoVar = promoVar;
		this.value = value;
	}

}
