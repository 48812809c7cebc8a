// Replacement for the maker's library com.norsarel.cem.invoice: the Argentine invoice-customer
// service. Its port is served in process by the CEM stand-in (com.norsarel.cem.standin).

package com.norsarel.cem.invoice;

import com.norsarel.cem.standin.ArgInvoiceEndpoint;
import com.norsarel.cem.standin.Endpoint;

import java.net.URL;

import javax.xml.namespace.QName;

public class ArgInvoice
{
	private final URL wsdlLocation;

	/** Service described at wsdlLocation; without a location the service cannot be reached. */
	public ArgInvoice(URL wsdlLocation, QName serviceName)
	{
		this.wsdlLocation = Endpoint.located(wsdlLocation, serviceName);
	}

	public ArgInvoicePortType getArgInvoiceHttpSoap11Endpoint()
	{
		return new ArgInvoiceEndpoint(wsdlLocation);
	}
}
