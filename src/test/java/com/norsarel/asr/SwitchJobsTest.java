package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norsarel.asr._switch.ActionActivarGiftCard;
import com.norsarel.asr._switch.ActionConsultaGiftCard;
import com.norsarel.asr.switch_bbr.SwitchAuthorizationObject;
import com.norsarel.asr.switch_bbr.SwitchCuotaFlexible;
import com.norsarel.asr.switch_bbr.SwitchDataEntry;
import com.norsarel.asr.switch_bbr.SwitchPago;
import com.norsarel.asr.switch_bbr.SwitchPrestoConsulta;
import com.norsarel.asr.switch_bbr.SwitchRecaudaPresto;
import com.norsarel.asr.switch_bbr.SwitchRecargaCelular;
import com.norsarel.asr.switch_bbr.SwitchUtil;
import com.norsarel.switchclient.standin.SwitchLink;
import com.norsarel.switchclient.standin.SwitchStandIn;

import cl.bbr.payment.TarjetaDebito;

import org.junit.Test;

/**
 * Switch payments and products through the project's classes against the in-process switch
 * stand-in: SwitchPago (cl.bbr tenders at the total), SwitchRecargaCelular (sold top-up item)
 * and the gift card actions of the SwitchClient.
 */
public class SwitchJobsTest {

	private static Item debitTender(long amount) {
		TarjetaDebito card = new TarjetaDebito();
		card.leerTarjeta();
		SwitchAuthorizationObject auth = new SwitchAuthorizationObject();
		auth.swMedioPago = card;
		Item tender = Item.create();
		tender.setAmt(amount);
		tender.tnd = 4;
		tender.setAutorizationObject(auth);
		return tender;
	}

	/** Two debit tenders are authorized together at the total; a total over the balance is refused. */
	@Test
	public void switchPagoAuthorizesTheTendersAtTheTotal() throws Exception {
		TenderRulesTest.TestGui.install();
		SwitchStandIn host = SwitchStandIn.getInstance();
		host.setLimit("5100000000077774", 50000);
		for (int i = 0; i < 4; i++)
			host.presentCard("5100000000077774", "3012", 2);
		Struc.tra = Transaction.create();
		SwitchPago pago = new SwitchPago();
		RunTime rt = RunTime.get();
		pago.init(rt, new java.util.HashMap(), 4);
		pago.onEvent(rt, null, ActionEvent.BEGIN_TRANSACTION, null);
		Item first = debitTender(20000);
		assertTrue(pago.authorize(0, rt, first, ""));
		assertTrue(pago.authorize(1, rt, debitTender(10000), ""));
		assertTrue(shown().toString(), EventResponse.isOk(pago.onEvent(rt, null, ActionEvent.AUTHORIZE_TRANSACTION_AFTER_TENDERS, null)));
		assertEquals("7774", first.getDataEntry("NUMTAR"));
		assertTrue(first.getDataEntry("AUTORI"), first.getDataEntry("AUTORI").length() > 0);
		pago.onEvent(rt, null, ActionEvent.ALMOST_COMMITED_TRANSACTION, null);

		/* 20000 left on the card */
		assertTrue(pago.authorize(0, rt, debitTender(25000), ""));
		assertFalse(EventResponse.isOk(pago.onEvent(rt, null, ActionEvent.AUTHORIZE_TRANSACTION_AFTER_TENDERS, null)));
		assertTrue(shown().size() > 0);
	}

	private static java.util.List<String> shown() {
		return TenderRulesTest.TestGui.shown;
	}

	/** A top-up of 5000 for phone 912345678, authorized at the switch. */
	private static Item authorizedTopUp() throws Exception {
		Item item = Item.create();
		item.setAmt(5000);
		item.addDataEntryValue("NROTEL", "912345678");
		SwitchRecargaCelular recarga = new SwitchRecargaCelular();
		recarga.create(new java.util.HashMap());
		assertTrue(recarga.authorize(item));
		return item;
	}

	/** A phone top-up sold as an item is authorized and its references go to the transaction. */
	@Test
	public void topUpItemAuthorized() throws Exception {
		TenderRulesTest.TestGui.install();
		Struc.tra = Transaction.create();
		Struc.tra.mode = 1;
		Item item = authorizedTopUp();
		assertEquals("912345678", ((Transaction) Struc.tra).getDataEntry("MFVTTF"));
		assertTrue(item.getDataEntry("MFLAUT").length() > 0);
		assertTrue(shown().isEmpty());
	}

