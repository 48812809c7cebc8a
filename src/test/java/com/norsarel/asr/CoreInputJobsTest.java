/*
 * Drives a started POS process through PosProcess, typing keys and waiting for text in its receipt
 * file and log. The first test error-corrects an item, sends a key with no table row, and resumes
 * a held transaction by a short and then a full number. The second edits the configuration and
 * event table before start, so a key runs a data entry filled from the scanner input file.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.norsarel.asr.DeviceHelper.ENTER;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Core input from Main: error correct with the transaction view, an unmapped
 * key in the event table's last state, resume by a short and a full transaction number, a scan
 * into a data entry's ScannerInput.
 */
public class CoreInputJobsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PosProcess pos;

	/**
	 * Stops the process after each test, failed ones included; pos is null only when the test
	 * never created it.
	 */
	@After
	public void stop() throws Exception
	{
		if (pos != null)
			pos.stop();
	}

	@Test
	public void errorCorrectUnmappedKeyAndResume() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos")).start().signOn();
		// Two items are sold, 4712 then 4711; E error-corrects the last one, which the receipt
		// shows as MILK at -1.25.
		pos.keys("4712", ENTER, "4711", ENTER, 'E');
		pos.waitFor("devices/PosPrinter.1-rec.txt", "ERROR CORRECT");
		// The marker can appear before the rest of the receipt line is written, so the test waits
		// before matching.
		Thread.sleep(500);
		assertTrue(pos.read("devices/PosPrinter.1-rec.txt"),
				pos.read("devices/PosPrinter.1-rec.txt").matches("(?s).*ERROR CORRECT\\s+4711\\s+MILK 1L +-1\\.25.*"));

		pos.keys('T', 'Q'); // no row for Q in the last state of the table
		pos.waitFor("log/asr.log", "Key: 81");
		pos.keys(383); // clears the program's message; the key's turn ends in the same state
		String log = "";
		// Polls up to 100 times at 100 ms, about ten seconds, reading only the log text from the
		// key's line onward.
		for (int i = 0; i < 100 && !log.contains("End EventMain tenderization"); i++, Thread.sleep(100))
			log = pos.read("log/asr.log").substring(pos.read("log/asr.log").indexOf("Key: 81"));
		// Only the rest of the key's own log line may come before the End EventMain tenderization
		// line.
		assertTrue(log, log.matches("(?s)[^\n]*\\s+\\S+ \\S+ INFO  \\[GdPos:dispatch\\] ActionStackTrace - End EventMain tenderization.*"));
		pos.keys('C');
		pos.waitFor("devices/PosPrinter.1-rec.txt", "CASH");

		// The short number fails to parse and logs NumberFormatException, and after 383 status 7
		// follows; only the four-digit number resumes the transaction.
		pos.keys("2", 'U'); // transaction 0002 without its digits
		pos.waitFor("log/asr.log", "NumberFormatException");
		pos.keys(383);
		pos.waitFor("log/asr.log", " - Status: 7"); // NOT AVAILABLE
		pos.keys(383);
		pos.keys("0002", 'U');
		pos.waitFor("devices/PosPrinter.1-rec.txt", "0010002");
		pos.keys('T', 'C');
		String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", " 0003 001");
		// The new transaction 0003 holds the bread item and the resumed number 0010002.
		assertTrue(receipt, receipt.matches("(?s).* 0003 001\\s+4712\\s+BREAD +2\\.40B\\s.*0010002.*"));
		assertFalse(pos.read("log/asr.log").contains("OutOfBoundsException"));
		assertFalse(pos.read("java.out").contains("OutOfBoundsException"));
	}

	@Test
	public void scanIsStoredByTheDataEntry() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos"));
		File conf = new File(pos.home, "P_REGCONF.XML"), events = new File(pos.home, "event.xml");
		String c = new String(Files.readAllBytes(conf.toPath()), StandardCharsets.UTF_8);
		c = c.replaceFirst("<Configuration>", "<Configuration>"
				+ "<Actions><Action Name=\"DataEntry\" ClassName=\"com.norsarel.asr.ActionDataEntry\"/></Actions>"
				+ "<DataEntries><DataEntry Code=\"1\"><ScannerInput IDDataEntry=\"CODE\" Order=\"1\" Message=\"SCAN\"/></DataEntry></DataEntries>"
				+ "<Customer><Spec ClassName=\"com.norsarel.asr.ActionDataEntry\" Code=\"1\" DataEntryCode=\"1\"/></Customer>");
		Files.write(conf.toPath(), c.getBytes(StandardCharsets.UTF_8));
		String e = new String(Files.readAllBytes(events.toPath()), StandardCharsets.UTF_8);
		e = e.replaceFirst("<action name=\"total\"", "<action name=\"dataEntry\" key=\"44\" flag=\"0f\" next=\"afterItem\""
				+ " action-class=\"com.norsarel.asr.ActionDataEntry\" action-code=\"0\" action-spec=\"1\"/><action name=\"total\"");
		Files.write(events.toPath(), e.getBytes(StandardCharsets.UTF_8));

		pos.start().signOn();
		pos.keys("4711", ENTER);
		pos.keys('D');
		pos.waitFor("log/asr.log", "afterItem.dataEntry");
		Files.write(new File(pos.home, "devices/Scanner.1.in").toPath(), "12345678\n".getBytes(StandardCharsets.UTF_8));
		pos.waitFor("log/asr.log", "After Action afterItem.dataEntry");
		pos.keys('T', 'C');
		pos.waitFor("data/S_IDC001.DAT", "CODE:                    12345678");
	}
}
