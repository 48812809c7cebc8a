/*
 * Tests card payments three ways. The exclusion toggle runs in this JVM. The simulator tests copy
 * entries of the pos folder into a temporary home, run a nested test class there in a child JVM
 * with EFT_SIMULATOR=YES, and then check its exit code and the files it left. The client test gets
 * a stored JSON answer from a local HTTP server.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import com.norsarel.asr.jsoneft.Client;
import com.norsarel.asr.jsoneft.Config;
import com.norsarel.asr.jsoneft.model.BlockClose;
import com.norsarel.asr.jsoneft.model.Buy;
import com.norsarel.asr.jsoneft.model.Plan;
import com.norsarel.asr.jsoneft.model.Request;
import com.norsarel.asr.jsoneft.model.Response;
import com.norsarel.asr.jsoneft.payments.PaymentHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/**
 * Card payments with EFT_SIMULATOR=YES (the Eft block makes EftManager take the EftSimulator, answering
 * from servers/eft) and JSON EFT payments (jsoneft.Simulator answering from servers/jsoneft, or
 * jsoneft.Client over HTTP). The simulators read those folders from the working directory (the POS
 * home), so their tests run in a JVM started in a copy of it.
 */
public class EftPaymentTest {

	/** EftAction (a0) turns the voucher exclusion of the current transaction off and on again. */
	@Test
	public void eftExclusionToggle() throws Exception {
		TenderRulesTest.TestGui.install();
		// Makes Transact.create build a TransactionCla, resetting the constructor in finally so
		// later tests get the default class.
		Transact.constructor = TransactionCla.class.getName();
		try {
			Struc.tra = Transact.create();
		} finally {
			Transact.constructor = null;
		}
		EftAction action = new EftAction();
		action.action0(null, RunTime.get(), 0);
		assertTrue(((TransactionCla) Struc.tra).isEftExclusionDisabled());
		// Each call flips the flag, so a second call restores it.
		action.action0(null, RunTime.get(), 0);
		assertFalse(((TransactionCla) Struc.tra).isEftExclusionDisabled());
	}

