// Replacement for the maker's library com.norsarel.cem.loyalty: the loyalty service. Its port is
// served in process by the CEM stand-in (com.norsarel.cem.standin).

package com.norsarel.cem.loyalty;

import com.norsarel.cem.standin.Endpoint;
import com.norsarel.cem.standin.LoyaltyEndpoint;

import java.net.URL;

import javax.xml.namespace.QName;

public class Loyalty
{
	public static final QName SERVICE = new QName("http://loyalty.cem.norsarel.com", "Loyalty");

	private final URL wsdlLocation;

	/** Service at its default location. */
	public Loyalty()
	{
		this.wsdlLocation = null;
	}

	/** Service described at wsdlLocation; without a location the service cannot be reached. */
	public Loyalty(URL wsdlLocation, QName serviceName)
	{
		this.wsdlLocation = Endpoint.located(wsdlLocation, serviceName);
	}

	public LoyaltyPortType getLoyaltyHttpSoap11Endpoint()
	{
		return new LoyaltyEndpoint(wsdlLocation);
	}
}
