package com.norsarel.asr;

import static com.norsarel.asr.PosProcess.edit;
import static com.norsarel.asr.PosProcess.text;
import static org.junit.Assert.assertTrue;
import static com.norsarel.asr.DeviceHelper.ENTER;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs on tickets this program wrote, from Main in copies of pos/: the total and partial credit
 * note of a sale (TxRelationship; the gateway, the project's SimpleTcpServer, answers the sale's
 * own records and receives the relate-transaction) and a suspended ticket imported and paid on
 * another lane (ActionImportSuspendedTrx); the debit note of a credit note; layaways (ActionLayaway,
 * JSON client) created, paid and restored with the layaway service. Extra keys of the copies' event
 * table: K total credit note, V partial credit note, N debit note, W import (no sale) or suspend (in
 * a sale), Y layaway creation, J layaway payment, R layaway restore, key 25 totals.
 */
public class TicketJobsTest
{
	/**
	 * Resource folder of the ticket jobs: the gateway files, regconf.xml, as-config.xml and
	 * layaway.js.
	 */
	static final String RES = "src/test/resources/com/norsarel/asr/jobs/tickets/";
	/**
	 * The gateway's answer file; answer() rewrites it before each query.
	 */
	static final Path TICKET = Paths.get("target/tickets-gw/ticket.xml");
	private static SimpleTcpServer gateway;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception
	{
		Files.createDirectories(TICKET.getParent());
		// The two greps pair request text with an answer file: "relate-transaction" with
		// relate-ok.xml, and "tx-relationship" with ticket.xml.
		Files.copy(Paths.get(RES + "relate-ok.xml"), TICKET.resolveSibling("relate-ok.xml"), StandardCopyOption.REPLACE_EXISTING);
		String sts = "<sts-config><file-response>"
				+ "<grep file-name=\"target/tickets-gw/relate-ok.xml\" close=\"true\"><string-match value=\"relate-transaction\"/></grep>"
				+ "<grep file-name=\"target/tickets-gw/ticket.xml\" close=\"true\"><string-match value=\"tx-relationship\"/></grep>"
				+ "</file-response></sts-config>";
		Files.write(TICKET.resolveSibling("sts-config.xml"), sts.getBytes(StandardCharsets.UTF_8));
		// Port 42000 has to match the gateway in the as-config.xml copied into every lane.
		gateway = new SimpleTcpServer("target/tickets-gw/sts-config.xml", 42000, "UTF-8", 1000, true);
		gateway.setDebug(false);
		// A daemon thread, so a leftover server cannot keep the test JVM alive.
		gateway.setDaemon(true);
		gateway.start();
	}

	@AfterClass
	public static void tearDown()
	{
		gateway.kill();
		// The gateway's message log sits in the working folder. Deleting it means the next run's
		// gatewayLog starts empty.
		new File("sts-messages.dat").delete();
	}

