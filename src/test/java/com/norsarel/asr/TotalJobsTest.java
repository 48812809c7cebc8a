/*
 * Runs Main as a separate POS process in a per-test copy of pos/ and drives it with keys, then
 * waits on the files it writes (receipts, the IDC data file, the log) for each check. The pos
 * helper splices each job's configuration into a named file just before that file's last closing
 * tag, before start() launches the process, so the program reads the edited setup when it starts.
 * Tests that talk to a gateway first open a loopback ServerSocket and point the configuration at
 * it. receive takes one connection, reads until the sender goes quiet and answers with an empty
 * transaction. The running process is kept in a field so the teardown can stop it after each test.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertTrue;
import static com.norsarel.asr.DeviceHelper.ENTER;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs of totals, tender rules and the events other parts listen to, end to end from Main (in a
 * copy of pos/ whose P_REGCONF.XML / event.xml get the job's lines).
 */
public class TotalJobsTest
{
	/**
	 * Each test gets a fresh root, so the pos folder created under it never collides with another
	 * test's copy.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set only by pos(...), so it stays null in a test that fails before configuring; the teardown
	 * checks for that.
	 */
	private PosProcess pos;

	@After
	public void stop() throws Exception
	{
		// A test can fail before pos(...) runs, and stopping a null process would throw from the
		// teardown and hide the real failure.
		if (pos != null)
			pos.stop();
	}

