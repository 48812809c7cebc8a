/*
 * Tests for tender authorizers and gateway operations that run through the authorization service,
 * each built from configuration files written into the working directory or the temp directory.
 * Loopback socket threads stand in for the TCP gateway, reading requests up to a NUL byte and
 * answering with a NUL-terminated transaction. The nested classes are run by the top tests through
 * EftPaymentTest.inPosHome with "event.xml". They share the POSConfigurations singleton, Struc.tra
 * and TenderRulesTest.TestGui.shown, so each one installs the test GUI, starts the service,
 * creates a transaction and calls beginTotal before validating or authorizing.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norsarel.asr.giftcard.model.TrxBeginResponse;
import com.norsarel.cem.gcs.GiftCardStub;

import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * Tender authorizers that go through the authorization service (AS components of P_REGAS.XML,
 * read from the POS home): the CEM gift card tender.
 */
public class AuthorizedTendersTest {

	/**
	 * Each POS-home test gets 60 seconds; the work runs in the named nested class.
	 */
	@Test(timeout = 60000)
	public void giftCardTenderInPosHome() throws Exception {
		EftPaymentTest.inPosHome(GiftCardInPosHome.class, "event.xml");
	}

	@Test(timeout = 60000)
	public void creditVoucherInPosHome() throws Exception {
		EftPaymentTest.inPosHome(CreditVoucherInPosHome.class, "event.xml");
	}

	@Test(timeout = 60000)
	public void automaticLoanInPosHome() throws Exception {
		EftPaymentTest.inPosHome(LoanInPosHome.class, "event.xml");
	}

	@Test(timeout = 60000)
	public void loyaltyPointsTenderInPosHome() throws Exception {
		EftPaymentTest.inPosHome(LoyaltyPointsInPosHome.class, "event.xml");
	}

	@Test(timeout = 60000)
	public void loyaltyPointsOfAFinishedSaleInPosHome() throws Exception {
		EftPaymentTest.inPosHome(LoyaltyPointsFinishedInPosHome.class, "event.xml");
	}

	/** The points balance that a points tender carries, with its loyalty id, can be serialized. */
	@Test
	public void loyaltyPointsCanBeSerialized() throws Exception {
		// Member 30113 with card 7003; LoyaltyId reads it from the item's CODE, TYPE and NRTARJ
		// data entries.
		Item pay = LoyaltyPointsInPosHome.points("30113", "7003", 60);
		// writeObject throws NotSerializableException if any object reached from the LoyaltyPoints
		// is not serializable, which is the only thing this test checks.
		new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(new LoyaltyPoints(LoyaltyId.getFromDataEntry(pay), 100));
	}

