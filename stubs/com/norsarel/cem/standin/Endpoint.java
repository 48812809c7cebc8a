// Stand-in for the maker's CEM server: common part of the in-process service ports (the JAX-WS
// request context the clients set their endpoint address and timeouts in).

package com.norsarel.cem.standin;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.EndpointReference;
import javax.xml.ws.WebServiceException;

public abstract class Endpoint implements BindingProvider
{
	private final Map<String, Object> requestContext = new HashMap<String, Object>();
	private final Map<String, Object> responseContext = new HashMap<String, Object>();
	protected final CemStandIn cem = CemStandIn.get();

	/** The WSDL location of a service; WebServiceException when there is none (it cannot be reached). */
	public static URL located(URL wsdlLocation, QName serviceName)
	{
		if (wsdlLocation == null)
			throw new WebServiceException("No WSDL location for service " + serviceName);
		return wsdlLocation;
	}

	protected Endpoint(URL address)
	{
		if (address != null)
			requestContext.put(ENDPOINT_ADDRESS_PROPERTY, address.toString());
	}

	public Map<String, Object> getRequestContext()
	{
		return requestContext;
	}

	public Map<String, Object> getResponseContext()
	{
		return responseContext;
	}

	/**
	 * These give null here; a JAX-WS port proxy returns its Binding and endpoint reference.
	 */
	public Binding getBinding()
	{
		return null;
	}

	public EndpointReference getEndpointReference()
	{
		return null;
	}

	public <T extends EndpointReference> T getEndpointReference(Class<T> clazz)
	{
		return null;
	}
}
