// Replacement for the maker's library com.norsarel.cem.colinvoice: port of the CEM
// invoice-customer service for Colombia.

package com.norsarel.cem.colinvoice;

import com.norsarel.cem.colinvoice.xsd.ColInvoiceCustomerQueryResponse;

public interface ColInvoicePortType
{
	public ColInvoiceCustomerQueryResponse invoiceCustomerQuery(Integer idType, String idNumber, Long idState, Long idCity);
}
