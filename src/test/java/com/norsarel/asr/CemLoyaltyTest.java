/*
 * Exercises loyalty points and invoice customers on a CEM loyalty SOAP service at localhost:8080
 * through ILoyaltyConnection. Connections are obtained both from LoyaltyFactory and from a
 * LoyaltyConnection_1_21_0 built and connected by hand. The assertions check balances and error
 * codes after a sequence of updates on one customer.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.net.URL;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.junit.Test;

public class CemLoyaltyTest {

	private static final QName SERVICE = new QName("http://loyalty.cem.norsarel.com", "Loyalty");

	private static ILoyaltyConnection connect() throws Exception {
		// The factory is created before connect; the first test asserts that it yields a
		// LoyaltyConnection.
		LoyaltyFactory.create(null);
		return LoyaltyFactory.connect(new URL("http://localhost:8080/cem/Loyalty?wsdl"), SERVICE);
	}

	/** Enrol a member, earn points with a promo var, redeem within and beyond the balance, repeat a movement. */
	@Test
	public void pointsAreEarnedRedeemedAndNotAppliedTwice() throws Exception {
		ILoyaltyConnection c = connect();
		assertEquals(LoyaltyConnection.class, c.getClass());
		ILoyaltyConnection.IUpdateLoyaltyResponse enrol = c.updateLoyaltyCustomer("20111", 1,
				"<customer><name>ANA</name><cardNumber>6001</cardNumber></customer>");
		assertEquals(0, enrol.getErrorCode());
		assertNotNull(enrol.getId());

		ILoyaltyConnection.IPromoVarsData pvs = c.createPromoVarsData();
		ILoyaltyConnection.IPromoVarData pv = c.createPromoVarData();
		pv.setPromoVar(7);
		pv.setValue(3);
		pvs.add(pv);
		// Earns 100 points and sets promo var 7 to 3 under movement "10".
		assertNotNull(c.loyaltyAndPointsUpdate(1, "20111", 100, pvs, "9", "6001", "sale", "2026-12-12", "1", "2", "10", 100, 0, null, null, null, null));
		ILoyaltyConnection.IPromoVarsData none = c.createPromoVarsData();
		// Redeeming 150 against a balance of 100 is refused with a non-zero code.
		assertNotEquals(Integer.valueOf(0), c.loyaltyAndPointsUpdate(1, "20111", -150, none, "9", "6001", "sale", "2026-12-12", "1", "2", "11", 0, -150, null, null, null, null).getErrorCode());
		assertNotNull(c.loyaltyAndPointsUpdate(1, "20111", -40, none, "9", "6001", "sale", "2026-12-12", "1", "2", "12", 0, -40, null, null, null, null));
		// The same movement "12" is sent twice, yet the balance below is 100 - 40 = 60, so the
		// repeat was not applied.
		assertNotNull(c.loyaltyAndPointsUpdate(1, "20111", -40, none, "9", "6001", "sale", "2026-12-12", "1", "2", "12", 0, -40, null, null, null, null));

		ILoyaltyConnection.ILoyaltyQueryResponse q = c.loyaltyQueryWithCashierCardNum(1, "20111", "9", "6001");
		assertEquals(Integer.valueOf(0), q.getErrorCode());
		assertEquals(Integer.valueOf(60), q.getPoints());
		assertEquals("ANA", q.getName().getValue());
		assertEquals(Integer.valueOf(3), q.getPromoVarsData().getPromoVarData().get(0).getValue());
		// An unknown customer with a null card returns 1.
		assertEquals(Integer.valueOf(1), c.loyaltyQueryWithCashierCardNum(1, "99999", "9", null).getErrorCode());
	}

	/** Invoice customer: unknown, added with an address, trade name changed; through a versioned connection too. */
	@Test
	public void invoiceCustomerIsAddedQueriedAndRenamed() throws Exception {
		ILoyaltyConnection c = new LoyaltyConnection_1_21_0();
		c.connect(new URL("http://localhost:8080/cem/Loyalty?wsdl"), SERVICE);
		// Before it is added, 30500 is unknown and returns 1.
		assertEquals(Integer.valueOf(1), c.invoiceCustomerQuery(80, "30500").getErrorCode());

		ILoyaltyConnection.IInvoiceCustomerQueryResponse data = c.createInvoiceCustomerQueryResponse();
		// The fields travel as JAXBElements whose QName local parts are tradeName and city.
		data.setTradeName(new JAXBElement<String>(new QName("tradeName"), String.class, "ACME SA"));
		data.setCity(new JAXBElement<String>(new QName("city"), String.class, "ROSARIO"));
		assertNotNull(c.addInvoiceCustomer(80, "30500", data));
		assertNotNull(c.updateInvoiceCustomerTradeName(80, "30500", "ACME SRL"));
		// Renaming a customer that was never added is refused.
		assertNotEquals(Integer.valueOf(0), c.updateInvoiceCustomerTradeName(80, "30501", "OTRO").getErrorCode());

		// A factory connection sees the new trade name and the city set through the versioned
		// connection.
		ILoyaltyConnection.IInvoiceCustomerQueryResponse q = connect().invoiceCustomerQuery(80, "30500");
		assertEquals("ACME SRL", q.getTradeName().getValue());
		assertEquals("ROSARIO", q.getCity().getValue());
		// No address was supplied, so the list is empty.
		assertEquals(0, q.getAdresses().getAdress().size());
	}
}
