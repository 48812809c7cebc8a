package com.norsarel.asr;

import com.norsarel.cem.coupon.Coupon;

/**
 * Interface Coupon
 */
public interface ICouponConnection {

	/**
	 * @param scanCode Scan code
	 * @param amount Amount
	 * @return Coupon
	 */
	public Coupon getCouponConnection(
			final String scanCode,
			final int amount);
}
