// Stand-in for the maker's CEM server: the Argentine invoice-customer service port, served from
// CemStandIn's invoice customers, their Argentine tax profile and the transactions reported for them.

package com.norsarel.cem.standin;

import com.norsarel.cem.invoice.ArgInvoicePortType;
import com.norsarel.cem.invoice.xsd.ArgInvoiceCustomerQueryResponse;
import com.norsarel.cem.invoice.xsd.CustomerJurisdictions;
import com.norsarel.cem.invoice.xsd.CustomerTrxsAndPerceptions;
import com.norsarel.cem.invoice.xsd.NationalPerceptions;
import com.norsarel.cem.invoice.xsd.OperationResponse;

import java.io.StringReader;
import java.net.URL;
import java.util.Iterator;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

public class ArgInvoiceEndpoint extends Endpoint implements ArgInvoicePortType
{
	private static JAXBContext context;

	public ArgInvoiceEndpoint(URL address)
	{
		super(address);
	}

	/** Trade name, or name and surname when the customer has none. */
	static String displayName(CemStandIn.InvoiceCustomer c)
	{
		String trade = c.fields.get("tradeName");
		if (!CemStandIn.isEmpty(trade))
			return trade;
		String name = c.fields.get("name");
		String surname = c.fields.get("surname");
		if (name == null)
			return surname;
		return surname == null ? name : name + " " + surname;
	}

	public ArgInvoiceCustomerQueryResponse invoiceCustomerQuery(Integer idType, String idNumber, Long idState, Long idCity)
	{
		return query(idType, idNumber, idState, idCity);
	}

	public ArgInvoiceCustomerQueryResponse invoiceCustomerQueryWholesaler(Integer idType, String idNumber, Long idState, Long idCity)
	{
		return query(idType, idNumber, idState, idCity);
	}

	/**
	 * The customer's tax data with the jurisdictions of the given state and city only (all of
	 * them when neither is given) and the transactions reported for the customer.
	 */
	private ArgInvoiceCustomerQueryResponse query(Integer idType, String idNumber, Long idState, Long idCity)
	{
		ArgInvoiceCustomerQueryResponse r;
		if (idType == null || CemStandIn.isEmpty(idNumber))
			return error(CemStandIn.INVALID_DATA, "DATOS INVALIDOS");
		synchronized (cem) {
			CemStandIn.InvoiceCustomer c = cem.invoiceCustomers.get(CemStandIn.key(idType, idNumber));
			if (c == null)
				return error(CemStandIn.NOT_FOUND, "CLIENTE INEXISTENTE");
			try {
				r = c.argProfileXml == null ? new ArgInvoiceCustomerQueryResponse() : unmarshal(c.argProfileXml);
				Integer.parseInt(or(r.getIvaId().getValue(), "5").trim());
				Integer.parseInt(or(r.getIdIIBBCategory().getValue(), "0").trim());
				Float.parseFloat(or(r.getNationalExemptionRatio().getValue(), "0"));
			} catch (Exception e) {
				return error(CemStandIn.INVALID_STATE, "DATOS FISCALES DEL CLIENTE INVALIDOS");
			}
			r.setErrorCode(CemStandIn.OK);
			r.setErrorMessage(null);
			r.setId(c.fields.get("id"));
			r.setIdInvoiceCustomer(String.valueOf(c.idInvoiceCustomer));
			r.setName(or(displayName(c), r.getName().getValue()));
			r.setPhone(or(c.fields.get("phone"), r.getPhone().getValue()));
			r.setStreetName(or(c.fields.get("streetName"), r.getStreetName().getValue()));
			r.setStreetNumber(or(c.fields.get("streetNumber"), r.getStreetNumber().getValue()));
			r.setDepartmentNumber(or(c.fields.get("apartmentNumber"), r.getDepartmentNumber().getValue()));
			r.setDistrict(or(c.fields.get("district"), r.getDistrict().getValue()));
			r.setCity(or(c.fields.get("city"), r.getCity().getValue()));
			r.setState(or(c.fields.get("state"), r.getState().getValue()));
			// A customer without a tax profile is a final consumer with no IIBB registration.
			r.setIvaId(or(r.getIvaId().getValue(), "5"));
			r.setIdIIBBCategory(or(r.getIdIIBBCategory().getValue(), "0"));
			r.setIibbCategoryDescription(or(r.getIIBBCategoryDescription().getValue(), "NO INSCRIPTO"));
			r.setIibbNumber(or(r.getIIBBNumber().getValue(), ""));
			r.setMunTaxNumber(or(r.getMunTaxNumber().getValue(), ""));
			r.setNationalExemptionRatio(or(r.getNationalExemptionRatio().getValue(), "0"));
			boolean filtered = (idState != null && idState.longValue() > 0) || (idCity != null && idCity.longValue() > 0);
			for (Iterator<CustomerJurisdictions> it = r.getJurisdictions().iterator(); it.hasNext();) {
				CustomerJurisdictions j = it.next();
				Integer id = j.getIdJurisdiction();
				if (id == null || (filtered && !(same(id, idState) || same(id, idCity)))) {
					it.remove();
					continue;
				}
				// Unstated figures: full activity, no exemption, the customer's IIBB category, a
				// provincial jurisdiction.
				if (j.getRate() == null)
					j.setRate(Float.valueOf(0));
				if (j.getActivityRatio() == null)
					j.setActivityRatio(1f);
				if (j.getExemptRatio() == null)
					j.setExemptRatio(Float.valueOf(0));
				if (j.getJurisdictionType() == null)
					j.setJurisdictionType(1);
				if (j.getIdIIBBCategory() == null)
					j.setIdIIBBCategory(Integer.valueOf(r.getIdIIBBCategory().getValue().trim()));
				if (j.getIdMunicipalityCategory() == null)
					j.setIdMunicipalityCategory(0L);
			}
			for (Iterator<NationalPerceptions> it = r.getNationalPerceptions().iterator(); it.hasNext();)
				if (it.next().getRate() == null)
					it.remove();
			r.getTrxPerceptions().clear();
			for (String[] trx : c.transactions.values()) {
				CustomerTrxsAndPerceptions t = new CustomerTrxsAndPerceptions();
				t.setTrxDetail(trx[0]);
				t.setPerceptionDetail(trx[1]);
				r.getTrxPerceptions().add(t);
			}
		}
		return r;
	}

