// Replacement for the maker's library com.norsarel.cem.coupon: coupon service transaction registration result bean

package com.norsarel.cem.coupon;


public class CouponTrxResponse extends OperationResponse
{
	private static final long serialVersionUID = 1L;



}