	/** A copy of pos/ whose file gets the text before its closing tag. */
	private PosProcess pos(String[] files, String... settings) throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos"), settings);
		// files holds pairs: a file name at each even index and the text for it at the next one.
		// An odd length throws ArrayIndexOutOfBoundsException on files[i + 1].
		for (int i = 0; i < files.length; i += 2)
		{
			File f = new File(pos.home, files[i]);
			String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			// The last "</" is the root's closing tag, so the text becomes the root's last child:
			// in "<a><b/></a>" the insert lands before "</a>". A file with no "</" gives -1, and
			// substring throws.
			int end = s.lastIndexOf("</");
			Files.write(f.toPath(), (s.substring(0, end) + files[i + 1] + s.substring(end)).getBytes(StandardCharsets.UTF_8));
		}
		// Returned so callers can chain start().signOn() after the files are edited.
		return pos;
	}

	/** With ActionDCUpdate configured, a finished sale reaches the gateway as its insert-transaction. */
	@Test(timeout = 120000)
	public void finishedSaleReachesTheGateway() throws Exception
	{
		// The port matches the Port attribute spliced in below, and the socket binds only to
		// loopback. Try-with-resources closes it even when an assertion fails.
		try (ServerSocket gateway = new ServerSocket(42110, 5, InetAddress.getLoopbackAddress()))
		{
			pos(new String[] { "P_REGCONF.XML", "<Customer><Connection ClassName=\"com.norsarel.asr.ActionDCUpdate\""
					+ " CreateInstance=\"true\" EventListener=\"true\" Host=\"127.0.0.1\" Port=\"42110\" Timeout=\"1000\"/></Customer>" })
					.start().signOn();
			pos.keys("4711", ENTER, 'T', 'C');
			// Waiting for the printed CASH line means the sale is finished before the test starts
			// accepting gateway connections.
			pos.waitFor("devices/PosPrinter.1-rec.txt", "CASH");
			// Bounds each accept at 30 s, so a message that never comes ends in
			// SocketTimeoutException instead of blocking until the test timeout.
			gateway.setSoTimeout(30000);
			String msg = "";
			// Other messages can arrive before the sale's, so connections are taken one by one
			// until a message mentions item 4711.
			while (!msg.contains("4711"))
				msg = receive(gateway);
			// The (?s) flag lets .* cross the line breaks in the XML message.
			assertTrue(msg, msg.contains("insert-transaction") && msg.contains("<relationship-type>DETAIL</relationship-type>")
					&& msg.contains("<store>1</store>") && msg.matches("(?s).*:F::00:0001: +00001.*"));
		}
	}

	/** A tender's data entry without SubCode is asked in an ordinary sale. */
	@Test(timeout = 120000)
	public void tenderDataEntryIsAskedInASale() throws Exception
	{
		// Data entry 7 asks for DOC with 1 to 8 digits, and TenderDataEntry ties it to tender 1,
		// CASH in the register parameters.
		pos(new String[] { "P_REGCONF.XML", "<DataEntries><DataEntry Code=\"7\"><KeyInput IDDataEntry=\"DOC\" Order=\"1\""
				+ " MinimumDigits=\"1\" MaximumDigits=\"8\" PromptText=\"DOCUMENT\"/></DataEntry></DataEntries>"
				+ "<Tenders><TenderDataEntry TenderCode=\"1\" DataEntryCode=\"7\"/></Tenders>" }).start().signOn();
		pos.keys("4711", ENTER, 'T', 'C');
		/* the data entry's dialog takes the document */
		pos.keys("4455", ENTER);
		// The document 4455 keyed above has four digits, inside the 1 to 8 allowed, so the dialog
		// accepts it and the sale can finish with its receipt.
		String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "CASH");
		assertTrue(receipt, receipt.matches("(?s).*TOTAL +1\\.25\\s+CASH +1\\.25.*"));
		// The IDC data file must carry the DOC field with the keyed value, which shows the entry
		// is stored with the transaction and not only asked.
		pos.waitFor("data/S_IDC001.DAT", "DOC:                        4455");
	}

	/** The reprint after a sign-on or a cancelled sale prints nothing, after a sale the duplicate of the sale. */
	@Test(timeout = 120000)
	public void reprintOnlyAfterASale() throws Exception
	{
		// The two settings switch device output to the fiscal class, so receipts go to
		// devices/FiscalPrinter.1-rec.txt.
		pos(new String[] { "P_REGCONF.XML", "<Actions><Action Name=\"Reprint\" ClassName=\"com.norsarel.asr.ActionReprintReceipt\""
				+ " EventListener=\"true\"/></Actions>" }, "DEVIO_CLASSNAME=com.norsarel.asr.DevIoFiscal", "asr.FiscalPrinterName=FiscalPrinter.1");
		File events = new File(pos.home, "event.xml");
		// Adds the reprint action as the first child of the ckrReadyState event. If that exact tag
		// is not in the table, replace changes nothing and the later waits time out.
		String table = new String(Files.readAllBytes(events.toPath()), StandardCharsets.UTF_8).replace("<event name=\"ckrReadyState\" flag=\"01\" max=\"20\" title=\"81\">", "<event name=\"ckrReadyState\" flag=\"01\" max=\"20\" title=\"81\">"
						+ "<action name=\"reprint\" key=\"52\" flag=\"0f\" next=\"ckrReadyState\" action-class=\"com.norsarel.asr.ActionReprintReceipt\" action-code=\"0\"/>");
		Files.write(events.toPath(), table.getBytes(StandardCharsets.UTF_8));
		pos.start().signOn();
		pos.keys('R');
		// Waiting for the log line proves the action ran, so the missing DUPLICATE checked next is
		// not just a race with the printer.
		pos.waitFor("log/asr.log", "After Action ckrReadyState.reprint");
		assertTrue(!pos.read("devices/FiscalPrinter.1-rec.txt").contains("DUPLICATE"));
		pos.keys(383, "4711", ENTER, 'T', 'C');
		pos.waitFor("devices/FiscalPrinter.1-rec.txt", "CASH");
		pos.keys('R');
		String receipt = pos.waitFor("devices/FiscalPrinter.1-rec.txt", "DUPLICATE");
		assertTrue(receipt, receipt.substring(receipt.indexOf("DUPLICATE")).contains("MILK 1L"));
		/* after a cancelled sale (receipt 2, voided) nothing, after the next sale its duplicate */
		pos.keys("4712", ENTER, 27, 'R', 383, "4711", ENTER, 'T', 'C', 'R');
		// Receipt 2 is the voided sale, so the next duplicate must name receipt 3.
		receipt = pos.waitFor("devices/FiscalPrinter.1-rec.txt", "DUPLICATE\nFISCAL RECEIPT 3");
		assertTrue(receipt, !receipt.contains("DUPLICATE\nFISCAL RECEIPT 2"));
	}

	/**
	 * A cheque added with ActionAddTender (tender 3, its number keyed in the action's data
	 * entry) pays the balance 2.90 left after 2.00 cash, not the number; the totalize key ends the sale.
	 */
	@Test(timeout = 120000)
	public void chequeOfActionAddTenderPaysTheBalance() throws Exception
	{
		pos(new String[] { "P_REGCONF.XML", "<Actions><Action Name=\"AddTender\" ClassName=\"com.norsarel.asr.ActionAddTender\"/></Actions>"
				+ "<DataEntries><DataEntry Code=\"60\"><KeyInput IDDataEntry=\"CHQNBR\" Order=\"1\" Message=\"CHEQUE\" MinimumDigits=\"1\""
				+ " MaximumDigits=\"10\"/></DataEntry></DataEntries>"
				+ "<Customer><AT ClassName=\"com.norsarel.asr.ActionAddTender\"/><Action0DataEntry>60</Action0DataEntry></Customer>" });
		// Puts a CHEQUE line for tender 3 after the CASH line of the register parameters, with the
		// same fields as cash.
		PosProcess.edit(pos.home, "P_REGPAR.DAT", "TND:1:C:2:0:1:1:0:$:CASH\n", "TND:1:C:2:0:1:1:0:$:CASH\nTND:3:C:2:0:1:1:0:$:CHEQUE\n");
		String state = "<event name=\"tenderization\" flag=\"01\" max=\"10\" dec=\"99\" title=\"84\">";
		// Adds two actions to the tenderization state: a cheque action whose action-spec 3 is the
		// new tender's code, and a totalize action whose next state is ckrReadyState.
		PosProcess.edit(pos.home, "event.xml", state, state + "<action name=\"cheque\" key=\"51\" flag=\"0f\" next=\"tenderization\""
				+ " action-class=\"com.norsarel.asr.ActionAddTender\" action-code=\"0\" action-spec=\"3\"/><action name=\"totalize\" key=\"5a\""
				+ " flag=\"0f\" next=\"ckrReadyState\" alt=\"tenderization\" action-class=\"com.norsarel.asr.GdTndrs\" action-code=\"8\"/>");
		pos.start().signOn();
		// Worked numbers from the receipt: the total is 4.90, and 2.00 cash leaves 2.90 to pay in
		// tenderization.
		pos.keys("2X", "4711", ENTER, "4712", ENTER, 'T', "2.00", 'C');
		pos.keys('Q');
		// 123456 goes to the CHQNBR data entry (six digits, within 1 to 10). The receipt shows
		// CHEQUE 2.90, so the number is stored and not paid.
		pos.keys("123456", ENTER);
		pos.keys('Z');
		String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "0001 001 0002 001");
		assertTrue(receipt, receipt.matches("(?s).*TOTAL +4\\.90\\s+CASH +2\\.00\\s+CHEQUE +2\\.90\\s+0001 001 0002 001.*"));
	}

	/**
	 * After the sign-on the automatic loan (the gateway knows no loan of today) posts its
	 * 50.00 and ends its transaction with the F record.
	 */
	@Test(timeout = 120000)
	public void automaticLoanEndsItsTransaction() throws Exception
	{
		// The gateway's canned answer to the loan query has response code 0 and amount 0, the case
		// where no loan of the day is known, so the sign-on triggers the automatic loan.
		try (ServerSocket gateway = AuthorizedTendersTest.gateway(new StringBuilder(), "<cashierLoan><cashierloan-query-response>"
				+ "<response-code>0</response-code><amount>0</amount></cashierloan-query-response></cashierLoan>"))
		{
			// The template is filled once per gateway component name. Both components use the
			// string factories and the connection named gw.
			String component = "<authorization-component name=\"%s\"><operation factory=\"com.norsarel.asr.AFString\"/>"
					+ "<response factory=\"com.norsarel.asr.AFString\"/><connection-instance name=\"gw\"/></authorization-component>";
			pos(new String[] { "P_REGCONF.XML", "<Actions><Action Name=\"AS\" ClassName=\"com.norsarel.asr.AuthorizationService\" EventListener=\"true\"/>"
					+ "<Action Name=\"Loan\" ClassName=\"com.norsarel.asr.ActionAutomaticLoan\" EventListener=\"true\"/></Actions>"
					+ "<Customer><Loan ClassName=\"com.norsarel.asr.ActionAutomaticLoan\"/><UseAutomaticLoan>true</UseAutomaticLoan>"
					+ "<CashierLoanAmount>5000</CashierLoanAmount><keysAutomaticLoan>68</keysAutomaticLoan></Customer>" },
					"DEVIO_CLASSNAME=com.norsarel.asr.DevIoFiscal", "asr.FiscalPrinterName=FiscalPrinter.1");
			// P_REGAS.XML is written whole, with the gw connection pointed at the port the local
			// gateway actually bound.
			Files.write(new File(pos.home, "P_REGAS.XML").toPath(), ("<authorization-service><persistent-queues/><connections><connection name=\"gw\""
					+ " type=\"com.norsarel.asr.ConnectionMgr\" protocol=\"com.norsarel.asr.SimpleTcpProtocol\" host=\"127.0.0.1\" port=\""
					+ gateway.getLocalPort() + "\" timeout=\"3000\" encoding=\"UTF-8\"><options><option name=\"use-caracter-ending\" value=\"true\"/>"
					+ "</options></connection></connections>" + String.format(component, "Gateway-CashierLoanQuery")
					+ String.format(component, "Gateway-CashierLoanInsert") + "</authorization-service>").getBytes(StandardCharsets.UTF_8));
			// Inserts the automaticLoan action just before the first signOff action in event.xml.
			PosProcess.edit(pos.home, "event.xml", "<action name=\"signOff\"", "<action name=\"automaticLoan\" key=\"44\" flag=\"0f\""
					+ " next=\"ckrReadyState\" action-class=\"com.norsarel.asr.ActionAutomaticLoan\" action-code=\"0\"/><action name=\"signOff\"");
			pos.start().signOn();
			// The IDC line must be the F record of transaction 0002 carrying 000005000, the
			// CashierLoanAmount of 5000 that the description gives as 50.00.
			pos.waitFor("data/S_IDC001.DAT", ":0002:::::F::00:0001:               0:10+00000+000005000");
		}
	}

	/** Takes one connection's message and answers it. */
	private static String receive(ServerSocket server) throws Exception
	{
		// Takes one connection per call. Try-with-resources closes the socket after the answer is
		// written.
		try (Socket s = server.accept())
		{
			// The sender keeps the connection open for the reply, so reading to end of stream
			// would block. One second of silence is taken as the end of the message.
			s.setSoTimeout(1000);
			InputStream in = s.getInputStream();
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			try
			{
				// read returns -1 if the sender closes first, which also ends the loop.
				for (int n; (n = in.read(buf)) >= 0;)
					got.write(buf, 0, n);
			}
			catch (SocketTimeoutException e)
			{
				// message complete
			}
			// The reply goes out only after reading has stopped, so the sender gets its answer on
			// the same connection.
			s.getOutputStream().write("<transaction/>".getBytes(StandardCharsets.UTF_8));
			return got.toString("UTF-8");
		}
	}
}