	private static boolean same(Integer id, Long jurisdiction)
	{
		return jurisdiction != null && id.longValue() == jurisdiction.longValue();
	}

	private static String or(String value, String other)
	{
		return value != null ? value : other;
	}

	private static ArgInvoiceCustomerQueryResponse error(int code, String message)
	{
		ArgInvoiceCustomerQueryResponse r = new ArgInvoiceCustomerQueryResponse();
		r.setErrorCode(code);
		r.setErrorMessage(message);
		return r;
	}

	private static ArgInvoiceCustomerQueryResponse unmarshal(String xml) throws Exception
	{
		synchronized (ArgInvoiceEndpoint.class) {
			if (context == null)
				context = JAXBContext.newInstance(ArgInvoiceCustomerQueryResponse.class.getPackage().getName());
		}
		XMLInputFactory f = XMLInputFactory.newInstance();
		f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		f.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		XMLStreamReader reader = f.createXMLStreamReader(new StringReader(xml));
		try {
			return context.createUnmarshaller().unmarshal(reader, ArgInvoiceCustomerQueryResponse.class).getValue();
		} catch (JAXBException e) {
			throw new Exception(e);
		}
	}

	/**
	 * Records a transaction (and its perceptions) of the invoice customer; the same transaction
	 * reported again is accepted once.
	 */
	public OperationResponse addToCustomerTransactions(Long idInvoiceCustomer, String date, String branch, String pos,
			String sequence, String xmlTransaction, String xmlPerceptions)
	{
		OperationResponse r = new OperationResponse();
		synchronized (cem) {
			CemStandIn.InvoiceCustomer c = idInvoiceCustomer == null ? null : cem.findCustomerById(idInvoiceCustomer.longValue());
			if (c == null) {
				r.setErrorCode(CemStandIn.NOT_FOUND);
				r.setErrorMessage("CLIENTE INEXISTENTE");
				return r;
			}
			if (CemStandIn.isEmpty(xmlTransaction)) {
				r.setErrorCode(CemStandIn.INVALID_DATA);
				r.setErrorMessage("DATOS INVALIDOS");
				return r;
			}
			String k = date + "|" + branch + "|" + pos + "|" + sequence;
			if (!c.transactions.containsKey(k))
				c.transactions.put(k, new String[] { xmlTransaction, xmlPerceptions });
		}
		r.setErrorCode(CemStandIn.OK);
		return r;
	}
}
