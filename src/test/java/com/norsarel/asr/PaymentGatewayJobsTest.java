package com.norsarel.asr;

import static com.norsarel.asr.PosProcess.edit;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertTrue;
import static com.norsarel.asr.DeviceHelper.ENTER;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Payments and gateway jobs (JSON EFT plan, switch tender, credit-voucher use,
 * gift-card queue, HTTP PATCH, the Cla classes of the shipped configuration).
 */
public class PaymentGatewayJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Tender 2 paid with Y (key 59) in the test's event table. */
	private static final String TENDER_TWO = "<action name=\"tender2\" key=\"59\" flag=\"0f\" max=\"10\" dec=\"99\""
			+ " next=\"ckrReadyState\" alt=\"tenderization\" action-class=\"com.norsarel.asr.GdTndrs\" action-code=\"1\" action-spec=\"2\"/>";

	/** A copy of pos/ whose tender 2 (the shipped recycler tender) is the named one, paid with Y after the items. */
	private PosProcess tenderTwo(String name) throws Exception {
		// newFolder fails if "pos" already exists, so each test may call this only once.
		PosProcess pos = new PosProcess(tmp.newFolder("pos"));
		// Tender 2 keeps its number and is renamed, so the receipt shows the given name.
		edit(pos.home, "P_REGPAR.DAT", "TND:2:H:2:0:1:1:0:$:RECYCLER", "TND:2:C:2:0:1:1:0:$:" + name);
		// The action is inserted ahead of total, so key 59 (Y) pays tender 2 after the items.
		edit(pos.home, "event.xml", "<action name=\"total\"", TENDER_TWO + "<action name=\"total\"");
		return pos;
	}

	/**
	 * With the shipped classes (TransactionCla/ItemCla) the EFT exclusion toggle,
	 * the turn system and the promo-var tender run through a sale from Main.
	 */
	@Test(timeout = 120000)
	public void claActionsRunInASale() throws Exception {
		PosProcess pos = new PosProcess(tmp.newFolder("pos"));
		edit(pos.home, "P_REGCONF.XML", "<Strings>", "<Actions><Action Name='EftExclusion' ClassName='com.norsarel.asr.EftAction'/></Actions>"
				+ "<Customer><PromoVar ClassName='com.norsarel.asr.ActionTenderPromoVar' CreateInstance='true' EventListener='true'>"
				+ "<PromoVarList>1</PromoVarList><TenderCode>5</TenderCode></PromoVar>"
				+ "<Turns ClassName='com.norsarel.asr.ActionSistemaTurnos2' CreateInstance='true' EventListener='true'/></Customer><Strings>");
		edit(pos.home, "event.xml", "<action name=\"total\"", "<action name=\"eftExclusion\" key=\"51\" flag=\"0f\" next=\"afterItem\""
				+ " action-class=\"com.norsarel.asr.EftAction\" action-code=\"0\"/><action name=\"total\"");
		try {
			pos.start().signOn();
			pos.keys("4711", ENTER, 'Q', 'C');
			pos.waitFor("devices/PosPrinter.1-rec.txt", "CASH");
			String log = pos.waitFor("log/asr.log", "eftExclusion(21) - Status: 0");
			assertTrue(log.contains("Sistema Turno: enabled=false, startx=true"));
			assertTrue(!log.contains("ClassCastException"));
		} finally {
			pos.stop();
		}
	}

	/**
	 * A card tender authorized by the JSON EFT simulator (plan chosen from its menu)
	 * pays the sale and ends it.
	 */
	@Test(timeout = 120000)
	public void jsonEftCardPaysTheSale() throws Exception {
		PosProcess pos = tenderTwo("CARD");
		edit(pos.home, "P_REGCONF.XML", "<Strings>", "<Actions><Action Name='AuthorizationService' ClassName='com.norsarel.asr.AuthorizationService'"
				+ " EventListener='true'/></Actions><Tenders><TenderAuthorization ID='JSONEFT' TenderCode='2'"
				+ " ClassName='com.norsarel.asr.jsoneft.payments.PaymentAuthorization'/></Tenders><Customer><Client"
				+ " ClassName='com.norsarel.asr.jsoneft.Config' CreateInstance='true' ConnectionClassName='com.norsarel.asr.jsoneft.Simulator'/>"
				+ "</Customer><Strings>");
		// The JsonEft component goes through a MethodConnection and queues into as-pending.dat and
		// as-history.dat in the lane's home.
		Files.write(new File(pos.home, "P_REGAS.XML").toPath(), ("<authorization-service><persistent-queues><queue name='q'"
				+ " pending-file-name='as-pending.dat' historical-file-name='as-history.dat'/></persistent-queues><connections>"
				+ "<connection name='method' type='com.norsarel.asr.MethodConnection'/></connections><authorization-component name='JsonEft'>"
				+ "<operation factory='com.norsarel.asr.AFObject'/><connection-instance name='method'/><persistens name='q'/>"
				+ "</authorization-component></authorization-service>").getBytes(StandardCharsets.UTF_8));
		try {
			pos.start().signOn();
			Thread.sleep(3000); // the drawer closed at sign-on clears the screen first
			pos.keys("4711", ENTER, 'Y');
			pos.waitFor("log/services.log", "Send: Payment");
			pos.keys("1", ENTER); // plan 1 of the menu
			String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "CARD");
			// (?s) lets .* span lines, and both TOTAL and CARD must read 1.25.
			assertTrue(receipt, receipt.matches("(?s).*TOTAL +1\\.25\\s+CARD +1\\.25\\s+0001 001.*"));
			pos.waitFor("log/asr.log", "GdTndrs - Transaction");
		} finally {
			pos.stop();
		}
	}

	/**
	 * A credit card tender (card number keyed in the tender's data entry, switch payment
	 * built by SwitchCheckTenderInput) is paid through the switch stand-in and ends the sale.
	 */
	@Test(timeout = 120000)
	public void switchCreditTenderPaysTheSale() throws Exception {
		PosProcess pos = tenderTwo("CARD");
		edit(pos.home, "P_REGCONF.XML", "<Strings>", "<Tenders><TenderAuthorization ID='SWITCH' TenderCode='2'"
				+ " ClassName='com.norsarel.asr._switch.SwitchAuthorization'/><TenderDataEntry TenderCode='2' DataEntryCode='50' AfterAmount='true'/>"
				+ "</Tenders><DataEntries><DataEntry Code='50'><KeyInput IDDataEntry='NRTARJ' Order='1' Message='CARD' CaptionText='CARD'"
				+ " PromptText='NUMBER' MinimumDigits='13' MaximumDigits='19' NextInputOnOK='2'/><ClassInput IDDataEntry='CreateTender' Order='2'"
				+ " ClassName='com.norsarel.asr._switch.SwitchCheckTenderInput com.norsarel.switchclient.payments.PaymentCredit'/>"
				+ "</DataEntry></DataEntries><Strings>");
		try {
			pos.start().signOn();
			Thread.sleep(3000); // the drawer closed at sign-on clears the screen first
			pos.keys("4711", ENTER, 'Y');
			// This 16-digit number lies within the 13 to 19 digits the data entry accepts.
			pos.keys("4500000000009875", ENTER);
			String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "CARD");
			assertTrue(receipt, receipt.matches("(?s).*TOTAL +1\\.25\\s+CARD +1\\.25\\s+0001 001.*"));
			assertTrue(pos.waitFor("log/asr.log", "GdTndrs - Transaction").contains("Switch::Payments Authorized"));
		} finally {
			pos.stop();
		}
	}

	/** GdCusto finds a customer of the shipped customer file and prints it in the sale. */
	@Test(timeout = 120000)
	public void customerFromTheShippedFile() throws Exception {
		PosProcess pos = new PosProcess(tmp.newFolder("pos"));
		edit(pos.home, "event.xml", "<action name=\"total\"", "<action name=\"customer\" key=\"59\" flag=\"0f\" min=\"1\" max=\"14\""
				+ " next=\"afterItem\" action-class=\"com.norsarel.asr.GdCusto\" action-code=\"0\"/><action name=\"total\"");
		try {
			pos.start().signOn();
			pos.keys("4711", ENTER, "100001", 'Y', 'C');
			String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "CASH");
			assertTrue(receipt, receipt.contains("JOHN SMITH") && receipt.contains("MAIN STREET 12"));
		} finally {
			pos.stop();
		}
	}

	/** A PATCH (set by reflection into java.net) reaches a local server. */
	@Test(timeout = 30000)
	public void patchReachesLocalServer() throws Exception {
		// Binds fixed port 42601 on loopback only, so the test fails if that port is taken.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 42601), 0);
		server.createContext("/", ex -> {
			// The handler sends back the request method as the body, so the test sees which method
			// arrived.
			byte[] out = ex.getRequestMethod().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		try {
			// The body returned equals the method the server received.
			assertEquals("PATCH", new HttpsConnection().send("PATCH", null, "http://127.0.0.1:42601/", null));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * With the settings of jobs/giftcard/: a gift card sold (activated) in one sale pays part of the next, whose second card
	 * is refused; Main stops with that sale open and is started again in the same home: the queued
	 * gift-card payment is read back with its answer and its reversal forwarded to the service.
	 */
	@Test(timeout = 180000)
	public void giftCardQueueSurvivesRestart() throws Exception {
		PosProcess pos = SimulatorJobsTest.giftCards(tmp.newFolder("pos"), false);
		try {
			pos.start().signOn();
			Thread.sleep(3000); // the drawer closed at sign-on clears the screen first
			pos.keys('V', "6037000000000777", ENTER, "1000", ENTER, 'C');
			pos.waitFor("devices/PosPrinter.1-rec.txt", "GIFTCARD 6037000000000777");
			// Card 777 pays 1.00, then card 888 is refused and the sale stays open.
			pos.keys("4711", ENTER, "1.00", 'Y', "6037000000000777", ENTER, 'Y', "6037000000000888", ENTER);
			pos.waitFor("log/asr.log", "Msg=TARJETA INEXISTENTE");
			// Stopping with the sale open leaves the 777 payment in the queue. Starting again in
			// the same home reads it back.
			pos.stop();
			pos.start();
			// The reversal covers the 100 (1.00) paid with card 777.
			pos.waitFor("log/asr.log", "Begin RevAuhtorization: account=6037000000000777, amount=100");
			// Polls for up to 10 s until the pending file shrinks below 100 bytes, which the test
			// takes as answered.
			for (int i = 0; i < 100 && pos.read("as-pending.dat").length() > 100; i++)
				Thread.sleep(100);
			assertTrue(pos.read("log/asr.log"), pos.read("as-pending.dat").length() < 100); // answered, no longer pending
		} finally {
			pos.stop();
		}
	}

	/**
	 * A lottery ticket (PLU 4712 in an item group authorized by SwitchLoteria, ticket and
	 * game keyed in its data entry) is approved by the switch stand-in and sold; its answer fields
	 * go to the data collect.
	 */
	@Test(timeout = 120000)
	public void lotteryTicketSoldFromMain() throws Exception {
		PosProcess pos = new PosProcess(tmp.newFolder("pos"));
		edit(pos.home, "P_REGCONF.XML", "<Strings>", "<Items><ItemGroup Number='7'><Item>4712</Item></ItemGroup>"
				+ "<ClassItemAuthorization ID='LOT' ClassName='com.norsarel.asr.switch_bbr.SwitchLoteria'/>"
				+ "<DataEntryByGroup GroupNumber='7' DataEntryCode='60'/><AuthorizationByGroup GroupNumber='7' IDAuthorizer='LOT'/></Items>"
				+ "<DataEntries><DataEntry Code='60'><KeyInput IDDataEntry='LOTBAR' Order='1' Message='TICKET' CaptionText='TICKET'"
				+ " PromptText='CODE' MinimumDigits='1' MaximumDigits='20' NextInputOnOK='2'/><KeyInput IDDataEntry='LOTCOD' Order='2'"
				+ " Message='GAME' CaptionText='GAME' PromptText='GAME' MinimumDigits='1' MaximumDigits='2' NextInputOnOK='3'/>"
				+ "<KeyInput IDDataEntry='LOTVC1' Order='3' Message='VALIDATION' CaptionText='VALIDATION' PromptText='CODE' MinimumDigits='1'"
				+ " MaximumDigits='2'/></DataEntry></DataEntries><Strings>");
		try {
			pos.start().signOn();
			Thread.sleep(3000); // the drawer closed at sign-on clears the screen first
			pos.keys("4712", ENTER);
			// A 12-digit ticket that the switch approves. Its neighbour ending in 016 is refused
			// in lotteryTicketRefused.
			pos.keys("123456789015", ENTER);
			pos.keys("1", ENTER);
			pos.keys("0", ENTER);
			pos.waitFor("devices/PosPrinter.1-rec.txt", "BREAD");
			pos.keys('C');
			String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "\nCASH ");
			assertTrue(receipt, receipt.matches("(?s).*BREAD +2\\.40B\\s+TOTAL +2\\.40\\s+CASH +2\\.40.*"));
			String idc = pos.read("data/S_IDC001.DAT");
			// LOTJK must be exactly eight hexadecimal characters.
			assertTrue(idc, idc.matches("(?s).*:LOTEMI: +12\\s.*:LOTS39: +00\\s.*: LOTJK: +[0-9A-F]{8}\\s.*"));
		} finally {
			pos.stop();
		}
	}

	/** A ticket the switch refuses records the answer on the transaction, not on the item. */
	@Test
	public void lotteryTicketRefused() throws Exception {
		TenderRulesTest.TestGui.install();
		Struc.tra = Transaction.create();
		Item invalid = Item.create();
		invalid.setAmt(1000);
		invalid.addDataEntryValue("LOTBAR", "123456789016");
		invalid.addDataEntryValue("LOTCOD", "1");
		invalid.addDataEntryValue("LOTVC1", "0");
		// A refused ticket makes authorize return false, and the answer fields are checked on
		// Struc.tra.
		assertTrue(!new com.norsarel.asr.switch_bbr.SwitchLoteria().authorize(invalid));
		assertEquals("34", ((Transaction) Struc.tra).getDataEntry("LOTS39"));
		assertEquals("12", ((Transaction) Struc.tra).getDataEntry("LOTEMI"));
	}

	/**
	 * A credit voucher (date, terminal, ticket and order keyed in the tender's data entry)
	 * pays a sale from Main, and the gateway (on this machine) receives its use.
	 */
	@Test(timeout = 120000)
	public void creditVoucherUseReachesTheGateway() throws Exception {
		StringBuilder received = new StringBuilder();
		// Fixed port 42602 with a backlog of 5, on loopback. It matches the connection port in
		// P_REGAS.XML below.
		java.net.ServerSocket gateway = new java.net.ServerSocket(42602, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// Loops until accept throws, which happens once gateway.close() runs in the finally
			// block. The thread then returns.
			while (true)
				try (java.net.Socket s = gateway.accept()) {
					// Reads up to the NUL byte ending the request, or to end of stream.
					for (int b; (b = s.getInputStream().read()) > 0;)
						synchronized (received) {
							received.append((char) b);
						}
					// The reply also ends with a NUL byte.
					s.getOutputStream().write("<transaction><credit-voucher><response><response-code>0</response-code></response></credit-voucher></transaction>\0".getBytes());
				} catch (Exception e) {
					return;
				}
		});
		t.setDaemon(true);
		t.start();
		PosProcess pos = tenderTwo("VOUCHER");
		Files.write(new File(pos.home, "P_REGAS.XML").toPath(), ("<authorization-service><persistent-queues><queue name='q'"
				+ " pending-file-name='as-pending.dat' historical-file-name='as-history.dat'/></persistent-queues><connections>"
				+ "<connection name='gw' type='com.norsarel.asr.ConnectionMgr' protocol='com.norsarel.asr.SimpleTcpProtocol' host='127.0.0.1'"
				+ " port='42602' timeout='3000' encoding='UTF-8'><options><option name='use-caracter-ending' value='true'/></options></connection>"
				+ "</connections><authorization-component name='Gateway-CvUse'><operation factory='com.norsarel.asr.GwCvUse'/>"
				+ "<approval factory='com.norsarel.asr.GwCvUseApproval'/><connection-instance name='gw'/><persistens name='q'/></authorization-component>"
				+ "<authorization-component name='Gateway-CvUseVoid'><operation factory='com.norsarel.asr.GwCvUse'/><connection-instance name='gw'/>"
				+ "<persistens name='q'/></authorization-component></authorization-service>").getBytes(StandardCharsets.UTF_8));
		edit(pos.home, "P_REGCONF.XML", "<Strings>", "<Actions><Action Name='AuthorizationService' ClassName='com.norsarel.asr.AuthorizationService'"
				+ " EventListener='true'/></Actions><Tenders><TenderAuthorization ID='CV' TenderCode='2' ClassName='com.norsarel.asr.CvAuthorization'/>"
				+ "<TenderDataEntry TenderCode='2' DataEntryCode='70' AfterAmount='true'/></Tenders><DataEntries><DataEntry Code='70'>"
				+ "<KeyInput IDDataEntry='FECHA' Order='1' Message='DATE' CaptionText='VOUCHER' PromptText='DDMMYY' MinimumDigits='6' MaximumDigits='6' NextInputOnOK='2'/>"
				+ "<KeyInput IDDataEntry='TERM' Order='2' Message='TERMINAL' CaptionText='VOUCHER' PromptText='TERMINAL' MinimumDigits='1' MaximumDigits='3' NextInputOnOK='3'/>"
				+ "<KeyInput IDDataEntry='TICKET' Order='3' Message='TICKET' CaptionText='VOUCHER' PromptText='TICKET' MinimumDigits='1' MaximumDigits='4' NextInputOnOK='4'/>"
				+ "<KeyInput IDDataEntry='ORDER' Order='4' Message='ORDER' CaptionText='VOUCHER' PromptText='ORDER' MinimumDigits='1' MaximumDigits='2'/>"
				+ "</DataEntry></DataEntries><Strings>");
		try {
			pos.start().signOn();
			Thread.sleep(3000); // the drawer closed at sign-on clears the screen first
			pos.keys("4711", ENTER, 'Y');
			pos.keys("111226", ENTER);
			pos.keys("2", ENTER);
			pos.keys("37", ENTER);
			pos.keys("1", ENTER);
			String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "VOUCHER");
			assertTrue(receipt, receipt.matches("(?s).*TOTAL +1\\.25\\s+VOUCHER +1\\.25.*"));
			String sent;
			synchronized (received) {
				sent = received.toString();
			}
			// Keyed DDMMYY 111226 arrives as 20261211, and the 1.25 total arrives as 125. The
			// store is 1 although it is never keyed.
			assertTrue(sent, sent.matches("(?s).*method=\"use\".*<use>\\s*<date>20261211</date>\\s*<store>1</store>\\s*<terminal>2</terminal>"
					+ "\\s*<transaction>37</transaction>\\s*<order>1</order>\\s*<amount>125</amount>\\s*</use>.*"));
		} finally {
			pos.stop();
			gateway.close();
		}
	}
}
