/*
 * Calls the Argentine and Colombian invoice-customer SOAP ports through their generated service
 * classes on localhost:8080, after setting each customer's tax data in-process through
 * CemStandIn.get(). The Argentine test also records a transaction and reads it back on the next
 * query.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;

import com.norsarel.cem.colinvoice.ColInvoice;
import com.norsarel.cem.colinvoice.xsd.ColInvoiceCustomerQueryResponse;
import com.norsarel.cem.invoice.ArgInvoice;
import com.norsarel.cem.invoice.ArgInvoicePortType;
import com.norsarel.cem.invoice.xsd.ArgInvoiceCustomerQueryResponse;
import com.norsarel.cem.standin.CemStandIn;

import java.net.URL;
import java.util.Arrays;

import javax.xml.namespace.QName;

import org.junit.Test;

/**
 * The invoice-customer ports as ActionCustomerArg / ActionCustomerCol call them (those actions
 * need the missing core), with the customers' tax data set on the CEM side.
 */
public class CemInvoiceCustomerTest {

	/**
	 * The profile holds two jurisdictions, 901 and 902. A query for 901 must return only the first
	 * one, with rate 0.035.
	 */
	private static final String PROFILE = "<customer><ivaId>1</ivaId><idIIBBCategory>1</idIIBBCategory>"
			+ "<iibbNumber>901-123</iibbNumber><nationalExemptionRatio>0</nationalExemptionRatio>"
			+ "<nationalPerceptions><ivaType>1</ivaType><rate>0.03</rate></nationalPerceptions>"
			+ "<jurisdictions><idJurisdiction>901</idJurisdiction><rate>0.035</rate><activityRatio>1</activityRatio><exemptRatio>0</exemptRatio></jurisdictions>"
			+ "<jurisdictions><idJurisdiction>902</idJurisdiction><rate>0.02</rate><activityRatio>1</activityRatio><exemptRatio>0</exemptRatio></jurisdictions>"
			+ "</customer>";

	/** Tax data of the state's jurisdiction only; a reported transaction comes back on the next query. */
	@Test
	public void argCustomerGetsJurisdictionOfStateAndPastTransactions() throws Exception {
		// The profile is keyed by 80 and the tax id, the same pair that invoiceCustomerQuery
		// passes below.
		CemStandIn.get().setArgTaxProfile(80, "30711111112", PROFILE);
		ArgInvoicePortType port = new ArgInvoice(new URL("http://localhost:8080/cem/ArgInvoice?wsdl"),
				new QName("http://invoice.cem.norsarel.com", "ArgInvoice")).getArgInvoiceHttpSoap11Endpoint();
		// A tax id with no profile set returns error 1.
		assertEquals(Integer.valueOf(1), port.invoiceCustomerQuery(80, "30700000000", 901L, 0L).getErrorCode());

		ArgInvoiceCustomerQueryResponse r = port.invoiceCustomerQuery(80, "30711111112", 901L, 0L);
		assertEquals(Integer.valueOf(0), r.getErrorCode());
		assertEquals("1", r.getIvaId().getValue());
		assertEquals(1, r.getJurisdictions().size());
		assertEquals(0.035f, r.getJurisdictions().get(0).getRate(), 0.0001f);
		assertEquals(0.03f, r.getNationalPerceptions().get(0).getRate(), 0.0001f);
		// No transaction has been recorded yet, so the list is empty.
		assertEquals(0, r.getTrxPerceptions().size());

		// The customer id returned by the query is the key for addToCustomerTransactions; adding
		// 1000 gives an unknown id, which returns 1.
		Long id = Long.valueOf(r.getIdInvoiceCustomer().getValue());
		assertEquals(Integer.valueOf(0), port.addToCustomerTransactions(id, "2026-12-12 10:00:00", "1", "2", "77", "<trx/>", "<per/>").getErrorCode());
		assertEquals(Integer.valueOf(1), port.addToCustomerTransactions(id + 1000, "2026-12-12 10:00:00", "1", "2", "77", "<trx/>", "<per/>").getErrorCode());
		// The detail stored by the accepted call comes back on the next query.
		assertEquals("<trx/>", port.invoiceCustomerQuery(80, "30711111112", 901L, 0L).getTrxPerceptions().get(0).getTrxDetail().getValue());
	}

	@Test
	public void colCustomerGetsWithholdingAndMunicipalities() throws Exception {
		CemStandIn.get().setColTaxProfile(13, "900123", "2", true, Arrays.asList("11001", "5001"));
		ColInvoiceCustomerQueryResponse r = new ColInvoice(new URL("http://localhost:8080/cem/ColInvoice?wsdl"),
				new QName("http://colinvoice.cem.norsarel.com", "ColInvoice")).getColInvoiceHttpSoap11Endpoint()
				.invoiceCustomerQuery(13, "900123", 0L, 0L);
		assertEquals(Integer.valueOf(0), r.getErrorCode());
		// The withholding flag set as true comes back as "1".
		assertEquals("1", r.getWithholdingICATax().getValue());
		assertEquals(Arrays.asList("11001", "5001"), r.getMunicipality());
	}
}
