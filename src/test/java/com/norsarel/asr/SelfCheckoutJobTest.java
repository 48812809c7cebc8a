package com.norsarel.asr;

import static com.norsarel.asr.PosProcess.edit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The self-checkout layer (ActionSelfcheckout) over the FastLane core with its pipe
 * link, end to end from Main.
 * The test is the lane: it listens on portOut (the POS sends there) and on portIn (the POS reads
 * the lane's messages from there).
 */
public class SelfCheckoutJobTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The lane's view of the link: what the POS sent so far. */
	private final StringBuffer sent = new StringBuffer();

	/**
	 * 180000 ms (3 minutes) bounds the accepts, which otherwise block forever if the POS never
	 * connects.
	 */
	@Test(timeout = 180000)
	public void laneTakesACashTenderAndTheSaleEnds() throws Exception
	{
		InetAddress local = InetAddress.getLoopbackAddress();
		// Both sockets are bound to loopback before the POS starts, so it finds the lane
		// listening; each accepts a single connection.
		try (ServerSocket out = new ServerSocket(42120, 1, local); ServerSocket in = new ServerSocket(42121, 1, local))
		{
			PosProcess pos = new PosProcess(tmp.newFolder("pos"));
			// totalKey 84 and suspendKeys 86 are 'T' and 'V' as decimal character codes.
			edit(pos.home, "P_REGCONF.XML", "</Configuration>", "<Actions><Action Name=\"Selfcheckout\" ClassName=\"com.norsarel.asr.selfcheckout.ActionSelfcheckout\""
					+ " EventListener=\"true\"/></Actions><Customer><enabled ClassName=\"com.norsarel.asr.selfcheckout.ActionSelfcheckout\">true</enabled>"
					+ "<hostOut>127.0.0.1</hostOut><portOut>42120</portOut><hostIn>127.0.0.1</hostIn><portIn>42121</portIn>"
					+ "<totalKey>84</totalKey><escapeKey>383</escapeKey><suspendKeys>86</suspendKeys><DataNeededJsonFile>dataneeded.json</DataNeededJsonFile></Customer></Configuration>");
			// An empty JSON list, so no data-needed entries are defined.
			Files.write(new File(pos.home, "dataneeded.json").toPath(), "[]".getBytes(StandardCharsets.UTF_8));
			/* the README's lane: the escape key (Delete) clears a message and in the total goes on to the cash
			   amount, which the lane's Tender keys with ENTER */
			edit(pos.home, "event.xml", "<action name=\"resumeSale\" key=\"0b\" flag=\"0f\" next=\"afterItem\"\n"
					+ "              action-class=\"com.norsarel.asr.GdTrans\" action-code=\"0\"/>",
					"<action name=\"cashAmount\" key=\"0b\" flag=\"0f\" next=\"cashTender\" action-class=\"com.norsarel.asr.GdTrans\" action-code=\"3\"/>");
			// key="56" is hex for 'V' (0x56), the same key as suspendKeys.
			edit(pos.home, "event.xml", "<event name=\"afterItem\" flag=\"01\" max=\"20\" title=\"81\">", "<event name=\"afterItem\" flag=\"01\""
					+ " max=\"20\" title=\"81\"><action name=\"suspend\" key=\"56\" flag=\"0f\" next=\"ckrReadyState\" action-class=\"com.norsarel.asr.GdTrans\""
					+ " action-code=\"5\" action-spec=\"1\"/>");
			edit(pos.home, "event.xml", "  <!-- PLU search", "<record><event name=\"cashTender\" flag=\"01\" max=\"10\" dec=\"99\" title=\"84\">"
					+ "<action name=\"laneCash\" key=\"0d\" flag=\"0f\" max=\"10\" dec=\"99\" next=\"ckrReadyState\" alt=\"cashTender\""
					+ " action-class=\"com.norsarel.asr.GdTndrs\" action-code=\"1\" action-spec=\"1\"/></event></record>\n  <!-- PLU search");
			try
			{
				pos.start();
				Socket posOut = out.accept();
				Thread reader = new Thread(() -> {
					try (InputStream is = posOut.getInputStream())
					{
						// Each byte becomes one char, which holds for ASCII messages only; sent is
						// a StringBuffer because this thread and the test thread share it.
						for (int c; (c = is.read()) >= 0;)
							sent.append((char) c);
					}
					catch (Exception e)
					{
						// link closed
					}
				});
				// Daemon, so a read blocked on the link never keeps the JVM alive.
				reader.setDaemon(true);
				// The reader drains the POS's output before the second accept, so its messages are
				// never left unread.
				reader.start();
				Socket posIn = in.accept();
				OutputStream lane = posIn.getOutputStream();
				pos.signOn();

				send(lane, "Item", "UPC", "4711", "Scanned", "1");
				waitFor("ItemSold");
				send(lane, "Item", "UPC", "9999", "Scanned", "1");
				waitFor("ItemException"); /* ITEM NOT ON FILE shown, then cleared by the escape key */
				send(lane, "EnterTenderMode");
				waitFor("DataNeeded"); /* the cash amount */
				send(lane, "Tender", "TenderType", "Cash", "Amount", "500");
				waitFor("TenderAccepted");
				waitFor("EndTransaction");
				pos.waitFor("devices/PosPrinter.1-rec.txt", "CHANGE");
				/* the application's SuspendTransaction (suspendKeys: V) suspends the next sale, the lane is told */
				sent.setLength(0);
				send(lane, "Item", "UPC", "4711", "Scanned", "1");
				waitFor("ItemSold");
				send(lane, "SuspendTransaction");
				waitFor("TransactionSuspended");
				waitFor("EndTransaction"); /* after the suspend's printing (END_SUSPEND_PRINTING) */
				// A suspend must not also be reported as a void.
				assertTrue(sent.toString(), sent.indexOf("TransactionVoided") < 0);
				sent.setLength(0);
				send(lane, "Item", "UPC", "4711", "Scanned", "1");
				waitFor("StartTransaction"); /* the lane's next sale starts anew */
				/* the cashier's suspend (key V) after the lane's item ends the sale once too */
				waitFor("ItemSold");
				sent.setLength(0);
				pos.keys("V");
				waitFor("TransactionSuspended");
				send(lane, "Item", "UPC", "4711", "Scanned", "1");
				waitFor("StartTransaction");
				int end = sent.indexOf("\"EndTransaction\"");
				// indexOf is -1 when absent, and equal first and last positions mean exactly one
				// EndTransaction since the clear.
				assertTrue(sent.toString(), end > 0 && end == sent.lastIndexOf("\"EndTransaction\""));
			}
			finally
			{
				pos.stop();
			}
		}
	}

	/** A total refused by a listener is announced with its error, which the lane's layer reports to the attendant. */
	@Test
	public void refusedTotalIsAnnouncedWithItsError() throws Exception
	{
		ItemRulesTest.start();
		FiscalMgr.create("com.norsarel.asr.Fiscal");
		Action.addEventListener(new ActionFastLane());
		Action.addEventListener((rt, source, event, value) -> event == ActionEvent.VALIDATE_TOTAL
				? EventResponse.failed(ErrorCode.unavailable()) : EventResponse.ok());
		Struc.tra.cnt = 1;
		// Reset first so the final assertion proves the refused total set it.
		FastLane.setIgnoreClearLink(false);
		assertEquals(ErrorCode.unavailable().getCode(), new GdTrans().exec(0, 3).getCode());
		/* the exception went to the attendant: the error message that follows is not sent again */
		assertTrue(FastLane.isIgnoreClearLink());
	}

	/** Sends the lane's message with its fields (name, value, ...). */
	private static void send(OutputStream lane, String name, String... fields) throws Exception
	{
		StringBuilder m = new StringBuilder("<message name=\"" + name + "\"><fields>");
		// Fields come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2)
			m.append("<field name=\"" + fields[i] + "\" value=\"" + fields[i + 1] + "\"/>");
		lane.write(m.append("</fields></message>").toString().getBytes(StandardCharsets.UTF_8));
		lane.flush();
	}

	private void waitFor(String name) throws Exception
	{
		// At most 300 × 100 ms = 30 s per wait; the quotes keep a name from matching inside a
		// longer one.
		for (int i = 0; i < 300 && sent.indexOf("\"" + name + "\"") < 0; i++)
			Thread.sleep(100);
		assertTrue(sent.toString(), sent.indexOf("\"" + name + "\"") >= 0);
	}
}
