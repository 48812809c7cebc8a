/*
 * Runs the EFT simulator, its direct-call wrapper and the gateway simulator connection inside
 * Lane's main, against config and reply files written into a temporary POS home, then checks the
 * answers Lane prints. Each test writes its files under the temporary root, calls lane with a mode
 * word and compares the space-joined results. The eft test also reads the request log, and the
 * gateway test checks that a one-shot reply file is deleted after it is used.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The EFT simulator (servers/eft) and the gateway simulator connection of the
 * authorization service (servers/gateway-json), answering from files in the POS home.
 */
public class SimulatorsTest {

	/**
	 * A fresh folder for each test is the root handed to ToolMainsTest.run, so files written by
	 * one test do not reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	public static class Lane {
		/**
		 * The first argument picks the mode: eft, direct, or anything else for the gateway. Each
		 * result is appended with a trailing space, and a null result prints as the word null,
		 * which the expected strings rely on.
		 */
		public static void main(String[] args) throws Exception {
			StringBuilder sb = new StringBuilder();
			if (args[0].equals("eft")) {
				EftSimulator eft = new EftSimulator();
				// 1500 with transaction code 1 matches both string-match rules for ok.txt, while
				// 99 matches neither, so the second call yields null.
				for (long amount : new long[] { 1500, 99 })
					sb.append(eft.RequestBankCardApproval(1, "4000123412341234=2512", "", "", "", "", "", 0, 0, 0, 0, "", false, "", 0, 0, true, amount, "")).append(' ');
				sb.append(eft.IdentifyCardNumber("4000123412341234", "1225", 0, 0));
			} else if (args[0].equals("direct")) {
				EftDirect direct = new EftDirect(new EftSimulator());
				// Request 34 matches the direct-tef grep and gets a map whose categoriaRsp is 0;
				// request 35 matches nothing and gets no map.
				for (int req : new int[] { 34, 35 }) {
					EftDirect.FieldMap map = direct.direct(req, new String[0], new String[0], new String[0]);
					sb.append(map == null ? null : map.get("categoriaRsp")).append(' ');
				}
			} else {
				AuthorizationService.INSTANCE = new AuthorizationService();
				AuthorizationService.INSTANCE.create(true);
				AuthorizationComponent c = AuthorizationService.INSTANCE.getComponent("Gift");
				/* a one-shot reply file first (used once), then the dispatcher rule */
				sb.append(c.query(null, new Object[] { "BAL 1" })).append(' ');
				sb.append(c.query(null, new Object[] { "BAL 2" }));
			}
			System.out.println("RESULT " + sb);
			// The process ends right after the result line.
			System.exit(0);
		}
	}

	private String lane(String what) throws Exception {
		String out = ToolMainsTest.run(tmp.getRoot(), Lane.class.getName(), what);
		assertTrue(out, out.contains("RESULT "));
		// Only the text after the first RESULT marker is returned, trimmed, so anything printed
		// before it does not affect the comparison.
		return out.substring(out.indexOf("RESULT ") + 7).trim();
	}

	@Test(timeout = 60000)
	public void eftSimulatorAnswersByGrepAndLogsTheRequests() throws Exception {
		File dir = tmp.getRoot();
		ToolMainsTest.write(dir, "servers/eft/eft-config.xml", "<eft-config>"
				+ "<identify-card-number><grep file-name=\"servers/eft/visa.txt\"><string-match value=\"Tarjeta=4000\"/></grep></identify-card-number>"
				+ "<request-bank-card-approval><grep file-name=\"servers/eft/ok.txt\"><string-match value=\"Amount='1500'\"/>"
				+ "<string-match value=\"CodTransaction='1'\"/></grep></request-bank-card-approval></eft-config>");
		ToolMainsTest.write(dir, "servers/eft/visa.txt", "VISA");
		ToolMainsTest.write(dir, "servers/eft/ok.txt", "APROBADA");
		// The answers come in call order: the approval for 1500, nothing for 99, then the card
		// identification.
		assertEquals("APROBADA null VISA", lane("eft"));
		String log = ToolMainsTest.read(new File(dir, "servers/eft/eft-messages.dat"));
		// Both requests are logged, including the 99 one that no grep rule answered.
		assertTrue(log, log.contains("Amount='1500'") && log.contains("Amount='99'"));
	}

	/** A direct call that no grep entry answers gets no response, as from a terminal that does not answer. */
	@Test(timeout = 60000)
	public void eftSimulatorDirectCallWithoutAnswerGivesNoResponse() throws Exception {
		File dir = tmp.getRoot();
		ToolMainsTest.write(dir, "servers/eft/eft-config.xml", "<eft-config><direct-tef><grep file-name=\"servers/eft/rubros.txt\">"
				+ "<string-match value=\"codTransaccion='34'\"/></grep></direct-tef></eft-config>");
		ToolMainsTest.write(dir, "servers/eft/rubros.txt", "categoriaRsp=>0");
		assertEquals("0 null", lane("direct"));
	}

	@Test(timeout = 60000)
	public void gatewaySimulatorAnswersFromItsFiles() throws Exception {
		File dir = tmp.getRoot();
		// Swapping the connection manager class in the shared config routes the Gift component's
		// queries to SimulatorConnectionMgr.
		ToolMainsTest.write(dir, "as-config.xml", AuthorizationServiceTest.AS_CONFIG.replace("com.norsarel.asr.ConnectionMgr",
				"com.norsarel.asr.SimulatorConnectionMgr"));
		ToolMainsTest.write(dir, "servers/gateway-json/dispatcher.json", "{\"groups\":[{\"name\":\"balance\",\"operation\":\"gateway\","
				+ "\"file\":\"balance.xml\",\"type\":\"and\",\"conditions\":[{\"attribute\":\"content\",\"value\":\"BAL\"}]}]}");
		ToolMainsTest.write(dir, "servers/gateway-json/balance.xml", "<balance>100</balance>");
		ToolMainsTest.write(dir, "servers/gateway-json/gateway.001.xml", "<balance>7</balance>");
		// BAL 1 is answered by the one-shot gateway.001.xml; BAL 2 then falls to the dispatcher
		// group, whose content condition BAL selects balance.xml.
		assertEquals("<balance>7</balance> <balance>100</balance>", lane("gateway"));
		assertFalse(new File(dir, "servers/gateway-json/gateway.001.xml").exists());
	}
}
