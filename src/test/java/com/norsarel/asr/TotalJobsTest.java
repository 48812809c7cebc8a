package com.norsarel.asr;

import static org.junit.Assert.assertTrue;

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
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PosProcess pos;

	@After
	public void stop() throws Exception
	{
		if (pos != null)
			pos.stop();
	}

	/** A copy of pos/ whose file gets the text before its closing tag. */
	private PosProcess pos(String[] files, String... settings) throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos"), settings);
		for (int i = 0; i < files.length; i += 2)
		{
			File f = new File(pos.home, files[i]);
			String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			int end = s.lastIndexOf("</");
			Files.write(f.toPath(), (s.substring(0, end) + files[i + 1] + s.substring(end)).getBytes(StandardCharsets.UTF_8));
		}
		return pos;
	}

	/** Job 88: with ActionDCUpdate configured, a finished sale reaches the gateway as its insert-transaction. */
	@Test(timeout = 120000)
	public void finishedSaleReachesTheGateway() throws Exception
	{
		try (ServerSocket gateway = new ServerSocket(42110, 5, InetAddress.getLoopbackAddress()))
		{
			pos(new String[] { "P_REGCONF.XML", "<Customer><Connection ClassName=\"com.norsarel.asr.ActionDCUpdate\""
					+ " CreateInstance=\"true\" EventListener=\"true\" Host=\"127.0.0.1\" Port=\"42110\" Timeout=\"1000\"/></Customer>" })
					.start().signOn();
			pos.keys("4711", 266, 'T', 'C');
			pos.waitFor("devices/PosPrinter.1-rec.txt", "CASH");
			gateway.setSoTimeout(30000);
			String msg = "";
			while (!msg.contains("4711"))
				msg = receive(gateway);
			assertTrue(msg, msg.contains("insert-transaction") && msg.contains("<relationship-type>DETAIL</relationship-type>")
					&& msg.contains("<store>1</store>") && msg.matches("(?s).*:F::00:0001: +00001.*"));
		}
	}

	/** Jobs 29, 32: a tender's data entry without SubCode is asked in an ordinary sale. */
	@Test(timeout = 120000)
	public void tenderDataEntryIsAskedInASale() throws Exception
	{
		pos(new String[] { "P_REGCONF.XML", "<DataEntries><DataEntry Code=\"7\"><KeyInput IDDataEntry=\"DOC\" Order=\"1\""
				+ " MinimumDigits=\"1\" MaximumDigits=\"8\" PromptText=\"DOCUMENT\"/></DataEntry></DataEntries>"
				+ "<Tenders><TenderDataEntry TenderCode=\"1\" DataEntryCode=\"7\"/></Tenders>" }).start().signOn();
		pos.keys("4711", 266, 'T', 'C');
		/* the data entry's dialog takes the document */
		pos.keys("4455", 266);
		String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "CASH");
		assertTrue(receipt, receipt.matches("(?s).*TOTAL +1\\.25\\s+CASH +1\\.25.*"));
		pos.waitFor("data/S_IDC001.DAT", "DOC:                        4455");
	}

	/** Job 63: the reprint after a sign-on prints nothing, after a sale the duplicate of the sale. */
	@Test(timeout = 120000)
	public void reprintOnlyAfterASale() throws Exception
	{
		pos(new String[] { "P_REGCONF.XML", "<Actions><Action Name=\"Reprint\" ClassName=\"com.norsarel.asr.ActionReprintReceipt\""
				+ " EventListener=\"true\"/></Actions>" }, "DEVIO_CLASSNAME=com.norsarel.asr.DevIoFiscal", "asr.FiscalPrinterName=FiscalPrinter.1");
		File events = new File(pos.home, "event.xml");
		String table = new String(Files.readAllBytes(events.toPath()), StandardCharsets.UTF_8).replace("<event name=\"ckrReadyState\" flag=\"01\" max=\"20\" title=\"81\">", "<event name=\"ckrReadyState\" flag=\"01\" max=\"20\" title=\"81\">"
						+ "<action name=\"reprint\" key=\"52\" flag=\"0f\" next=\"ckrReadyState\" action-class=\"com.norsarel.asr.ActionReprintReceipt\" action-code=\"0\"/>");
		Files.write(events.toPath(), table.getBytes(StandardCharsets.UTF_8));
		pos.start().signOn();
		pos.keys('R');
		pos.waitFor("log/asr.log", "After Action ckrReadyState.reprint");
		assertTrue(!pos.read("devices/FiscalPrinter.1-rec.txt").contains("DUPLICATE"));
		pos.keys(383, "4711", 266, 'T', 'C');
		pos.waitFor("devices/FiscalPrinter.1-rec.txt", "CASH");
		pos.keys('R');
		String receipt = pos.waitFor("devices/FiscalPrinter.1-rec.txt", "DUPLICATE");
		assertTrue(receipt, receipt.substring(receipt.indexOf("DUPLICATE")).contains("MILK 1L"));
	}

	/** Takes one connection's message and answers it. */
	private static String receive(ServerSocket server) throws Exception
	{
		try (Socket s = server.accept())
		{
			s.setSoTimeout(1000);
			InputStream in = s.getInputStream();
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			try
			{
				for (int n; (n = in.read(buf)) >= 0;)
					got.write(buf, 0, n);
			}
			catch (SocketTimeoutException e)
			{
				// message complete
			}
			s.getOutputStream().write("<transaction/>".getBytes(StandardCharsets.UTF_8));
			return got.toString("UTF-8");
		}
	}
}
