// Stand-in for the maker's CEM server: common part of the in-process service ports (the JAX-WS
// request context the clients set their endpoint address and timeouts in).

package com.norsarel.cem.standin;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.EndpointReference;

public abstract class Endpoint implements BindingProvider
{
	private final Map<String, Object> requestContext = new HashMap<String, Object>();
	private final Map<String, Object> responseContext = new HashMap<String, Object>();
	protected final CemStandIn cem = CemStandIn.get();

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
