// Replacement for the maker's library com.norsarel.cem.coupon: coupon service coupon id and description bean

package com.norsarel.cem.coupon;

import java.io.Serializable;

public class CouponDescription implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String coupon;
	protected String description;

	public String getCoupon()
	{
		return coupon;
	}

	public void setCoupon(String value)
	{
		this.coupon = value;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String value)
	{
		this.description = value;
	}


}
