/*
 * Runs the POS program as its own process from a fresh copy in a temporary folder, rewrites that
 * copy's configuration so a simulator answers in place of an outside service, then types keys and
 * waits for text in the log, receipt or data files. Each test keeps the same order: build the
 * PosProcess, edit its home folder, start and sign on, send keys, wait, and stop the process in a
 * finally block so that a failed wait does not leave it running.
 */
package com.norsarel.asr;

import static com.norsarel.asr.PosProcess.edit;
import static com.norsarel.asr.PosProcess.text;
import static org.junit.Assert.assertTrue;
import static com.norsarel.asr.DeviceHelper.ENTER;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's own simulators answer from the files shipped in pos/servers/, each
 * selected as the README says (GiftCardSimulator, SimulatorCem, SimulatorConnectionMgr).
 */
public class SimulatorJobsTest {

	/**
	 * Each test gets its own folder, which is removed afterwards, so the edits made by one test
	 * never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Files.write with no options creates the file or truncates it, so unlike edit this replaces
	 * the whole content.
	 */
	private static void write(PosProcess pos, String name, String text) throws Exception {
		Files.write(new File(pos.home, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A copy of pos/ with the gift-card settings of jobs/giftcard/ (README, Gift cards) and tender 2 GIFTCARD;
	 * for GiftCardSimulator without their Url.
	 */
	static PosProcess giftCards(File home, boolean simulator) throws Exception {
		// All edits are made before start() so the started program reads the changed files.
		PosProcess pos = new PosProcess(home);
		// Only tender 2's type letter and name change; the rest of the record stays as it is.
		edit(home, "P_REGPAR.DAT", "TND:2:H:2:0:1:1:0:$:RECYCLER", "TND:2:C:2:0:1:1:0:$:GIFTCARD");
		// Files.copy without REPLACE_EXISTING throws if the copy already holds P_REGAS.XML.
		Files.copy(Paths.get(ItemRulesTest.RES + "giftcard/P_REGAS.XML"), home.toPath().resolve("P_REGAS.XML"));
		String regconf = text(ItemRulesTest.RES + "giftcard/regconf.xml"), tender = text(ItemRulesTest.RES + "giftcard/tender.xml");
		// With simulator true, the regex removes each Url element and the whitespace before it, so
		// ActionGiftCard runs without a Url.
		edit(home, "P_REGCONF.XML", "</Configuration>", (simulator ? regconf.replaceAll("\\s*<Url>.*</Url>", "") : regconf) + "</Configuration>");
		// The same tender actions go ahead of both the total and the resumeSale actions.
		edit(home, "event.xml", "      <action name=\"total\"", tender + "      <action name=\"total\"");
		edit(home, "event.xml", "      <action name=\"resumeSale\"", tender + "      <action name=\"resumeSale\"");
		edit(home, "event.xml", "      <action name=\"signOff\"", text(ItemRulesTest.RES + "giftcard/events.xml") + "      <action name=\"signOff\"");
		return pos;
	}

	/** GiftCardSimulator (ActionGiftCard without Url): a card activated, its balance queried, paid with, an unknown one refused. */
	@Test(timeout = 120000)
	public void giftCardSimulatorActivatesPaysAndRefuses() throws Exception {
		PosProcess pos = giftCards(tmp.newFolder("pos"), true);
		try {
			pos.start().signOn();
			Thread.sleep(3000); // the drawer closed at sign-on clears the screen first
			pos.keys('V', "6037000000000777", ENTER, "1000", ENTER, 'C');
			// The SIM001 authorization code shows that the activation was answered by the
			// simulator.
			pos.waitFor("log/asr.log", "Activaction Approved Account=6037000000000777, AuthoCode=SIM001");
			pos.keys('I', "6037000000000777", ENTER);
			// The balance query is looked for in services.log, not in asr.log.
			pos.waitFor("log/services.log", "operation=query");
			pos.keys(383); // the balance shown
			// Sells 4711 and pays for it with Y and the card that was just activated.
			pos.keys("4711", ENTER, 'Y', "6037000000000777", ENTER);
			pos.waitFor("log/asr.log", "GiftCardTender - Approved Account=6037000000000777, AuthoCode=SIM001");
			// This card was never activated, so its payment is refused.
			pos.keys("4711", ENTER, 'Y', "6037000000000888", ENTER);
			pos.waitFor("log/asr.log", "Error Autorizacion: Code=1, Msg=TARJETA INEXISTENTE");
		} finally {
			pos.stop();
		}
	}

	/** SimulatorCem (loyalty Url with path /simulator): a member entered in a sale earns its point. */
	@Test(timeout = 120000)
	public void simulatorCemEntersMemberAndUpdatesPoints() throws Exception {
		PosProcess pos = new PosProcess(tmp.newFolder("pos"));
		// The /simulator path in the loyalty Url selects SimulatorCem.
		edit(pos.home, "P_REGCONF.XML", "http://localhost:8080/cem/Loyalty?wsdl", "http://localhost:8080/simulator");
		try {
			pos.start().signOn();
			pos.keys("4711", ENTER, "20111", 'J', 'C');
			String log = pos.waitFor("log/asr.log", "Loyalty member 1/20111 earns 1");
			// The log returned by waitFor must also hold the member's points and the simulator's
			// response file.
			assertTrue(log, log.contains("Loyalty member 1/20111 ANA points 100") && log.contains("Simulator response: ok.json"));
			/* the member's name on the customer display's row 2 (display 12) */
			assertTrue(log, pos.read("devices/LineDisplay.1.txt").contains("ANA LOPEZ") && !log.contains("outside the display"));
		} finally {
			pos.stop();
		}
	}

	/** SimulatorCem as ActionCustomer's UrlCem (settings of jobs/customer/): the invoice customer ACME SA, then the sale ends. */
	@Test(timeout = 120000)
	public void simulatorCemGivesTheInvoiceCustomer() throws Exception {
		PosProcess pos = new PosProcess(tmp.newFolder("pos"));
		edit(pos.home, "P_REGCONF.XML", "</Configuration>", text(ItemRulesTest.RES + "customer/regconf.xml") + "</Configuration>");
		edit(pos.home, "event.xml", "      <action name=\"signOff\"", text(ItemRulesTest.RES + "customer/events.xml") + "      <action name=\"signOff\"");
		try {
			pos.start().signOn();
			// A, 80 and the tax number choose the invoice customer before the item is sold and C
			// ends the sale.
			pos.keys('A', "80", ENTER, "30712345678", ENTER, "4711", ENTER, 'C');
			String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "CASH");
			// (?s) lets .* cross lines: the name, street and city must come before the 4711 line.
			assertTrue(receipt, receipt.matches("(?s).*ACME SA\\s+MAIPU 10\\s+ROSARIO\\s+4711.*"));
			pos.waitFor("data/S_IDC001.DAT", ":0002:::::U::01:0001:CUNAME:                     ACME SA");
		} finally {
			pos.stop();
		}
	}

	/** SimulatorConnectionMgr (connection type of P_REGAS.XML): a QBuster code adds its items, committed at the end. */
	@Test(timeout = 120000)
	public void simulatorConnectionMgrAnswersQBuster() throws Exception {
		PosProcess pos = new PosProcess(tmp.newFolder("pos"));
		// Both QBuster components use the connection gw, which is SimulatorConnectionMgr; the
		// commit is also kept in the persistent queue saf.
		write(pos, "P_REGAS.XML", "<authorization-service><persistent-queues><queue name='saf' pending-file-name='as-pending.dat'"
				+ " historical-file-name='as-history.dat'/></persistent-queues><connections><connection name='gw'"
				+ " type='com.norsarel.asr.SimulatorConnectionMgr'/></connections><authorization-component name='QBuster-Query'>"
				+ "<operation factory='com.norsarel.asr.GwIpodQuery'/><response factory='com.norsarel.asr.GwIpodQueryResponse'/>"
				+ "<connection-instance name='gw'/></authorization-component><authorization-component name='QBuster-Commit'>"
				+ "<operation factory='com.norsarel.asr.GwIpodCommit'/><response factory='com.norsarel.asr.GwIpodCommitResponse'/>"
				+ "<approval factory='com.norsarel.asr.GwIpodCommitApproval'/><connection-instance name='gw'/><persistens name='saf'/>"
				+ "</authorization-component></authorization-service>");
		// Data entry 31 is the one ActionIpod reads the code from, through DataEntryId.
		edit(pos.home, "P_REGCONF.XML", "<Strings>", "<Actions><Action Name='AuthorizationService' ClassName='com.norsarel.asr.AuthorizationService'"
				+ " EventListener='true'/><Action Name='Ipod' ClassName='com.norsarel.asr.ActionIpod' EventListener='true'/></Actions>"
				+ "<DataEntries><DataEntry Code='31'><KeyInput IDDataEntry='CODE' Order='1' PromptText='CODE' MinimumDigits='1'"
				+ " MaximumDigits='20'/></DataEntry></DataEntries><Customer><DataEntryId ClassName='com.norsarel.asr.ActionIpod'>31"
				+ "</DataEntryId></Customer><Strings>");
		// Key 0x51 is Q; once the code is taken, the next event is afterItem.
		edit(pos.home, "event.xml", "<action name=\"signOff\"", "<action name=\"qbuster\" key=\"51\" flag=\"0f\" next=\"afterItem\""
				+ " alt=\"ckrReadyState\" action-class=\"com.norsarel.asr.ActionIpod\" action-code=\"0\"/><action name=\"signOff\"");
		try {
			pos.start().signOn();
			pos.keys('Q', "12345", ENTER, 'C');
			String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "CASH");
			// Both items come from the one code, and the total follows from them: 2.50 + 2.40 =
			// 4.90.
			assertTrue(receipt, receipt.matches("(?s).*MILK 1L +2\\.50B\\s+4712\\s+BREAD +2\\.40B\\s+TOTAL +4\\.90.*"));
			// The commit is logged only after the sale ends, so it is waited for after the
			// receipt.
			pos.waitFor("log/asr.log", "QBuster-Commit::Authorization Ok");
		} finally {
			pos.stop();
		}
	}
}
