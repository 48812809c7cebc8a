package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norsarel.asr._switch.SwitchAuthorization;
import com.norsarel.asr._switch.SwitchEventHandler;
import com.norsarel.asr.pincenter.AuthorizationPincenter;
import com.norsarel.switchclient.payments.PaymentCredit;
import com.norsarel.switchclient.pincenter.PincenterException;
import com.norsarel.switchclient.pincenter.polla.Loto;
import com.norsarel.switchclient.standin.SwitchStandIn;

import org.junit.Test;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Switch payments, their void and a Pincenter sale through SwitchAuthorization and
 * AuthorizationPincenter, the switch client and the in-process switch stand-in.
 */
public class SwitchPaymentTest
{
	private static final String CARD = "4500000000009875";

	/** One total paid with a credit card; null when approved, else the refusal's message. */
	private static String pay(SwitchAuthorization sa, long amount, boolean isVoid)
	{
		Struc.tra = Transaction.create();
		// Bit 0x04 of spf1 marks the transaction as a void; its amount is then negative, as in
		// pay(sa, -60000, true).
		if (isVoid)
			Struc.tra.spf1 |= 0x04;
		Struc.tra.amt = amount;
		RunTime rt = RunTime.get();
		sa.onEvent(rt, null, ActionEvent.TRX_CLEAR, null);
		sa.beginTotal(rt);
		Item tender = Item.create();
		tender.setAmt(amount);
		PaymentCredit payment = new PaymentCredit();
		payment.setValue("NroTarjeta", CARD);
		tender.setAutorizationObject(payment);
		assertTrue(sa.validateWithFinalAmount(0, rt, tender, ""));
		assertTrue(sa.authorize(0, rt, tender, ""));
		// Sends the tenders' authorizations; on a refusal pay() returns its message and skips
		// total.
		EventResponse r = sa.authorizeAllTenders(rt);
		if (!EventResponse.isOk(r))
			return r.getMessage();
		// These fields are only checked when approved: the card's last four digits, 9875, and its
		// brand.
		assertEquals("9875", tender.getDataEntry("ULTDIG"));
		assertEquals("VISA", tender.getDataEntry("MARCA"));
		sa.total(rt);
		return null;
	}

	@Test
	public void paymentVoidAndRefusalByBalance()
	{
		SwitchStandIn.getInstance().setLimit(CARD, 100000);
		Struc.tra = Transaction.create();
		SwitchAuthorization sa = new SwitchAuthorization();
		// Both init events are sent once, before any payment.
		sa.onEvent(RunTime.get(), null, ActionEvent.INIT_POS_0, null);
		sa.onEvent(RunTime.get(), null, ActionEvent.INIT_POS_1, null);

		// Limit 100000: 60000 leaves 40000, so 50000 is refused; the void gives 60000 back
		// (100000), so 50000 then passes.
		assertNull(pay(sa, 60000, false));
		/* 40000 left on the card */
		assertEquals("SALDO INSUFICIENTE", pay(sa, 50000, false));
		/* the void finds the 60000 sale and gives it back */
		assertNull(pay(sa, -60000, true));
		assertNull(pay(sa, 50000, false));
		/* a second void of the same sale finds nothing */
		assertEquals("TRANSACCION ORIGINAL NO ENCONTRADA", pay(sa, -60000, true));
	}

	@Test
	public void pincenterTopUpSoldAndConfirmed()
	{
		Struc.tra = Transaction.create();
		AuthorizationPincenter pincenter = new AuthorizationPincenter();
		AttributesImpl map = new AttributesImpl();
		map.addAttribute("", "", "Attribute", "CDATA", "CodigoAutorizacion");
		map.addAttribute("", "", "DataCollect", "CDATA", "PCTAUT");
		// Copies the response attribute CodigoAutorizacion into the data collect field PCTAUT,
		// which is checked below as six digits.
		pincenter.configure("RecargaResponseToDataCollect", map, null);
		Item item = Item.create();
		item.addDataEntryValue("PCTCDP", "REC");
		item.addDataEntryValue("COMP", "MOVIL");
		item.addDataEntryValue("PCTCEL", "912345678");
		item.setAmt(5000);
		assertTrue(pincenter.authorize(item));
		assertTrue(item.getDataEntry("PCTAUT").matches("\\d{6}"));
		assertEquals("V", item.getDataEntry("PCTSTT"));
		assertNull(pincenter.confirm(RunTime.get()));
	}

	@Test
	public void lotoBetMustPayItsPrice()
	{
		SwitchEventHandler.getInstance();
		Loto loto = new Loto();
		loto.setValue("CantidadApuesta", 1);
		loto.setValue("Azar", "true");
		loto.setValue("Revancha", "true");
		// One bet with revancha costs 1500, so 1000 must be refused before 1500 is accepted.
		loto.setValue("Monto", 1000L);
		try {
			loto.authorize();
			fail("one bet with revancha costs 1500");
		} catch (PincenterException e) {
			assertTrue(e.getMessage().startsWith("MONTO NO CORRESPONDE"));
		}
		loto.setValue("Monto", 1500L);
		loto.authorize();
		// The drawn numbers come back joined by '-', six of them.
		assertEquals(6, loto.getStringValue("Numeros").split("-").length);
		assertFalse(loto.getStringValue("CodigoAutorizacion").isEmpty());
	}
}
