// Replacement for the maker's library com.norsarel.cem.colinvoice: the Colombian
// invoice-customer service. Its port is served in process by the CEM stand-in
// (com.norsarel.cem.standin).

package com.norsarel.cem.colinvoice;

import com.norsarel.cem.standin.ColInvoiceEndpoint;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.WebServiceException;

public class ColInvoice
{
	private final URL wsdlLocation;

	/** Service described at wsdlLocation; without a location the service cannot be reached. */
	public ColInvoice(URL wsdlLocation, QName serviceName)
	{
		if (wsdlLocation == null)
			throw new WebServiceException("No WSDL location for service " + serviceName);
		this.wsdlLocation = wsdlLocation;
	}

	public ColInvoicePortType getColInvoiceHttpSoap11Endpoint()
	{
		return new ColInvoiceEndpoint(wsdlLocation);
	}
}