	/** A voucher generate request kept in the SAF file comes back with its reason, supervisor and customer. */
	@Test
	public void persistedCreditVoucherGenerateKeepsReasonSupervisorAndCustomer() throws Exception {
		GwCvGenerate gw = new GwCvGenerate();
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(bytes);
		// The array's elements 7, 3, "30113" and the last string come back below as reason code,
		// supervisor, customer number and customer name, in that order.
		gw.write(gw.create(RunTime.get(), new Object[] { 1, 2500L, 7, 3, "30113", "LEO" }), oos);
		oos.close();
		com.norsarel.asr.xml.gateway.Transaction back = (com.norsarel.asr.xml.gateway.Transaction) gw.read(
				new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
		// The four getters are joined with spaces so one assertEquals checks every field and its
		// order.
		assertEquals("7 3 30113 LEO", back.getCreditVoucher().getGenerate().getReasonCode() + " " + back.getCreditVoucher().getGenerate().getSupervisor()
				+ " " + back.getCreditVoucher().getGenerate().getCustomerNumber() + " " + back.getCreditVoucher().getGenerate().getCustomerName());
	}

	/** A gateway on this machine answering every request (read up to its NUL) with the given transaction body. */
	static ServerSocket gateway(StringBuilder received, String answer) throws Exception {
		// Port 0 lets the system pick a free port, bound to loopback only; callers read it with
		// getLocalPort.
		ServerSocket gateway = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// Connections are served one after another, each closed by try-with-resources after a
			// single answer.
			while (true)
				try (Socket s = gateway.accept()) {
					InputStream in = s.getInputStream();
					// read gives 0 for the NUL and -1 at end of stream, so "> 0" stops at either;
					// each byte is cast to a char.
					for (int b; (b = in.read()) > 0;)
						received.append((char) b);
					// The answer uses the same framing as the request: a transaction element ended
					// by a NUL byte.
					s.getOutputStream().write(("<transaction>" + answer + "</transaction>\0").getBytes());
				} catch (Exception e) {
					// Closing the ServerSocket at the end of a test makes accept throw, which ends
					// the thread here.
					return;
				}
		});
		// Daemon, so a thread still blocked in accept cannot keep the JVM running.
		t.setDaemon(true);
		t.start();
		return gateway;
	}

	/** PagoFacil totals the lote at the gateway named by its Host/Port settings. */
	@Test(timeout = 20000)
	public void pagoFacilTotalsTheLote() throws Exception {
		TenderRulesTest.TestGui.install();
		StringBuilder received = new StringBuilder();
		// The gateway reports response code 0, importe 1500 and lote 7; only the lote number is
		// asserted.
		ServerSocket gateway = gateway(received, "<pago-facil><totalizar-lote-reponse><response-code>0</response-code>"
				+ "<importe>1500</importe><nro-lote>7</nro-lote></totalizar-lote-reponse></pago-facil>");
		write(System.getProperty("java.io.tmpdir") + "/pf.xml", "<Configuration><Customer><PagoFacil ClassName='com.norsarel.asr.ActionPagoFacil'"
				+ " CreateInstance='true' EventListener='true'><Host>127.0.0.1</Host><Port>" + gateway.getLocalPort() + "</Port></PagoFacil></Customer></Configuration>");
		assertTrue(POSConfigurations.getInstance().initialize(System.getProperty("java.io.tmpdir") + "/pf.xml"));
		// The action is found by class name plus the name of its configuration element.
		ActionPagoFacil pf = (ActionPagoFacil) Action.getByName("com.norsarel.asr.ActionPagoFacil.PagoFacil");
		Struc.tra = Transaction.create();
		// INIT_POS is sent first, as at POS start, before the totals request.
		pf.onEvent(RunTime.get(), null, ActionEvent.INIT_POS, null);
		com.norsarel.asr.xml.gateway.Transaction answer = pf.sendTotalizar();
		assertEquals(7, answer.getPagoFacil().getTotalizarLoteReponse().getNroLote().intValue());
		// The received text is the assertion message, so a failure shows what was sent.
		assertTrue(received.toString(), received.toString().contains("<totalizar-lote>"));
		gateway.close();
	}

	/**
	 * PagoFacil's cancel of a transaction with two invoices: each removal names an invoice still in
	 * the lote (the gateway shifts the rest down), so both go and the lote is cancelled.
	 */
	@Test(timeout = 20000)
	public void pagoFacilCancelRemovesEveryInvoice() throws Exception {
		TenderRulesTest.TestGui.install();
		StringBuilder received = new StringBuilder();
		// This gateway keeps one connection open for several requests and tracks how many invoices
		// it still holds.
		ServerSocket gateway = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			int left = 2;
			try (Socket s = gateway.accept()) {
				InputStream in = s.getInputStream();
				// The builder is cleared after each request so r holds exactly one request.
				for (StringBuilder r = new StringBuilder(); true; r.setLength(0)) {
					int b;
					while ((b = in.read()) > 0)
						r.append((char) b);
					// -1 means the client closed the connection; a 0 only ended one request.
					if (b < 0)
						return;
					received.append(r);
					java.util.regex.Matcher m = java.util.regex.Pattern.compile("<orden>(\\d+)</orden>").matcher(r);
					// With two invoices, left starts at 2: removing orden 1 gives code 0 and left
					// 1; a later orden 2 would then fail, since 2 > 1. So both removals succeed
					// only if each names an order still within the shrinking count.
					boolean there = m.find() && Integer.parseInt(m.group(1)) <= left;
					if (there)
						left--;
					// Response code 0 when the invoice was there, 1 otherwise.
					s.getOutputStream().write(("<transaction><pago-facil><eliminar-factura-response><response-code>" + (there ? 0 : 1)
							+ "</response-code></eliminar-factura-response></pago-facil></transaction>\0").getBytes());
				}
			} catch (Exception e) {
				return;
			}
		});
		t.setDaemon(true);
		t.start();
		ActionPagoFacil pf = new ActionPagoFacil();
		// configure is called directly, with no configuration file; only the port is set.
		pf.configure("Port", null, String.valueOf(gateway.getLocalPort()));
		Struc.tra = Transaction.create();
		pf.onEvent(RunTime.get(), null, ActionEvent.INIT_POS, null);
		// The private invoice list is filled through reflection with two invoices, bar codes 1111
		// and 2222.
		java.lang.reflect.Field facturas = ActionPagoFacil.class.getDeclaredField("facturas");
		facturas.setAccessible(true);
		for (String cb : new String[] { "1111", "2222" }) {
			// Factura is an inner class, so it needs the enclosing pf instance.
			ActionPagoFacil.Factura f = pf.new Factura();
			f.codBarras = cb;
			((java.util.List<ActionPagoFacil.Factura>) facturas.get(pf)).add(f);
		}
		// cancelarTrx is private; invoke returns its boolean result boxed.
		java.lang.reflect.Method cancel = ActionPagoFacil.class.getDeclaredMethod("cancelarTrx", RunTime.class);
		cancel.setAccessible(true);
		assertTrue(received.toString(), (Boolean) cancel.invoke(pf, RunTime.get()));
		// After both removals the cancel must also send a cancelar-lote request.
		assertTrue(received.toString(), received.toString().contains("<cancelar-lote>"));
		gateway.close();
	}

	/**
	 * Creates or overwrites the file at the given path.
	 */
	static void write(String name, String text) throws Exception {
		FileWriter w = new FileWriter(name);
		w.write(text);
		w.close();
	}

	/** The authorization service of the POS home, with the given components, started as at INIT_POS_1. */
	static void startAuthorizationService(String components) throws Exception {
		// Without a gateway the gw connection gets port 9.
		startAuthorizationService(components, 9);
	}

	static void startAuthorizationService(String components, int gatewayPort) throws Exception {
		// Queue q keeps pending and historical files; method is a MethodConnection; gw is a TCP
		// connection to loopback at gatewayPort with a 3000 timeout; the caller's components go
		// after the connections.
		write("P_REGAS.XML", "<authorization-service><persistent-queues><queue name='q' pending-file-name='as-pending.dat'"
				+ " historical-file-name='as-history.dat'/></persistent-queues><connections>"
				+ "<connection name='method' type='com.norsarel.asr.MethodConnection'/>"
				+ "<connection name='gw' type='com.norsarel.asr.ConnectionMgr' protocol='com.norsarel.asr.SimpleTcpProtocol'"
				+ " host='127.0.0.1' port='" + gatewayPort + "' timeout='3000' encoding='UTF-8'>"
				+ "<options><option name='use-caracter-ending' value='true'/></options></connection></connections>" + components
				+ "</authorization-service>");
		// AuthorizationService is registered as an event listener and then sent INIT_POS_1
		// directly.
		write("conf.xml", "<Configuration><Actions><Action Name='AuthorizationService' ClassName='com.norsarel.asr.AuthorizationService'"
				+ " EventListener='true'/></Actions></Configuration>");
		assertTrue(POSConfigurations.getInstance().initialize("conf.xml"));
		AuthorizationService.get().onEvent(RunTime.get(), null, ActionEvent.INIT_POS_1, null);
	}

	public static class GiftCardInPosHome {

		/** A card activated with 1000 pays 300 (balance 700 left) and cannot pay 800 more. */
		@Test
		public void giftCardPaysUpToItsBalance() throws Exception {
			TenderRulesTest.TestGui.install();
			// GiftCard operations go through the method connection and persist in queue q.
			startAuthorizationService("<authorization-component name='GiftCard'><operation factory='com.norsarel.asr.AFObject'/>"
					+ "<connection-instance name='method'/><persistens name='q'/></authorization-component>");
			String url = "http://localhost:8080/gcs/services/GiftCard";
			GiftCardStub gcs = new GiftCardStub(url);
			// The activation's begin gives an auth code that TrxComplete confirms, so the card
			// holds 1000 before any payment.
			String code = TrxBeginResponse.create(gcs.ActivateBegin("7", 1, 2, 501, "6037000000000777", 1000)).getAuthCode();
			gcs.TrxComplete(1, 2, 501, code);

			GiftCardTender.connect(url);
			GiftCardTender tender = new GiftCardTender();
			tender.init(RunTime.get(), new java.util.HashMap(), 7);
			Struc.tra = Transaction.create();
			tender.beginTotal(RunTime.get());
			Item pay = Item.create();
			pay.addDataEntryValue("ACCNT", "6037000000000777");
			pay.setAmt(300);
			assertTrue(tender.validate(0, RunTime.get(), pay, ""));
			// 1000 - 300 leaves the 700 read from SALDO.
			assertTrue(tender.authorize(0, RunTime.get(), pay, ""));
			assertEquals("700", pay.getDataEntry("SALDO"));

			Item more = Item.create();
			more.addDataEntryValue("ACCNT", "6037000000000777");
			more.setAmt(800);
			// 800 passes validate but authorize fails, since only 700 remain; exactly one message
			// is shown.
			assertTrue(tender.validate(1, RunTime.get(), more, ""));
			assertFalse(tender.authorize(1, RunTime.get(), more, ""));
			assertEquals(1, TenderRulesTest.TestGui.shown.size());
		}
	}

	public static class CreditVoucherInPosHome {

		/** A refund paid with a credit voucher has the voucher generated by the gateway (on this machine). */
		@Test
		public void voucherGeneratedByTheGateway() throws Exception {
			TenderRulesTest.TestGui.install();
			StringBuilder received = new StringBuilder();
			ServerSocket gateway = gateway(received, "<credit-voucher><response><response-code>0</response-code></response></credit-voucher>");
			startAuthorizationService("<authorization-component name='Gateway-CvGenerate'><operation factory='com.norsarel.asr.GwCvGenerate'/>"
					+ "<connection-instance name='gw'/><persistens name='q'/></authorization-component>"
					+ "<authorization-component name='Gateway-CvGenerateVoid'><operation factory='com.norsarel.asr.GwCvVoid'/>"
					+ "<connection-instance name='gw'/><persistens name='q'/></authorization-component>", gateway.getLocalPort());
			Struc.tra = Transaction.create();
			Struc.tra.spf1 |= 0x04;
			CvAuthorization cv = new CvAuthorization();
			cv.beginTotal(RunTime.get());
			Item voucher = Item.create();
			// A negative amount of -2500; the generate request below must carry order 1 and amount
			// 2500.
			voucher.setAmt(-2500);
			assertTrue(cv.authorize(0, RunTime.get(), voucher, ""));
			cv.total(RunTime.get());
			// (?s) lets the dot match line breaks, and \s* allows whitespace between the elements.
			assertTrue(received.toString(), received.toString().matches("(?s).*<generate>\\s*<order>1</order>\\s*<amount>2500</amount>.*"));
			gateway.close();
		}
	}

	public static class LoanInPosHome {

		/** The cashier already has today's float at the gateway: no loan; the gateway away: no loan, a message. */
		@Test
		public void noSecondFloat() throws Exception {
			TenderRulesTest.TestGui.install();
			StringBuilder received = new StringBuilder();
			// The gateway reports 5000 already loaned, equal to the configured CashierLoanAmount
			// of 5000.
			ServerSocket gateway = gateway(received, "<cashierLoan><cashierloan-query-response><response-code>0</response-code>"
					+ "<amount>5000</amount></cashierloan-query-response></cashierLoan>");
			startAuthorizationService("<authorization-component name='Gateway-CashierLoanQuery'><operation factory='com.norsarel.asr.AFString'/>"
					+ "<response factory='com.norsarel.asr.AFString'/><connection-instance name='gw'/></authorization-component>",
					gateway.getLocalPort());
			write("loan.xml", "<Configuration><Customer><Loan ClassName='com.norsarel.asr.ActionAutomaticLoan' CreateInstance='true'"
					+ " EventListener='true'><UseAutomaticLoan>true</UseAutomaticLoan><CashierLoanAmount>5000</CashierLoanAmount></Loan></Customer></Configuration>");
			assertTrue(POSConfigurations.getInstance().initialize("loan.xml"));
			Struc.tra = Transaction.create();
			ActionAutomaticLoan loan = (ActionAutomaticLoan) Action.getByName("com.norsarel.asr.ActionAutomaticLoan.Loan");
			// The first call succeeds with the gateway up: a query is sent and no message is
			// shown.
			assertTrue(loan.action0(null, RunTime.get(), 0).isOk());
			assertTrue(received.toString(), received.toString().contains("<cashierloan-query>"));
			assertTrue(TenderRulesTest.TestGui.shown.isEmpty());
			gateway.close();
			// With the gateway closed the action still returns ok, but the offline message is the
			// first one shown.
			assertTrue(loan.action0(null, RunTime.get(), 0).isOk());
			assertEquals("AUTOMATIC LOAN OFFLINE", TenderRulesTest.TestGui.shown.get(0));
		}
	}

	public static class LoyaltyPointsInPosHome {

		/** A member with 100 points pays 60 with them (sent store-and-forward); 50 more is beyond the balance. */
		@Test
		public void pointsPayUpToTheBalance() throws Exception {
			ILoyaltyConnection cem = memberWith100Points("30111", "EVA", "7001");
			LoyaltyPointsTender tender = new LoyaltyPointsTender();
			tender.beginTotal(RunTime.get());
			Item pay = points("30111", "7001", 60);
			assertTrue(TenderRulesTest.TestGui.shown.toString(), tender.validateBeforeAmount(0, RunTime.get(), pay, ""));
			assertTrue(tender.validateWithFinalAmount(0, RunTime.get(), pay, ""));
			// 100 - 60 leaves 40 points at the service.
			assertEquals(Integer.valueOf(40), cem.loyaltyQueryWithCashierCardNum(1, "30111", "9", "7001").getPoints());
			Item more = points("30111", "7001", 50);
			assertTrue(tender.validateBeforeAmount(1, RunTime.get(), more, ""));
			// 50 is more than the 40 left, so the final-amount check fails and shows the
			// insufficient-balance message.
			assertFalse(tender.validateWithFinalAmount(1, RunTime.get(), more, ""));
			assertEquals("SALDO INSUFICIENTE", TenderRulesTest.TestGui.shown.get(0));
		}

		/**
		 * Starts the points tender's authorization service and the CEM stand-in, where the member gets
		 * 100 points, and starts a sale.
		 */
		static ILoyaltyConnection memberWith100Points(String member, String name, String card) throws Exception {
			TenderRulesTest.TestGui.install();
			String url = "http://localhost:8080/cem/Loyalty?wsdl";
			// The LoyaltyPoints component goes through the method connection and persists in queue
			// q.
			startAuthorizationService("<authorization-component name='LoyaltyPoints'><operation factory='com.norsarel.asr.AFObject'/>"
					+ "<connection-instance name='method'/><persistens name='q'/></authorization-component>");
			write("loyalty.xml", "<Configuration><Actions><Action Name='ActionLoyalty' ClassName='com.norsarel.asr.ActionLoyalty'/></Actions>"
					+ "<Customer><Loyalty ClassName='com.norsarel.asr.ActionLoyalty'><Url>" + url + "</Url></Loyalty></Customer></Configuration>");
			assertTrue(POSConfigurations.getInstance().initialize("loyalty.xml"));
			LoyaltyFactory.create(null);
			ILoyaltyConnection cem = LoyaltyFactory.connect(new java.net.URL(url), new javax.xml.namespace.QName("http://loyalty.cem.norsarel.com", "Loyalty"));
			// The member is created with a name and card first; then a sale update books 100
			// points as both cash points and points.
			cem.updateLoyaltyCustomer(member, 1, "<customer><name>" + name + "</name><cardNumber>" + card + "</cardNumber></customer>");
			cem.loyaltyAndPointsUpdate(1, member, 100, cem.createPromoVarsData(), "9", card, "sale", "2026-12-12", "1", "2", "10", 100, 0, null, null, null, null);
			Struc.tra = Transaction.create();
			Struc.tra.mode = 1;
			return cem;
		}

		/** The points tender's item as its data entries fill it. */
		static Item points(String member, String card, long amount) {
			// Same entry names as the loyalty member entry (CODE, TYPE, NRTARJ); TYPE 1 matches
			// the id type used in memberWith100Points.
			Item pay = Item.create();
			pay.addDataEntryValue("CODE", member);
			pay.addDataEntryValue("TYPE", "1");
			pay.addDataEntryValue("NRTARJ", card);
			pay.setAmt(amount);
			return pay;
		}
	}

	public static class LoyaltyPointsFinishedInPosHome {

		/** 60 of 100 points pay a sale that is finalized; cancelling the next transaction leaves them paid. */
		@Test
		public void finishedSaleKeepsItsPoints() throws Exception {
			ILoyaltyConnection cem = LoyaltyPointsInPosHome.memberWith100Points("30112", "LEO", "7002");
			LoyaltyPointsTender tender = new LoyaltyPointsTender();
			tender.beginTotal(RunTime.get());
			Item pay = LoyaltyPointsInPosHome.points("30112", "7002", 60);
			assertTrue(TenderRulesTest.TestGui.shown.toString(), tender.validateBeforeAmount(0, RunTime.get(), pay, ""));
			assertTrue(tender.validateWithFinalAmount(0, RunTime.get(), pay, ""));
			// FINALIZED_TRANSACTION, then CANCEL_TRANSACTION for the next sale; the balance must
			// stay at 40, so the cancel does not give back the 60 already paid.
			tender.onEvent(RunTime.get(), null, ActionEvent.FINALIZED_TRANSACTION, null);
			tender.onEvent(RunTime.get(), null, ActionEvent.CANCEL_TRANSACTION, null);
			assertEquals(Integer.valueOf(40), cem.loyaltyQueryWithCashierCardNum(1, "30112", "9", "7002").getPoints());
		}
	}
}
