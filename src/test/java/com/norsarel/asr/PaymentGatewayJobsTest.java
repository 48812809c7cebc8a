package com.norsarel.asr;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertTrue;

import com.norsarel.asr.giftcard.model.TrxBeginResponse;
import com.norsarel.cem.gcs.GiftCardStub;

import org.junit.Test;

/**
 * Issue 26: payments and gateway jobs (JSON EFT plan, switch tender, credit-voucher use,
 * gift-card queue, HTTP PATCH, the Cla classes of the shipped configuration).
 */
public class PaymentGatewayJobsTest {

	/** JOBS 7, 90: a PATCH (set by reflection into java.net) reaches a local server. */
	@Test(timeout = 30000)
	public void patchReachesLocalServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 42601), 0);
		server.createContext("/", ex -> {
			byte[] out = ex.getRequestMethod().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		try {
			assertEquals("PATCH", new HttpsConnection().send("PATCH", null, "http://127.0.0.1:42601/", null));
		} finally {
			server.stop(0);
		}
	}

	/** JOBS 43, 105: a gift-card payment's queued operation is saved with its answer and read back on a restart. */
	@Test(timeout = 60000)
	public void giftCardQueueSurvivesRestart() throws Exception {
		EftPaymentTest.inPosHome(GiftCardQueue.class, "event.xml");
	}

	public static class GiftCardQueue {
		@Test
		public void savedAndReadBack() throws Exception {
			TenderRulesTest.TestGui.install();
			AuthorizedTendersTest.startAuthorizationService("<authorization-component name='GiftCard'><operation factory='com.norsarel.asr.AFObject'/>"
					+ "<connection-instance name='method'/><persistens name='q'/></authorization-component>");
			String url = "http://localhost:8080/gcs/services/GiftCard";
			GiftCardStub gcs = new GiftCardStub(url);
			gcs.TrxComplete(1, 2, 501, TrxBeginResponse.create(gcs.ActivateBegin("7", 1, 2, 501, "6037000000000777", 1000)).getAuthCode());
			GiftCardTender.connect(url);
			GiftCardTender tender = new GiftCardTender();
			tender.init(RunTime.get(), new java.util.HashMap(), 7);
			Struc.tra = Transaction.create();
			tender.beginTotal(RunTime.get());
			Item pay = Item.create();
			pay.addDataEntryValue("ACCNT", "6037000000000777");
			pay.setAmt(300);
			assertTrue(tender.validate(0, RunTime.get(), pay, ""));
			assertTrue(tender.authorize(0, RunTime.get(), pay, ""));

			AuthorizationPersistens restarted = new AuthorizationPersistens(null, "q", "as-pending.dat", "as-history.dat",
					true, false, new java.util.HashMap<String, String>());
			restarted.load();
			assertEquals(1, restarted.getTransactions().size());
			MethodConnection.Method m = (MethodConnection.Method) restarted.getTransactions().get(0).getMessage(2);
			assertEquals("authorize", m.getMethod());
			assertEquals(0, ((AuthorizationGiftCardConnection.Response) m.getReturnObject()).response.getErrorCode());
		}
	}
}
