// Replacement for the maker's library com.norsarel.cem.colinvoice: the Colombian
// invoice-customer service. Its port is served in process by the CEM stand-in
// (com.norsarel.cem.standin).

package com.norsarel.cem.colinvoice;

import com.norsarel.cem.standin.ColInvoiceEndpoint;
import com.norsarel.cem.standin.Endpoint;

import java.net.URL;

import javax.xml.namespace.QName;

public class ColInvoice
{
	private final URL wsdlLocation;

	/** Service described at wsdlLocation; without a location the service cannot be reached. */
	public ColInvoice(URL wsdlLocation, QName serviceName)
	{
		this.wsdlLocation = Endpoint.located(wsdlLocation, serviceName);
	}

	public ColInvoicePortType getColInvoiceHttpSoap11Endpoint()
	{
		return new ColInvoiceEndpoint(wsdlLocation);
	}
}