	/** A top-up sold in a sale that is then cancelled is reversed at the switch. */
	@Test
	public void cancelledSaleReversesItsTopUp() throws Exception {
		TenderRulesTest.TestGui.install();
		Struc.tra = Transaction.create();
		Struc.tra.mode = 1;
		SwitchPago pago = new SwitchPago();
		RunTime rt = RunTime.get();
		pago.init(rt, new java.util.HashMap(), 4);
		pago.onEvent(rt, null, ActionEvent.BEGIN_TRANSACTION, null);
		Item item = authorizedTopUp();
		pago.onEvent(rt, null, ActionEvent.CANCEL_TRANSACTION, null);
		java.util.Map<String, String> confirm = new java.util.HashMap<String, String>();
		confirm.put("op", "confirm");
		confirm.put("authCode", item.getDataEntry("MFLAUT"));
		assertEquals("25", cl.bbr.swt.core.SwitchClient.send(confirm).get("rc"));
	}

	/** The Presto quote (C1) gives the card's available credit; an unknown card is an error. */
	@Test
	public void prestoQuoteGivesTheAvailableCredit() throws Exception {
		TenderRulesTest.TestGui.install();
		SwitchStandIn.getInstance().setLimit("6034000000000007", 120000);
		SwitchPrestoConsulta quote = new SwitchPrestoConsulta();
		assertTrue(quote.execute("6034000000000007"));
		assertEquals(120000, quote.getDisponible());
		assertFalse(quote.execute("6034000000000008"));
		assertEquals("ERROR AL ENVIAR CONSULTA", shown().get(0));
	}

	/** A flexible-instalment refinancing and a ticket payment go to the switch with the terminal's context in their header. */
	@Test
	public void cuotaFlexibleAndTicketPaymentSendTheContextHeader() throws Exception {
		TenderRulesTest.TestGui.install();
		Struc.tra = Transaction.create();
		((Transaction) Struc.tra).addDataEntryValue("SWMSNT", "6034000000000007");
		final java.util.List<java.util.Map<String, String>> sent = new java.util.ArrayList<java.util.Map<String, String>>();
		java.lang.reflect.Field link = cl.bbr.swt.core.SwitchClient.class.getDeclaredField("link");
		link.setAccessible(true);
		Object local = link.get(null);
		link.set(null, new SwitchLink(null, 0, 0) {
			public java.util.Map<String, String> send(java.util.Map<String, String> rq) throws java.io.IOException {
				sent.add(new java.util.HashMap<String, String>(rq));
				return super.send(rq);
			}
		});
		try {
			new SwitchCuotaFlexible().authorize(new java.util.ArrayList());
			new SwitchRecaudaPresto(new SwitchDataEntry()).authorize();
		} finally {
			link.set(null, local);
		}
		assertEquals("presto/RefinanciamientoMinimo", sent.get(0).get("op"));
		assertEquals("recaudacion/pagoTicket", sent.get(1).get("op"));
		for (java.util.Map<String, String> rq : sent)
			assertEquals("" + RunTime.get().terminal.getTerminalNumber(), rq.get("h.caja"));
	}

	/** A swiped Presto track of 31 characters gives expiry and service code; it has no CVV. */
	@Test
	public void prestoTrackOf31CharactersIsRead() throws Exception {
		TenderRulesTest.TestGui.install();
		SwitchDataEntry sw = new SwitchDataEntry();
		sw.setNroTarjeta("6034000000000007=30121010000000");
		assertTrue(SwitchUtil.leerTarjetaPresto(sw, false));
		assertEquals("3012", sw.getFechaVencimientoMM());
		assertEquals("101", sw.getCodigoAutorizacion());
		assertNull(sw.getCvv());
	}

	/** A gift card is activated with an amount once, then its balance is queried. */
	@Test
	public void giftCardActivatedOnceAndQueried() throws Exception {
		TenderRulesTest.TestGui.install();
		Struc.tra = Transaction.create();
		new ActionActivarGiftCard();
		ActionActivarGiftCard.Authorization activate = new ActionActivarGiftCard.Authorization();
		Item card = Item.create();
		card.addDataEntryValue("NRO", "6000000000001111");
		card.addDataEntryValue("MONTO", "5000");
		assertNull(activate.query(RunTime.get(), card));
		assertEquals(5000, activate.getTotalTransactionAmount());
		assertEquals(7, activate.query(RunTime.get(), card).getStatus());

		new ActionConsultaGiftCard();
		assertNull(new ActionConsultaGiftCard.Authorization().authorize(RunTime.get(), card));
		assertEquals("SALDO GIFTCARD = $ 5000", shown().get(0));
	}

	/** The balance of a gift card the switch does not know: the card is not valid, the switch is on line. */
	@Test
	public void giftCardNotKnownIsNotValid() throws Exception {
		TenderRulesTest.TestGui.install();
		Struc.tra = Transaction.create();
		new ActionConsultaGiftCard();
		Item card = Item.create();
		card.addDataEntryValue("NRO", "6000000000002222");
		assertEquals("GIFTCARD NO VALIDA", new ActionConsultaGiftCard.Authorization().authorize(RunTime.get(), card).getMessage());
	}
}
