// Replacement for the maker's library com.norsarel.cem.coupon: client proxy of the coupon service
// for an endpoint URL. The service is served in process by the CEM stand-in (com.norsarel.cem.standin),
// whose coupon desk answers every call of the Coupon port.

package com.norsarel.cem.coupon;

import com.norsarel.cem.standin.CouponDesk;

public class CouponProxy extends CouponDesk
{
	/** Endpoint the proxy was made for; the stand-in serves every endpoint. */
	private final String endpoint;

	public CouponProxy(String endpoint)
	{
		this.endpoint = endpoint;
	}
}
