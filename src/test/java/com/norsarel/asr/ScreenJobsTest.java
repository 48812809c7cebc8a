package com.norsarel.asr;

import static com.norsarel.asr.PosProcess.edit;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Screens of the shipped theme end to end from Main: the price inquiry dialog, the PLU search
 * table, the customer display, the kiosk theme and the theme switch.
 */
public class ScreenJobsTest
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

	/** PLU + P shows the item's price inquiry dialog (PluDlg); CLEAR closes it. */
	@Test
	public void priceInquiryShowsTheItemDialog() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos")).start().signOn();
		pos.keys("4711", 'P');
		pos.waitFor("log/asr.log", "Found Record in PLU");
		pos.keys(383);
		pos.waitFor("log/asr.log", "After Action ckrReadyState.priceInquiry(7) - Status: 0");
	}

	/** S + text lists the items of table.plu two a page: S pages on (the third item), G back, ENTER sells. */
	@Test
	public void pluSearchListsPagesAndSells() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos")).start().signOn();
		pos.keys('S', "E", 266);
		pos.waitFor("log/asr.log", "End Search: 2, 2");
		pos.keys('S');
		pos.waitFor("log/asr.log", "End Search: 1, 1");
		pos.keys('G');
		pos.keys(266, 'T', 'C');
		pos.waitFor("devices/PosPrinter.1-rec.txt", "CHOCOLATE 100G");
	}

	/** Cash count (G), next tender (S): the recycler tender of type H; G opens the recycler count dialog, key 12 confirms. */
	@Test
	public void recyclerCountDialogOpens() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos")).start().signOn();
		pos.keys('G');
		pos.keys('S');
		pos.keys('G');
		pos.waitFor("log/asr.log", "Event cashCount.recyclerCount");
		pos.keys(12);
		String log = pos.waitFor("log/asr.log", "After Action cashCount.recyclerCount");
		assertTrue(log, log.matches("(?s).*After Action cashCount\\.recyclerCount\\(\\d+\\) - Status: 0\\s.*"));
	}

	/** CID_ENABLE=1 (one screen: CID_DEVICE=0) opens the customer display of xgui-cid.xml beside the main window; a sale goes through. */
	@Test
	public void customerDisplayOpensAndTheSaleGoesThrough() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos"), "CID_ENABLE=1", "CID_DEVICE=0").start().signOn();
		pos.waitFor("log/asr.log", "Creating XGdpos: themes/xgui/xgui-cid.xml");
		pos.keys("4711", 266, 'T', 'C');
		pos.waitFor("devices/PosPrinter.1-rec.txt", "MILK 1L");
	}

	/** The kiosk theme (current-theme="kiosk") opens its window: sign-on and a sale go through its state cards. */
	@Test
	public void kioskThemeSellsAnItem() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos"));
		java.nio.file.Path themes = new java.io.File(pos.home, "P_REGTHEMES.XML").toPath();
		java.nio.file.Files.write(themes, new String(java.nio.file.Files.readAllBytes(themes), "UTF-8")
				.replace("current-theme=\"xgui\"", "current-theme=\"kiosk\"").getBytes("UTF-8"));
		pos.start().signOn();
		pos.keys("4711", 266, 'T', 'C');
		pos.waitFor("devices/PosPrinter.1-rec.txt", "MILK 1L");
		pos.waitFor("log/asr.log", "Select Panel:afterItem");
	}

	/** P without entry chooses the theme: after the switch to the kiosk the new window takes the keys and a sale goes through. */
	@Test
	public void themeSwitchKeepsTakingKeys() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos")).start().signOn();
		pos.keys('P');
		pos.keys("2", 266);
		pos.waitFor("log/asr.log", "Select Panel:closedState");
		pos.keys("4711", 266, 'T', 'C');
		pos.waitFor("devices/PosPrinter.1-rec.txt", "MILK 1L");
	}

	/**
	 * The layaway query (layaway service answered here) lists the layaway in table.message: its
	 * panel is shown (the copy's xgui.properties logs the panels shown). Key J of the copy's event
	 * table runs the query.
	 */
	@Test
	public void layawayQueryListsTheLayaway() throws Exception
	{
		com.sun.net.httpserver.HttpServer service = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 42302), 0);
		service.createContext("/lay/", ex -> {
			String body = ex.getRequestURI().getPath().endsWith("queryLayaway")
					? "{\"layawayId\":77,\"type\":\"LAYAWAY\",\"amountDue\":3000,\"totalAmount\":5000}"
					: ex.getRequestURI().getPath().endsWith("queryPayments")
							? "[{\"trxType\":\"PAYMENT\",\"amount\":2000,\"date\":\"26-12-01 10:00:00\"}]" : "{}";
			byte[] b = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		service.start();
		try
		{
			pos = new PosProcess(tmp.newFolder("pos"));
			edit(pos.home, "P_REGCONF.XML", "  <Strings>", "  <Actions>\n    <Action Name=\"Layaway\" ClassName=\"com.norsarel.asr.layaway.ActionLayaway\" EventListener=\"true\"/>\n  </Actions>\n"
					+ "  <DataEntries>\n    <DataEntry Code=\"11\"><KeyInput IDDataEntry=\"NRO\" Order=\"1\" Message=\"LAYAWAY\" MinimumDigits=\"1\" MaximumDigits=\"8\"/></DataEntry>\n  </DataEntries>\n"
					+ "  <Customer>\n    <Client ClassName=\"com.norsarel.asr.layaway.ActionLayaway\" ConnectionClassName=\"com.norsarel.asr.layaway.client.ClientJSon\" Url=\"http://127.0.0.1:42302/lay/\" ConnectionTimeout=\"2000\"/>\n"
					+ "    <LayawayDataEntry>11</LayawayDataEntry>\n  </Customer>\n  <Strings>");
			edit(pos.home, "event.xml", "      <action name=\"signOff\"", "      <action name=\"layawayQuery\" key=\"4a\" flag=\"0f\" next=\"ckrReadyState\" "
					+ "action-class=\"com.norsarel.asr.layaway.ActionLayaway\" action-code=\"4\" action-spec=\"1\"/>\n      <action name=\"signOff\"");
			edit(pos.home, "themes/xgui/xgui.properties", "relative-path=true", "relative-path=true\ndebug-xpanel=true");
			pos.start().signOn();
			pos.keys('J');
			pos.keys("77", 266);
			pos.waitFor("log/asr.log", "main->messages::SetVisiblePanel(true)");
		}
		finally
		{
			service.stop(0);
		}
	}
}
