/*
 * Creates a SOAP client for the coupon service from a WSDL location and applies a timeout to the
 * resulting Axis stub. The locator reads the WSDL at the given URL. getAddressURI then looks up
 * the CouponService service and its Coupon port, and takes the endpoint from that port's first
 * extensibility element, which is expected to be a SOAP address. Errors are logged, not thrown,
 * and usually end with a null client. A second helper walks every service and port, logs each
 * address and returns the last one.
 */
package com.norsarel.asr;

import com.ibm.wsdl.extensions.soap.SOAPAddressImpl;
import com.norsarel.cem.coupon.Coupon;
import com.norsarel.cem.coupon.CouponServiceLocator;
import com.norsarel.jutils.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Stub;

public class CouponWSDLConnection implements ICouponConnection {

	public Coupon getCouponConnection(String url, int connectionTimeout) {
		Coupon connection = null;
		try {
			// The same QName identifies the service for the locator and for the lookup in the
			// parsed definition, so both must match the WSDL.
			QName name = new QName("http://coupon.cem.norsarel.com", "CouponService");
			CouponServiceLocator couponLocator = new CouponServiceLocator(url, name);
			URL addressURI = getAddressURI(couponLocator, name);
			// If no address was found, toString throws NullPointerException, which the
			// RuntimeException handler logs, and null is returned.
			Log.group(getClass()).info("Connecting to: " + addressURI.toString());
			connection = couponLocator.getCoupon(addressURI);
			Stub stub = (Stub) connection;
			// The client has already been assigned, so if the cast or setTimeout fails, the error
			// is logged and the client is returned without a timeout.
			stub.setTimeout(connectionTimeout);
		} catch (ServiceException e) {
			Log.group(getClass()).error(e.getMessage());
		} catch (RuntimeException e) {
			Log.group(getClass()).error(e.getMessage());
		}
		return connection;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private URL logAllAddressURI(CouponServiceLocator couponLocator) {
		URL addressURI = null;
		Map services = couponLocator.getWSDLParser().getCurrentDefinition().getAllServices();
		Iterator svcItr = services.entrySet().iterator();
		Object extensibilityElement;
		Service svc;
		try {
			while (svcItr.hasNext()) {
				Map.Entry svcEntry = (Map.Entry) svcItr.next();
				svc = (Service) svcEntry.getValue();
				Map ports = svc.getPorts();
				Iterator portItr = ports.entrySet().iterator();
				while (portItr.hasNext()) {
					Map.Entry portEntry = (Map.Entry) portItr.next();
					Port port = (Port) portEntry.getValue();
					extensibilityElement = port.getExtensibilityElements().get(0);
					addressURI = new URL(((SOAPAddressImpl) extensibilityElement).getLocationURI());
					Log.group(getClass()).info("addressURI: " + addressURI.toString());
				}
			}
		} catch (MalformedURLException e) {
			Log.group(getClass()).error(e.getMessage());
		}
		return addressURI;
	}

	@SuppressWarnings("rawtypes")
	private URL getAddressURI(CouponServiceLocator couponLocator, QName name) {
		URL addressURI = null;
		try {
			Map services = couponLocator.getWSDLParser().getCurrentDefinition().getAllServices();
			// A missing service or port gives null here, and the next dereference throws
			// NullPointerException, which is logged so that the method returns null.
			Service svc = (Service) services.get(name);
			Map ports = svc.getPorts();
			Port port = (Port) ports.get("Coupon");
			Object extensibilityElement = port.getExtensibilityElements().get(0);
			addressURI = new URL(((SOAPAddressImpl) extensibilityElement).getLocationURI());
		} catch (MalformedURLException e) {
			Log.group(getClass()).error(e.getMessage());
		} catch (RuntimeException e){
			Log.group(getClass()).error(e.getMessage());
		}
		return addressURI;
	}
}
