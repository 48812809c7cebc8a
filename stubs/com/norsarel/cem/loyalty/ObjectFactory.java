// Replacement for the maker's library com.norsarel.cem.loyalty: factory of the loyalty service elements.

package com.norsarel.cem.loyalty;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

public class ObjectFactory
{
	private static final QName UPDATE_LOYALTY_CUSTOMER_CUSTOMER_XML_DATA = new QName("http://loyalty.cem.norsarel.com", "customerXmlData");

	public ObjectFactory()
	{
	}

	/** Customer XML sent to updateLoyaltyCustomer. */
	public JAXBElement<String> createUpdateLoyaltyCustomerCustomerXmlData(String value)
	{
		return new JAXBElement<String>(UPDATE_LOYALTY_CUSTOMER_CUSTOMER_XML_DATA, String.class, value);
	}
}
