// Replacement for the maker's library com.norsarel.cem.coupon: Axis 1.4 service locator of the
// coupon service; reads the service's WSDL and hands out the Coupon port for an endpoint.

package com.norsarel.cem.coupon;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

public class CouponServiceLocator extends org.apache.axis.client.Service
{
	private static final long serialVersionUID = 1L;

	public CouponServiceLocator(String wsdlLocation, QName serviceName) throws ServiceException
	{
		super(wsdlLocation, serviceName);
	}

	public Coupon getCoupon(URL endpoint) throws ServiceException
	{
		if (endpoint == null)
			throw new ServiceException("No endpoint for the Coupon port");
		CouponSoapBindingStub stub = new CouponSoapBindingStub(endpoint, this);
		stub.setPortName("Coupon");
		return stub;
	}
}
