// Replacement for the maker's library com.norsarel.cem.coupon: coupon service customer coupon list result bean

package com.norsarel.cem.coupon;


public class CouponListQueryResponse extends OperationResponse
{
	private static final long serialVersionUID = 1L;

	protected CouponDescription[] coupons;

	public CouponDescription[] getCoupons()
	{
		return coupons;
	}

	public void setCoupons(CouponDescription[] value)
	{
		this.coupons = value;
	}


}
