package com.norsarel.asr;

import com.norsarel.cem.coupon.Coupon;
import com.norsarel.cem.coupon.CouponProxy;
import com.norsarel.jutils.Log;

public class CouponConnectionFactory { 

	private static final String COUPON_WSDL_CONNECTION = "com.norsarel.asr.CouponWSDLConnection";
	private static final String FILE = "file://";

	public static Coupon getCouponConnection(String url, int connectionTimeout) {
		// The asserts run only with assertions enabled; otherwise a null url throws
		// NullPointerException at startsWith.
		assert url != null;
		assert connectionTimeout > 0;
		if (url.startsWith(FILE)) {
			try {
				// The class is resolved by name at runtime, so a missing class or failed
				// instantiation is only logged and the proxy fallback below applies.
				ICouponConnection connection = (ICouponConnection) Class.forName(COUPON_WSDL_CONNECTION).newInstance();
				if (connection != null) {
					Coupon couponProxy = connection.getCouponConnection(url,connectionTimeout);
					if (couponProxy != null) {
						return couponProxy;
					}
				}
			} catch (InstantiationException e) {
				Log.group(CouponConnectionFactory.class).error(e.getMessage());
			} catch (IllegalAccessException e) {
				Log.group(CouponConnectionFactory.class).error(e.getMessage());
			} catch (ClassNotFoundException e) {
				Log.group(CouponConnectionFactory.class).error(e.getMessage());
			}
		}
		return new CouponProxy(url);
	}
}
