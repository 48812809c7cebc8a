// Replacement for the maker's library com.norsarel.cem.coupon: coupon service coupon query result bean

package com.norsarel.cem.coupon;


public class CouponQueryResponse extends OperationResponse
{
	private static final long serialVersionUID = 1L;

	protected String description;
	protected PromoVarData[] promoVarData;

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String value)
	{
		this.description = value;
	}

	public PromoVarData[] getPromoVarData()
	{
		return promoVarData;
	}

	public void setPromoVarData(PromoVarData[] value)
	{
		this.promoVarData = value;
	}


}
