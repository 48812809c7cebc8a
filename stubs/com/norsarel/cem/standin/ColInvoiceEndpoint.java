// Stand-in for the maker's CEM server: the Colombian invoice-customer service port, served from
// CemStandIn's invoice customers and their Colombian tax profile.

package com.norsarel.cem.standin;

import com.norsarel.cem.colinvoice.ColInvoicePortType;
import com.norsarel.cem.colinvoice.xsd.ColInvoiceCustomerQueryResponse;

import java.net.URL;

public class ColInvoiceEndpoint extends Endpoint implements ColInvoicePortType
{
	public ColInvoiceEndpoint(URL address)
	{
		super(address);
	}

	public ColInvoiceCustomerQueryResponse invoiceCustomerQuery(Integer idType, String idNumber, Long idState, Long idCity)
	{
		ColInvoiceCustomerQueryResponse r = new ColInvoiceCustomerQueryResponse();
		if (idType == null || CemStandIn.isEmpty(idNumber)) {
			r.setErrorCode(CemStandIn.INVALID_DATA);
			r.setErrorMessage("DATOS INVALIDOS");
			return r;
		}
		synchronized (cem) {
			CemStandIn.InvoiceCustomer c = cem.invoiceCustomers.get(CemStandIn.key(idType, idNumber));
			if (c == null) {
				r.setErrorCode(CemStandIn.NOT_FOUND);
				r.setErrorMessage("CLIENTE INEXISTENTE");
				return r;
			}
			r.setErrorCode(CemStandIn.OK);
			r.setId(c.fields.get("id"));
			r.setName(ArgInvoiceEndpoint.displayName(c));
			r.setCustomerType(c.colCustomerType);
			r.setWithholdingICATax(c.colWithholdingICA);
			r.getMunicipality().addAll(c.colMunicipalities);
		}
		return r;
	}
}
