// Replacement for the maker's library com.norsarel.cem.invoice: port of the CEM invoice-customer
// service for Argentina (customer tax data, jurisdictions and perceptions).

package com.norsarel.cem.invoice;

import com.norsarel.cem.invoice.xsd.ArgInvoiceCustomerQueryResponse;
import com.norsarel.cem.invoice.xsd.OperationResponse;

public interface ArgInvoicePortType
{
	public ArgInvoiceCustomerQueryResponse invoiceCustomerQuery(Integer idType, String idNumber, Long idState, Long idCity);

	public ArgInvoiceCustomerQueryResponse invoiceCustomerQueryWholesaler(Integer idType, String idNumber, Long idState, Long idCity);

	public OperationResponse addToCustomerTransactions(Long idInvoiceCustomer, String date, String branch, String pos,
			String sequence, String xmlTransaction, String xmlPerceptions);
}
