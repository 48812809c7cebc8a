// Stand-in for the maker's CEM server: the loyalty service port (invoice customers, loyalty
// customers, points, promotion variables and customer promotions) served from CemStandIn's state.

package com.norsarel.cem.standin;

import com.norsarel.cem.loyalty.LoyaltyPortType;
import com.norsarel.cem.loyalty.xsd.Address;
import com.norsarel.cem.loyalty.xsd.Addresses;
import com.norsarel.cem.loyalty.xsd.AttributeId;
import com.norsarel.cem.loyalty.xsd.CustomerPromotions;
import com.norsarel.cem.loyalty.xsd.IdChanged;
import com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse;
import com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse;
import com.norsarel.cem.loyalty.xsd.OperationResponse;
import com.norsarel.cem.loyalty.xsd.PromoVarData;
import com.norsarel.cem.loyalty.xsd.PromoVarsData;
import com.norsarel.cem.loyalty.xsd.UpdateLoyaltyCustomerResponse;

import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBElement;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class LoyaltyEndpoint extends Endpoint implements LoyaltyPortType
{
	static final String NS = "http://xsd.loyalty.cem.norsarel.com";

	private static final String[] INVOICE_FIELDS = { "tradeName", "name", "surname", "thirdname", "streetName",
			"streetNumber", "apartmentNumber", "city", "district", "state", "email" };

	public LoyaltyEndpoint(URL address)
	{
		super(address);
	}

	private static JAXBElement<String> text(String name, String value)
	{
		return CemStandIn.element(NS, name, String.class, value);
	}

	private static OperationResponse result(int code, String message)
	{
		OperationResponse r = new OperationResponse();
		r.setErrorCode(code);
		r.setErrorMessage(text("errorMessage", message));
		return r;
	}

	// ------------------------------------------------------------------
	// Invoice customers
	// ------------------------------------------------------------------

	public InvoiceCustomerQueryResponse invoiceCustomerQuery(Integer idType, String idNumber)
	{
		InvoiceCustomerQueryResponse r = new InvoiceCustomerQueryResponse();
		synchronized (cem) {
			CemStandIn.InvoiceCustomer c = idType == null || CemStandIn.isEmpty(idNumber) ? null
					: cem.invoiceCustomers.get(CemStandIn.key(idType, idNumber));
			if (c == null) {
				r.setErrorCode(idType == null || CemStandIn.isEmpty(idNumber) ? CemStandIn.INVALID_DATA : CemStandIn.NOT_FOUND);
				r.setErrorMessage(text("errorMessage", idType == null || CemStandIn.isEmpty(idNumber) ? "DATOS INVALIDOS" : "CLIENTE INEXISTENTE"));
				return r;
			}
			r.setErrorCode(CemStandIn.OK);
			r.setErrorMessage(text("errorMessage", null));
			r.setTradeName(text("tradeName", c.fields.get("tradeName")));
			r.setName(text("name", c.fields.get("name")));
			r.setSurname(text("surname", c.fields.get("surname")));
			r.setThirdname(text("thirdname", c.fields.get("thirdname")));
			r.setStreetName(text("streetName", c.fields.get("streetName")));
			r.setStreetNumber(text("streetNumber", c.fields.get("streetNumber")));
			r.setApartmentNumber(text("apartmentNumber", c.fields.get("apartmentNumber")));
			r.setCity(text("city", c.fields.get("city")));
			r.setDistrict(text("district", c.fields.get("district")));
			r.setState(text("state", c.fields.get("state")));
			r.setEmail(text("email", c.fields.get("email")));
			r.setReservedField1(text("reservedField1", c.fields.get("reservedField1")));
			r.setReservedField2(text("reservedField2", c.fields.get("reservedField2")));
			r.setReservedField3(text("reservedField3", c.fields.get("reservedField3")));
			r.setReservedField4(text("reservedField4", c.fields.get("reservedField4")));
			r.setReservedField5(text("reservedField5", c.fields.get("reservedField5")));
			r.setReservedField6(text("reservedField6", c.fields.get("reservedField6")));
			r.setReservedField7(text("reservedField7", c.fields.get("reservedField7")));
			r.setReservedField8(text("reservedField8", c.fields.get("reservedField8")));
			r.setReservedField9(text("reservedField9", c.fields.get("reservedField9")));
			r.setReservedField10(text("reservedField10", c.fields.get("reservedField10")));
			String guide = c.fields.get("dispatchGuide");
			r.setDispatchGuide(guide == null ? null : Short.valueOf(guide));
			Addresses addresses = new Addresses();
			for (Map<String, String> a : c.addresses) {
				Address address = new Address();
				address.setCity(text("city", a.get("city")));
				address.setDistrict(text("district", a.get("district")));
				address.setEstate(text("estate", a.get("estate")));
				address.setStreetName(text("streetName", a.get("streetName")));
				address.setStreetNumber(text("streetNumber", a.get("streetNumber")));
				address.setZipCode(text("zipCode", a.get("zipCode")));
				addresses.getAdress().add(address);
			}
			r.setAdresses(CemStandIn.element(NS, "adresses", Addresses.class, addresses));
		}
		return r;
	}

	/**
	 * Creates the invoice customer or saves the changes made to it: every element present in the
	 * data replaces the stored value, absent elements keep theirs.
	 */
	public OperationResponse addInvoiceCustomer(Integer idType, String idNumber, InvoiceCustomerQueryResponse data)
	{
		if (idType == null || CemStandIn.isEmpty(idNumber) || data == null)
			return result(CemStandIn.INVALID_DATA, "DATOS INVALIDOS");
		synchronized (cem) {
			CemStandIn.InvoiceCustomer c = cem.customer(idType, idNumber);
			JAXBElement<?>[] values = { data.getTradeName(), data.getName(), data.getSurname(), data.getThirdname(),
					data.getStreetName(), data.getStreetNumber(), data.getApartmentNumber(), data.getCity(),
					data.getDistrict(), data.getState(), data.getEmail() };
			for (int i = 0; i < INVOICE_FIELDS.length; i++)
				put(c.fields, INVOICE_FIELDS[i], values[i]);
			JAXBElement<?>[] reserved = { data.getReservedField1(), data.getReservedField2(), data.getReservedField3(),
					data.getReservedField4(), data.getReservedField5(), data.getReservedField6(), data.getReservedField7(),
					data.getReservedField8(), data.getReservedField9(), data.getReservedField10() };
			for (int i = 0; i < reserved.length; i++)
				put(c.fields, "reservedField" + (i + 1), reserved[i]);
			if (data.getDispatchGuide() != null)
				c.fields.put("dispatchGuide", data.getDispatchGuide().toString());
			if (data.getAdresses() != null && data.getAdresses().getValue() != null) {
				c.addresses.clear();
				for (Address a : data.getAdresses().getValue().getAdress()) {
					Map<String, String> m = new HashMap<String, String>();
					put(m, "city", a.getCity());
					put(m, "district", a.getDistrict());
					put(m, "estate", a.getEstate());
					put(m, "streetName", a.getStreetName());
					put(m, "streetNumber", a.getStreetNumber());
					put(m, "zipCode", a.getZipCode());
					c.addresses.add(m);
				}
			}
		}
		return result(CemStandIn.OK, null);
	}

	private static void put(Map<String, String> fields, String name, JAXBElement<?> e)
	{
		if (e == null)
			return;
		if (e.getValue() == null)
			fields.remove(name);
		else
			fields.put(name, e.getValue().toString());
	}

	public OperationResponse updateInvoiceCustomerTradeName(Integer idType, String idNumber, String tradeName)
	{
		if (CemStandIn.isEmpty(tradeName))
			return result(CemStandIn.INVALID_DATA, "DATOS INVALIDOS");
		synchronized (cem) {
			CemStandIn.InvoiceCustomer c = cem.invoiceCustomers.get(CemStandIn.key(idType, idNumber));
			if (c == null)
				return result(CemStandIn.NOT_FOUND, "CLIENTE INEXISTENTE");
			c.fields.put("tradeName", tradeName.trim());
		}
		return result(CemStandIn.OK, null);
	}

	// ------------------------------------------------------------------
	// Loyalty customers
	// ------------------------------------------------------------------

	/**
	 * Enrols or updates the loyalty customer from its XML (one child element per field, e.g.
	 * &lt;customer&gt;&lt;name&gt;ANA&lt;/name&gt;&lt;cardNumber&gt;..&lt;/cardNumber&gt;&lt;/customer&gt;).
	 * The identifiers the update assigns or changes (id, cardNumber) come back as IdChanged.
	 */
	public UpdateLoyaltyCustomerResponse updateLoyaltyCustomer(Integer idType, String idNumber, String customerXmlData)
	{
		UpdateLoyaltyCustomerResponse r = new UpdateLoyaltyCustomerResponse();
		Map<String, String> values = parse(customerXmlData);
		if (idType == null || CemStandIn.isEmpty(idNumber) || values == null) {
			r.setErrorCode(CemStandIn.INVALID_DATA);
			return r;
		}
		String level = values.remove("level");
		if (level != null && !level.matches("\\d+")) {
			r.setErrorCode(CemStandIn.INVALID_DATA);
			return r;
		}
		synchronized (cem) {
			String k = CemStandIn.key(idType, idNumber);
			CemStandIn.LoyaltyAccount a = cem.loyaltyAccounts.get(k);
			if (a == null) {
				a = new CemStandIn.LoyaltyAccount(idType, idNumber.trim());
				a.id = cem.newLoyaltyId();
				cem.loyaltyAccounts.put(k, a);
				r.getIdChanges().add(changed("id", a.id));
			}
			String card = values.get("cardNumber");
			if (card != null && !card.equals(a.fields.get("cardNumber")))
				r.getIdChanges().add(changed("cardNumber", card));
			a.fields.putAll(values);
			if (level != null)
				a.level = Integer.parseInt(level);
		}
		r.setErrorCode(CemStandIn.OK);
		return r;
	}

	private static IdChanged changed(String name, String value)
	{
		AttributeId id = new AttributeId();
		id.setName(name);
		id.setValue(value);
		IdChanged c = new IdChanged();
		c.setAttributeId(id);
		return c;
	}

	/** Child elements of the root with their text; null when the text is not XML. */
	private static Map<String, String> parse(String xml)
	{
		if (xml == null)
			return null;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			Map<String, String> values = new HashMap<String, String>();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() == Node.ELEMENT_NODE)
					values.put(n.getLocalName() != null ? n.getLocalName() : n.getNodeName(), n.getTextContent().trim());
			return values;
		} catch (Exception e) {
			return null;
		}
	}

	/** Account of the customer id, or of the card when no customer id is given. */
	private CemStandIn.LoyaltyAccount account(Integer idType, String idNumber, String cardNumber)
	{
		if (!CemStandIn.isEmpty(idNumber))
			return cem.loyaltyAccounts.get(CemStandIn.key(idType, idNumber));
		if (!CemStandIn.isEmpty(cardNumber))
			for (CemStandIn.LoyaltyAccount a : cem.loyaltyAccounts.values())
				if (cardNumber.trim().equals(a.fields.get("cardNumber")))
					return a;
		return null;
	}

	public LoyaltyQueryResponse loyaltyQueryWithCashierCardNum(Integer idType, String idNumber, String cashier, String cardNumber)
	{
		LoyaltyQueryResponse r = new LoyaltyQueryResponse();
		synchronized (cem) {
			CemStandIn.LoyaltyAccount a = account(idType, idNumber, cardNumber);
			String error = null;
			int code = CemStandIn.OK;
			if (a == null) {
				code = CemStandIn.NOT_FOUND;
				error = "CLIENTE INEXISTENTE";
			} else if (!CemStandIn.isEmpty(cardNumber) && a.fields.get("cardNumber") != null
					&& !cardNumber.trim().equals(a.fields.get("cardNumber"))) {
				code = CemStandIn.INVALID_DATA;
				error = "TARJETA NO CORRESPONDE AL CLIENTE";
			}
			r.setErrorCode(code);
			r.setErrorMessage(text("errorMessage", error));
			if (code != CemStandIn.OK)
				return r;
			r.setId(text("id", a.id));
			r.setDbIdType(text("dbIdType", a.idType.toString()));
			r.setDbIdNumber(text("dbIdNumber", a.idNumber));
			r.setDbCardNumber(text("dbCardNumber", a.fields.get("cardNumber")));
			r.setName(text("name", a.fields.get("name")));
			r.setSurname(text("surname", a.fields.get("surname")));
			r.setThirdname(text("thirdname", a.fields.get("thirdname")));
			r.setBirthdate(text("birthdate", a.fields.get("birthdate")));
			r.setGender(text("gender", a.fields.get("gender")));
			r.setEmail(text("email", a.fields.get("email")));
			r.setPhone(text("phone", a.fields.get("phone")));
			r.setMobile(text("mobile", a.fields.get("mobile")));
			r.setStreetName(text("streetName", a.fields.get("streetName")));
			r.setStreetNumber(text("streetNumber", a.fields.get("streetNumber")));
			r.setApartmentNumber(text("apartmentNumber", a.fields.get("apartmentNumber")));
			r.setCity(text("city", a.fields.get("city")));
			r.setDistrict(text("district", a.fields.get("district")));
			r.setState(text("state", a.fields.get("state")));
			r.setZipCode(text("zipCode", a.fields.get("zipCode")));
			r.setExpirationDate(text("expirationDate", a.fields.get("expirationDate")));
			r.setReservedField1(text("reservedField1", a.fields.get("reservedField1")));
			r.setReservedField2(text("reservedField2", a.fields.get("reservedField2")));
			r.setReservedField3(text("reservedField3", a.fields.get("reservedField3")));
			r.setReservedField4(text("reservedField4", a.fields.get("reservedField4")));
			r.setReservedField5(text("reservedField5", a.fields.get("reservedField5")));
			r.setReservedField6(text("reservedField6", a.fields.get("reservedField6")));
			r.setReservedField7(text("reservedField7", a.fields.get("reservedField7")));
			r.setReservedField8(text("reservedField8", a.fields.get("reservedField8")));
			r.setReservedField9(text("reservedField9", a.fields.get("reservedField9")));
			r.setReservedField10(text("reservedField10", a.fields.get("reservedField10")));
			r.setPoints(a.points);
			r.setLevel(a.level);
			r.setPointsToExpire(0L);
			r.setPointsBalanceDate(text("pointsBalanceDate", a.pointsBalanceDate));
			PromoVarsData pvs = new PromoVarsData();
			for (Map.Entry<Integer, int[]> e : a.promoVars.entrySet()) {
				PromoVarData pv = new PromoVarData();
				pv.setPromoVar(e.getKey());
				pv.setValue(e.getValue()[0]);
				pv.setCostCenter(e.getValue()[1]);
				pvs.getPromoVarData().add(pv);
			}
			r.setPromoVarsData(CemStandIn.element(NS, "promoVarsData", PromoVarsData.class, pvs));
			r.getCustomerPromotions().addAll(a.promotions);
		}
		return r;
	}

	public OperationResponse loyaltyAndPointsUpdate(Integer idType, String idNumber, Integer newPoints, PromoVarsData promoVarsData,
			String cashier, String cardNumber, String trxType, String date, String branch, String pos, String sequence,
			Integer points, Integer redemptedPoints, String originalDate, String originalBranch, String originalPos,
			String originalSequence)
	{
		return update(idType, idNumber, newPoints, promoVarsData, cardNumber, date, branch, pos, sequence, points,
				redemptedPoints, null);
	}

	public OperationResponse loyaltyAndPointsUpdateCustomerPromotions(Integer idType, String idNumber, Integer newPoints,
			PromoVarsData promoVarsData, String cashier, String cardNumber, String trxType, String date, String branch,
			String pos, String sequence, Integer points, Integer redemptedPoints, String originalDate, String originalBranch,
			String originalPos, String originalSequence, CustomerPromotions customerPromotions)
	{
		return update(idType, idNumber, newPoints, promoVarsData, cardNumber, date, branch, pos, sequence, points,
				redemptedPoints, customerPromotions);
	}

	/**
	 * Applies one point movement: the balance changes by newPoints (earned plus redeemed when it is
	 * not given), promotion variables are added to the customer's, promotions are recorded. A
	 * movement already applied (same date, branch, pos and sequence) is accepted again without
	 * being applied twice; a balance may not go below zero.
	 */
	private OperationResponse update(Integer idType, String idNumber, Integer newPoints, PromoVarsData promoVarsData,
			String cardNumber, String date, String branch, String pos, String sequence, Integer points,
			Integer redemptedPoints, CustomerPromotions customerPromotions)
	{
		int delta = newPoints != null ? newPoints.intValue()
				: (points == null ? 0 : points.intValue()) + (redemptedPoints == null ? 0 : redemptedPoints.intValue());
		synchronized (cem) {
			CemStandIn.LoyaltyAccount a = account(idType, idNumber, cardNumber);
			if (a == null)
				return result(CemStandIn.NOT_FOUND, "CLIENTE INEXISTENTE");
			String movement = CemStandIn.isEmpty(sequence) ? null : date + "|" + branch + "|" + pos + "|" + sequence;
			if (movement != null && a.movements.containsKey(movement))
				return result(CemStandIn.OK, null);
			if (a.points + delta < 0)
				return result(CemStandIn.INSUFFICIENT, "PUNTOS INSUFICIENTES");
			a.points += delta;
			if (movement != null)
				a.movements.put(movement, delta);
			if (date != null)
				a.pointsBalanceDate = date;
			if (promoVarsData != null)
				for (PromoVarData pv : promoVarsData.getPromoVarData()) {
					if (pv == null || pv.getPromoVar() == null)
						continue;
					int[] v = a.promoVars.get(pv.getPromoVar());
					if (v == null) {
						v = new int[2];
						a.promoVars.put(pv.getPromoVar(), v);
					}
					v[0] += pv.getValue() == null ? 0 : pv.getValue().intValue();
					if (pv.getCostCenter() != null)
						v[1] = pv.getCostCenter().intValue();
				}
			if (customerPromotions != null)
				a.promotions.addAll(customerPromotions.getCustPromotions());
		}
		return result(CemStandIn.OK, null);
	}
}
