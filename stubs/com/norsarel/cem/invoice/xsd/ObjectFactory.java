// Replacement for the maker's library com.norsarel.cem.invoice: JAXB object factory of the invoice service beans
// (lets JAXBContext.newInstance(package name) bind this package).

package com.norsarel.cem.invoice.xsd;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{
	public ObjectFactory()
	{
	}

	public ArgInvoiceCustomerQueryResponse createArgInvoiceCustomerQueryResponse()
	{
		return new ArgInvoiceCustomerQueryResponse();
	}

	public CustomerJurisdictions createCustomerJurisdictions()
	{
		return new CustomerJurisdictions();
	}

	public NationalPerceptions createNationalPerceptions()
	{
		return new NationalPerceptions();
	}

	public CustomerTrxsAndPerceptions createCustomerTrxsAndPerceptions()
	{
		return new CustomerTrxsAndPerceptions();
	}

	public OperationResponse createOperationResponse()
	{
		return new OperationResponse();
	}
}