	/** Runs the JUnit class test in a JVM whose working directory holds copies of the given pos/ entries. */
	static Path inPosHome(Class<?> test, String... entries) throws Exception {
		Path home = Files.createTempDirectory("poshome");
		for (String entry : entries)
			try (Stream<Path> files = Files.walk(Paths.get("pos", entry))) {
				// Files.walk visits a folder before its contents, so directories exist before
				// files are copied into them; paths keep their place relative to pos.
				for (Path p : (Iterable<Path>) files::iterator) {
					Path to = home.resolve(Paths.get("pos").relativize(p).toString());
					if (Files.isDirectory(p))
						Files.createDirectories(to);
					else
						Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		StringBuilder cp = new StringBuilder();
		// Entries are made absolute because the child JVM runs in another working directory, where
		// relative entries would not resolve.
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
			cp.append(new File(e).getAbsolutePath()).append(File.pathSeparator);
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-DEFT_SIMULATOR=YES",
				"-cp", cp.toString(), "org.junit.runner.JUnitCore", test.getName())
				.directory(home.toFile()).redirectErrorStream(true).start();
		// Output is read to its end before waitFor, so the child cannot block on a full pipe; the
		// text becomes the failure message.
		String out = new String(p.getInputStream().readAllBytes());
		// JUnitCore exits with 0 only when every test of the class passed.
		assertEquals(out, 0, p.waitFor());
		return home;
	}

	@Test(timeout = 60000)
	public void simulatorPaymentsInPosHome() throws Exception {
		Path home = inPosHome(InPosHome.class, "servers/eft", "event.xml", "P_REGTHEMES.XML");
		// The file left in the copied home must contain the transaction code 34 and the amount
		// 1500 of the payment.
		String sent = new String(Files.readAllBytes(home.resolve("servers/eft/eft-messages.dat")));
		assertTrue(sent, sent.contains("codTransaccion='34'") && sent.contains("Amount='1500'"));
	}

	@Test(timeout = 60000)
	public void jsonEftSimulatorInPosHome() throws Exception {
		inPosHome(JsonEftInPosHome.class, "servers/jsoneft", "event.xml");
	}

	/** jsoneft.Client posts the request as JSON to Endpoint + Resource and reads the answer. */
	@Test(timeout = 20000)
	public void jsonEftClientPostsToTheEndpoint() throws Exception {
		// Port 0 lets the system pick a free loopback port, which is read back for the endpoint.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A one-element array lets the handler lambda hand the request back to the test.
		final String[] body = new String[1];
		server.createContext("/eft/", ex -> {
			// Records path and body, then answers every request with Buy.json from the pos folder.
			body[0] = ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes());
			byte[] answer = Files.readAllBytes(Paths.get("pos/servers/jsoneft/Buy.json"));
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
		try {
			Client client = new Client();
			client.configure("Endpoint", null, "http://127.0.0.1:" + server.getAddress().getPort() + "/eft/");
			// Endpoint and Resource are joined, so the post goes to /eft/Authorize/.
			client.configure("Resource", null, "Authorize/");
			Response r = client.send(new Request(new Buy(null, null, null, BigDecimal.ONE, 15f, 0f, "1", BigDecimal.ONE,
					null, new BigDecimal(32), "B1", "RK", "1", null, null)));
			assertTrue(r.isApproved());
			assertEquals("654321", r.buyResponse.authCode);
			assertTrue(body[0], body[0].startsWith("/eft/Authorize/ {\"Buy\":{") && body[0].contains("\"MerchantPOSID\":1"));
		} finally {
			// Stops the server in finally, so its port and thread do not outlive a failed
			// assertion.
			server.stop(0);
		}
	}

	/** Payment method, buy and block close answered by jsoneft.Simulator from servers/jsoneft. */
	public static class JsonEftInPosHome {

		/**
		 * Runs in the child JVM; conf.xml is written to its working directory, the copied home.
		 */
		@Test
		public void paymentBuyAndClose() throws Exception {
			TenderRulesTest.TestGui.install();
			File f = new File("conf.xml");
			FileWriter w = new FileWriter(f);
			// The client is jsoneft.Config with Simulator as its connection; the block close below
			// passes the same merchant number 7.
			w.write("<Configuration><Customer><Client ClassName='com.norsarel.asr.jsoneft.Config' CreateInstance='true'"
					+ " ConnectionClassName='com.norsarel.asr.jsoneft.Simulator'/><MerchantPOSID>7</MerchantPOSID></Customer></Configuration>");
			w.close();
			assertTrue(POSConfigurations.getInstance().initialize(f.getPath()));
			Struc.tra = Transaction.create();

			Response r = PaymentHelper.paymentRequest("B1", "", 1500, null, null, null, "4500000000001234");
			assertTrue(r.isApproved());
			assertEquals("VISA", r.paymentMethodResponse.paymentMethod.description);
			Plan plan = r.paymentMethodResponse.plans.get(0);
			// The buy reuses the sequence, first plan, required information and request key of the
			// payment method answer.
			Response buy = PaymentHelper.buy("B1", r.paymentMethodResponse.sequence, 1500, 0, plan.id, new BigDecimal(plan.currency),
					new BigDecimal(plan.facilitiesPayments), r.paymentMethodResponse.requiredInformation,
					r.paymentMethodResponse.requestKey, null, "4500000000001234");
			assertTrue(buy.isApproved());
			assertEquals("654321", buy.buyResponse.authCode);
			assertTrue(Config.getEftclient().send(new Request(new BlockClose(null, null, null, new BigDecimal(7), "B1", "1"))).isApproved());
		}
	}

	public static class InPosHome {

		@Test
		public void cardIdentifiedApprovedAndRefused() throws Exception {
			TenderRulesTest.TestGui.install();
			DevIo.init("com.norsarel.asr.DevIoBase");
			DevIo.pinpad = new PINPadIo();
			File f = new File("conf.xml");
			FileWriter w = new FileWriter(f);
			w.write("<Configuration><Eft enabled='true'/></Configuration>");
			w.close();
			assertTrue(POSConfigurations.getInstance().initialize(f.getPath()));
			// INIT_POS makes EftManager load its data from the simulator, so the companies are
			// known before any card is read.
			EftManager.get().onEvent(RunTime.get(), null, ActionEvent.INIT_POS, null);

			/* Banelco: the companies and their branches came from the host at start */
			assertEquals("ELECTRICA NORTE", EftManager.get().getBanelco().getEmpresas("LUZ")[0].getNombre());

			Struc.tra = Transaction.create();
			Struc.itm = Item.create();
			EftHandler eft = EftManager.get().getEft();
			PayCards ecn = new PayCards();
			assertEquals(0, eft.identifyManualCard(ecn, "4500000000001234", "2812", 1500));
			assertEquals(1, ecn.bankCardCode);
			assertEquals("VISA", ecn.cardName);
			// A card the simulator does not enable is answered 0x1F, and the error text stays on
			// the handler.
			assertEquals(0x1F, eft.identifyManualCard(new PayCards(), "3700000000000000", "2812", 1500));
			assertEquals("TARJETA NO HABILITADA", eft.getMensajeError());

			ecn.amount = 1500;
			ecn.onLine = true;
			assertTrue(eft.requestBankCardApproval(ecn));
			assertTrue(ecn.approved);
			assertEquals("123456", ecn.authorizationCode);
			PayCards refused = new PayCards();
			refused.amount = 1299;
			// The call succeeds for both amounts; approval comes in the answer: 1500 is approved,
			// 1299 refused with category 1.
			assertTrue(eft.requestBankCardApproval(refused));
			assertFalse(refused.approved);
			assertEquals(1, refused.categoryAnswer);
		}
	}
}
