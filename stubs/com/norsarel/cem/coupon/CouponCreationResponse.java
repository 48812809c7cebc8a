// Replacement for the maker's library com.norsarel.cem.coupon: coupon service id creation result bean

package com.norsarel.cem.coupon;


public class CouponCreationResponse extends OperationResponse
{
	private static final long serialVersionUID = 1L;

	protected String idCoupon;

	public String getIdCoupon()
	{
		return idCoupon;
	}

	public void setIdCoupon(String value)
	{
		this.idCoupon = value;
	}


}