	/** A lane: copy of pos/ with the gateway (as-config.xml), the ticket actions and their keys. */
	private PosProcess lane(String reg, String... settings) throws Exception
	{
		File home = tmp.newFolder("pos" + reg);
		// REG is added after the caller's settings. For example, ("002", "A=1") gives {"A=1",
		// "REG=002"}.
		String[] env = java.util.Arrays.copyOf(settings, settings.length + 1);
		env[settings.length] = "REG=" + reg;
		PosProcess pos = new PosProcess(home, env);
		// The lane's register files are copies of register 001's. For reg "001" each file is
		// copied onto itself.
		for (String f : new String[] { "CTL", "DPT", "REG" })
			Files.copy(new File(home, "data/S_" + f + "001.DAT").toPath(), new File(home, "data/S_" + f + reg + ".DAT").toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		Files.copy(Paths.get(RES + "as-config.xml"), home.toPath().resolve("as-config.xml"));
		Files.copy(Paths.get(RES + "layaway.js"), home.toPath().resolve("layaway.js"));
		edit(home, "P_REGCONF.XML", "</Configuration>", text(RES + "regconf.xml") + "</Configuration>");
		String act = "      <action name=\"%s\" key=\"%s\" flag=\"0f\" next=\"%s\" alt=\"%s\" action-class=\"com.norsarel.asr.%s\" action-code=\"%s\"%s/>\n";
		String signOff = "      <action name=\"signOff\"";
		// The new actions go in just before the signOff action. Each key is the hex code of the
		// letter pressed: 4b K, 56 V, 44 D, 57 W, 59 Y, 4a J, 52 R.
		edit(home, "event.xml", signOff, String.format(act, "creditNoteTotal", "4b", "afterItem", "ckrReadyState", "ActionCreditNoteTotal", 0, "")
				+ String.format(act, "creditNotePartial", "56", "afterItem", "ckrReadyState", "ActionCreditNotePartial", 0, "")
				+ String.format(act, "debitNote", "44", "afterItem", "ckrReadyState", "ActionDebitNote", 0, "")
				+ String.format(act, "importSuspended", "57", "afterItem", "ckrReadyState", "ActionImportSuspendedTrx", 0, "")
				+ String.format(act, "layawayCreate", "59", "ckrReadyState", "afterItem", "layaway.ActionLayaway", 0, " action-spec=\"1\"")
				+ String.format(act, "layawayPayment", "4a", "ckrReadyState", "tenderization", "layaway.ActionLayaway", 1, " action-spec=\"1\"")
				+ String.format(act, "layawayRestore", "52", "ckrReadyState", "ckrReadyState", "layaway.ActionCommon", 6, " action-spec=\"1\"") + signOff);
		// Added at the end of the sale's event: key 57 suspends inside a sale, and key 19 (25)
		// totals.
		edit(home, "event.xml", "    </event>\n  </record>\n  <!-- Total taken",
				String.format(act, "suspend", "57", "ckrReadyState", "ckrReadyState", "GdTrans", 5, " action-spec=\"1\"")
				+ String.format(act, "programTotal", "19", "tenderization", "tenderization", "GdTrans", 3, "")
				+ "    </event>\n  </record>\n  <!-- Total taken");
		pos.start().signOn();
		return pos;
	}

	/** The gateway's answer to the query: the records of transaction tran in the lane's data collect. */
	private static void answer(PosProcess pos, String tran) throws Exception
	{
		StringBuilder sb = new StringBuilder("<transaction service=\"tx-relationship\" method=\"query-response\" transaction=\"1\""
				+ " store=\"1\" terminal=\"1\" checker=\"1\"><tx-relationship><query-response><response-code>0</response-code><transaction-detail>");
		// Keeps IDC lines whose characters 23..26 hold the transaction number, e.g. "0002". Lines
		// of 32 characters or fewer are skipped.
		for (String r : pos.read("data/S_IDC001.DAT").split("\r?\n"))
			if (r.length() > 32 && r.substring(23, 27).equals(tran))
				sb.append("<idc-record>").append(r).append("</idc-record>");
		Files.write(TICKET, sb.append("</transaction-detail></query-response></tx-relationship></transaction>").toString()
				.getBytes(StandardCharsets.ISO_8859_1));
	}

	private static String gatewayLog() throws Exception
	{
		File f = new File("sts-messages.dat");
		return f.exists() ? text(f.getPath()) : "";
	}

	/** A lane with a sale of 4711 + 2 x 4712 (6.05), which the gateway answers. */
	private PosProcess sold() throws Exception
	{
		PosProcess pos = lane("001");
		pos.keys("4711", ENTER, "2X", "4712", ENTER, 'T', 'C');
		// The F record of transaction 0002: 3 items, 605 = 6.05.
		pos.waitFor("data/S_IDC001.DAT", ":0002:::::F::00:0001:        00001001:00+00003+000000605");
		// The ticket has to hold the sale's records before a note queries the gateway.
		answer(pos, "0002");
		return pos;
	}

	/** The gateway receives the relationship of the note with the transaction it refers to. */
	private static void related(int tran, String type) throws Exception
	{
		// Polls for up to 10 s (100 × 100 ms), because the relate message goes out after the F
		// record.
		for (int i = 0; i < 100 && !gatewayLog().contains(type); i++)
			Thread.sleep(100);
		assertTrue(gatewayLog(), gatewayLog().matches("(?s).*<relate-transaction>.*<transaction>" + tran + "</transaction>.*" + type + ".*"));
	}

	@Test
	public void saleIsCreditedInFull() throws Exception
	{
		PosProcess pos = sold();
		try
		{
			/* every line with its quantity, paid back */
			pos.keys('K');
			// A minus sign marks the credited line. The debit note writes the same line with a
			// plus.
			pos.waitFor("data/S_TRA001.DAT", ":S::60:0001:            4712-00020010*000000240");
			pos.keys('C');
			pos.waitFor("data/S_IDC001.DAT", ":0003:::::F::00:0001:                :04-00003-000000605");
			related(2, "NotaCreditoTotal");
		}
		finally
		{
			pos.stop();
		}
	}

	@Test
	public void saleIsCreditedInPart() throws Exception
	{
		PosProcess pos = sold();
		try
		{
			/* the note offers the sale's lines with their quantities; 2 x 4712 credited (price confirmed) */
			pos.keys('V');
			pos.waitFor("log/asr.log", "addItemCreditNote::New Item=Barcode=4712, Qty=2000");
			pos.keys("2X", "4712", ENTER);
			pos.keys(ENTER);
			pos.keys('T', 'C');
			pos.waitFor("data/S_IDC001.DAT", ":0003:::::F::00:0001:                :04-00002-000000480");
			related(2, "NotaCreditoParcial");
		}
		finally
		{
			pos.stop();
		}
	}

	/** The debit note of the sale's total credit note charges its lines again. */
	@Test
	public void creditNoteIsDebited() throws Exception
	{
		PosProcess pos = sold();
		try
		{
			pos.keys('K');
			pos.keys('C');
			pos.waitFor("data/S_IDC001.DAT", ":0003:::::F::00:0001:                :04-00003-000000605");
			// The credit note, transaction 0003, becomes the ticket the debit note refers to.
			answer(pos, "0003");
			pos.keys('D');
			pos.waitFor("data/S_TRA001.DAT", ":S::60:0001:            4712+00020010*000000240");
			pos.keys('C');
			pos.waitFor("data/S_IDC001.DAT", ":0004:::::F::00:0001:                :04+00003+000000605");
			related(3, "NotaDebito");
		}
		finally
		{
			pos.stop();
		}
	}

	@Test
	public void suspendedTicketIsImportedAndPaidOnAnotherLane() throws Exception
	{
		PosProcess one = lane("001");
		try
		{
			one.keys("4711", ENTER, "2X", "4712", ENTER, 'W');
			/* the header of a suspended ticket carries bit 0x08 */
			one.waitFor("data/S_IDC001.DAT", ":0002:::::H::90:0001:");
			// Lane two's import queries the gateway, so the ticket has to hold transaction 0002
			// before that lane starts.
			answer(one, "0002");
		}
		finally
		{
			one.stop();
		}
		PosProcess two = lane("002");
		try
		{
			two.keys('W');
			// The imported line keeps its quantity and amount as a plain sale line (flags 00), not
			// as a credit.
			two.waitFor("data/S_TRA002.DAT", ":S::00:0001:            4712+00020010*000000240");
			two.keys('T', 'C');
			two.waitFor("data/S_IDC002.DAT", ":0002:::::F::00:0001:        00001001:00+00003+000000605");
		}
		finally
		{
			two.stop();
		}
	}

	/**
	 * Layaway 77 paid with 10.00 cash: the payment (id, amount, tenders) reaches the layaway
	 * service when the misc transaction commits. A misc transaction starts only when the fiscal
	 * printer answers its ping, so this lane runs with the fiscal printer stand-in.
	 */
	@Test
	public void layawayPaymentReachesTheService() throws Exception
	{
		java.util.List<String> payments = new java.util.Vector<String>();
		com.sun.net.httpserver.HttpServer service = layawayService(payments);
		PosProcess pos = lane("001", "asr.FiscalPrinterName=FiscalPrinter.1", "DEVIO_CLASSNAME=com.norsarel.asr.DevIoFiscal");
		try
		{
			pos.keys('J');
			pos.keys("77", ENTER); // layaway number
			pos.keys("1");
			pos.keys(ENTER); // free amount
			pos.keys("1000", ENTER);
			pos.waitFor("log/asr.log", "Set operation: PAYMENT");
			pos.keys('C');
			pos.waitFor("data/S_IDC001.DAT", ":0002:::::F::00:0001:               5:33+00000+000001000");
			for (int i = 0; i < 100 && payments.isEmpty(); i++)
				Thread.sleep(100);
			// An exact match: one payment for id 77 with a single tender 1 of 1000.
			assertTrue(payments.toString(), payments.toString().equals("[payment 77 [{\"amount\":1000,\"tenderID\":1}]]"));
		}
		finally
		{
			pos.stop();
			service.stop(0);
		}
	}

	/**
	 * A layaway of 3.65 created with 3 payments, 1.00 down: the down payment authorized
	 * after the tenders writes the LAYID record and prints the plan from its print data.
	 */
	@Test
	public void layawayIsCreatedWithItsPlan() throws Exception
	{
		java.util.List<String> posts = new java.util.Vector<String>();
		com.sun.net.httpserver.HttpServer service = layawayService(posts);
		PosProcess pos = lane("001", "asr.FiscalPrinterName=FiscalPrinter.1", "DEVIO_CLASSNAME=com.norsarel.asr.DevIoFiscal");
		try
		{
			pos.keys('Y');
			pos.keys("4711", ENTER, "4712", ENTER, 'T');
			pos.keys("3", ENTER); // payments
			pos.keys("100", ENTER); // down payment
			pos.keys(ENTER); // plan shown
			pos.keys('C');
			String idc = pos.waitFor("data/S_IDC001.DAT", ":0002:::::F::00:0001:               4:33+00002+000000100");
			// The LAYID record has to directly follow the F record of the same transaction.
			assertTrue(idc, idc.matches("(?s).*:0002:::::U::01:0001: LAYID: +\\d+\r?\n.*"));
			String receipt = pos.waitFor("devices/FiscalPrinter.1-rec.txt", "PAYMENT 3 132");
			// 3.65 less 1.00 down leaves 2.65, split over the other two payments as 133 + 132.
			assertTrue(receipt, receipt.matches("(?s).*LAYAWAY \\d+\\s+PAYMENT 1 100\\s+PAYMENT 2 133\\s+PAYMENT 3 132.*"));
			assertTrue(!pos.read("log/asr.log").contains("Exception"));
			for (int i = 0; i < 100 && posts.isEmpty(); i++)
				Thread.sleep(100);
			assertTrue(posts.toString(), posts.toString().startsWith("[createLayaway"));
		}
		finally
		{
			pos.stop();
			service.stop(0);
		}
	}

	/** The layaway service: 77 active (30.00 due), 78 cancelled by the customer today (20.00 paid); requests in posts. */
	private static com.sun.net.httpserver.HttpServer layawayService(java.util.List<String> posts) throws Exception
	{
		// Today's date in yy-MM-dd, so layaway 78 counts as cancelled today.
		String today = new java.text.SimpleDateFormat("yy-MM-dd").format(new java.util.Date());
		com.sun.net.httpserver.HttpServer service = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 42001), 0);
		service.createContext("/lay/", ex -> {
			// Everything after "/lay/" (5 characters) names the operation.
			String op = ex.getRequestURI().getPath().substring(5);
			String id = ex.getRequestHeaders().getFirst("lawaway_id");
			String body = "{\"description\":\"ok\",\"errorCode\":\"OK\"}";
			// Id 77 is active, and any other id answers as 78 cancelled. Operations other than the
			// two queries are recorded as "op id [tenders]" and answered OK.
			if (op.equals("queryLayaway") && id.equals("77"))
				body = "{\"layawayId\":77,\"status\":\"ACTIVE\",\"type\":\"LAYAWAY\",\"amountDue\":3000,\"suggestedPayment\":1000,"
						+ "\"minPayment\":500,\"maxPayment\":3000,\"allowBiggerPayment\":true,\"allowSmallerPayment\":true,\"totalAmount\":5000}";
			else if (op.equals("queryLayaway"))
				body = "{\"layawayId\":78,\"status\":\"CANCELED\",\"type\":\"LAYAWAY\",\"creationStore\":\"1\",\"cancelReason\":\"CUSTOMER\","
						+ "\"voidDate\":\"" + today + " 09:00:00\",\"creationDate\":\"" + today + " 08:00:00\",\"plans\":[{\"amount\":1000}],"
						+ "\"amountDue\":3000,\"totalAmount\":5000,\"items\":[]}";
			else if (op.equals("queryLayawayType"))
				body = "[{\"advance\":\"%10.00\",\"allowedTenders\":[1],\"daysBetweenPayments\":30,\"description\":\"30 DAYS\","
						+ "\"maxPayments\":6,\"type\":\"LAYAWAY\"}]";
			else
				posts.add(op + " " + id + (ex.getRequestHeaders().containsKey("tenders") ? " " + ex.getRequestHeaders().getFirst("tenders") : ""));
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		service.start();
		return service;
	}

	/** The restore of layaway 78 (number keyed) pays back the 20.00 paid, its total, with no change. */
	@Test
	public void layawayRestorePaysBackWhatWasPaid() throws Exception
	{
		java.util.List<String> posts = new java.util.Vector<String>();
		com.sun.net.httpserver.HttpServer service = layawayService(posts);
		PosProcess pos = lane("001");
		try
		{
			pos.keys('R');
			pos.keys("78", ENTER);
			// The T record pays back 2000, the 20.00 of the one plan, with the matching F record
			// next.
			pos.waitFor("data/S_IDC001.DAT", ":0002:::::T::00:0000:                :01+00001+000002000");
			pos.waitFor("data/S_IDC001.DAT", ":0002:::::F::00:0001:               6:33+00000+000002000");
			pos.keys(383); // LAYAWAY RESTORED
			pos.waitFor("log/asr.log", "Transaction 2 ended, change 0");
			for (int i = 0; i < 100 && posts.isEmpty(); i++)
				Thread.sleep(100);
			assertTrue(posts.toString(), posts.toString().equals("[restoreVoidLayaway 78]"));
		}
		finally
		{
			pos.stop();
			service.stop(0);
		}
	}
}
