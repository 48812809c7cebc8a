package com.norsarel.asr;

import static com.norsarel.asr.PosProcess.edit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.norsarel.asr.DeviceHelper.ENTER;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Screens of the shipped theme end to end from Main: the price inquiry dialog, the PLU search
 * table, the customer display, the recycler count, the kiosk theme (its dialogs) and the theme
 * switch.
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
		pos.keys('S', "E", ENTER);
		pos.waitFor("log/asr.log", "End Search: 2, 2");
		pos.keys('S');
		pos.waitFor("log/asr.log", "End Search: 1, 1");
		pos.keys('G');
		pos.keys(ENTER, 'T', 'C');
		pos.waitFor("devices/PosPrinter.1-rec.txt", "CHOCOLATE 100G");
	}

	/** ActionBrowsePlu (key B of the copy's event table): text + ENTER runs one search, which finds the 3 items. */
	@Test
	public void browsePluRunsOneSearch() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos"));
		edit(pos.home, "P_REGCONF.XML", "    <Action Name=\"Bcr\"", "    <Action Name=\"BrowsePlu\" ClassName=\"com.norsarel.asr.ActionBrowsePlu\"/>\n    <Action Name=\"Bcr\"");
		edit(pos.home, "event.xml", "      <action name=\"signOff\"", "      <action name=\"browse\" key=\"42\" flag=\"0f\" next=\"ckrReadyState\" "
				+ "action-class=\"com.norsarel.asr.ActionBrowsePlu\" action-code=\"1\"/>\n      <action name=\"signOff\"");
		pos.start().signOn();
		pos.keys('B', "E", ENTER);
		pos.keys(383);
		String log = pos.waitFor("log/asr.log", "After Action ckrReadyState.browse(14) - Status: 0");
		assertEquals(log, 1, log.split("ActionBrowsePlu - End Search").length - 1);
		assertTrue(log, log.contains("ActionBrowsePlu - End Search: 3, 3"));
	}

	/**
	 * Cash count (G), next tender (S): the recycler tender of type H; G opens the recycler count
	 * dialog with the counts of the CashChanger.1 stand-in (jpos.xml InitialCounts) per
	 * denomination, key 12 confirms.
	 */
	@Test
	public void recyclerCountShowsTheChangersCounts() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos")).start().signOn();
		pos.keys('G');
		pos.keys('S');
		pos.keys('G');
		pos.waitFor("log/asr.log", "Counts of tender 2: 12 8 5 2");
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
		pos.keys("4711", ENTER, 'T', 'C');
		pos.waitFor("devices/PosPrinter.1-rec.txt", "MILK 1L");
	}

	/** A copy of pos/ in the kiosk theme (current-theme="kiosk"). */
	private PosProcess kiosk(String... settings) throws Exception
	{
		PosProcess kiosk = new PosProcess(tmp.newFolder("pos"), settings);
		edit(kiosk.home, "P_REGTHEMES.XML", "current-theme=\"xgui\"", "current-theme=\"kiosk\"");
		return kiosk;
	}

	/** The kiosk theme opens its window: sign-on and a sale go through its cards. */
	@Test
	public void kioskThemeSellsAnItem() throws Exception
	{
		pos = kiosk().start().signOn();
		pos.keys("4711", ENTER, 'T', 'C');
		pos.waitFor("devices/PosPrinter.1-rec.txt", "MILK 1L");
	}

	/** In the kiosk P lists the themes (its selection dialog, modal.seldlg); 1 + ENTER switches back to xgui. */
	@Test
	public void kioskThemeListSwitchesBackToXgui() throws Exception
	{
		pos = kiosk().start().signOn();
		pos.keys('P');
		pos.waitFor("log/asr.log", "ModalSelection: 2.01.XML-defined window");
		pos.keys("1", ENTER);
		pos.waitFor("log/asr.log", "Creating XGdpos: themes/xgui/xgui.xml");
		pos.waitFor("P_REGTHEMES.XML", "current-theme=\"xgui\"");
	}

	/**
	 * The kiosk's entry label shows the keys as they are typed (feedBack; the password as X); PLU + P
	 * shows the price inquiry dialog on the kiosk's card (modal.pludlg) with the item's text and
	 * price (display lines 1 and 2); CLEAR closes it.
	 */
	@Test
	public void kioskPriceInquiryShowsItsDialog() throws Exception
	{
		pos = kiosk().start().signOn();
		pos.waitFor("log/asr.log", "Input: ***********1");
		pos.waitFor("log/asr.log", "Input: ****XXXX");
		pos.keys("4711", 'P');
		pos.waitFor("log/asr.log", "Input: ****************4711");
		pos.waitFor("log/asr.log", "GuiModalId.PriceInquiry");
		String log = pos.waitFor("log/asr.log", "dspDisplay.1: MILK 1L");
		assertTrue(log, log.matches("(?s).*dspDisplay\\.2: PRICE +1\\.25\\s.*"));
		pos.keys(383);
		pos.waitFor("log/asr.log", "After Action ckrReadyState.priceInquiry(7) - Status: 0");
	}

	/**
	 * The kiosk's supervisor authorization (ActionKiosk a6, key K of the copy's event table; the
	 * keylock in the supervisor position, authorization asked by option 13) lists the supervisors,
	 * asks the password and authorises: the supervisor's journal line.
	 */
	@Test
	public void kioskSupervisorAuthorises() throws Exception
	{
		pos = kiosk("asr.KeylockBaseName=Keylock.");
		java.nio.file.Files.copy(new java.io.File(ItemRulesTest.RES + "reg/S_CTL001.DAT").toPath(),
				new java.io.File(pos.home, "data/S_CTL001.DAT").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		edit(pos.home, "P_REGPAR.DAT", "OPT:12:5", "OPT:12:5\nOPT:13:2");
		edit(pos.home, "P_REGCONF.XML", "  <Strings>", "  <Actions>\n    <Action Name=\"Kiosk\" ClassName=\"com.norsarel.asr.kiosk.ActionKiosk\"/>\n  </Actions>\n  <Strings>");
		edit(pos.home, "event.xml", "      <action name=\"signOff\"", "      <action name=\"supervisor\" key=\"4b\" flag=\"0f\" next=\"ckrReadyState\" "
				+ "action-class=\"com.norsarel.asr.kiosk.ActionKiosk\" action-code=\"6\"/>\n      <action name=\"signOff\"");
		pos.start().signOn();
		pos.device("Keylock.1", "3\n");
		pos.keys('K');
		pos.waitFor("log/asr.log", "ModalSelection: 9.801. OTTO SUPERVISOR");
		pos.keys("801", ENTER);
		pos.keys("5678", ENTER);
		pos.waitFor("data/S_JRN001.DAT", "SUPERVISOR    801");
	}

	/**
	 * P without entry chooses the theme: after the switch to the kiosk the new window takes the keys
	 * and a sale goes through; closing the new window ends the program.
	 */
	@Test
	public void themeSwitchKeepsTakingKeys() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos")).start().signOn();
		pos.keys('P');
		pos.keys("2", ENTER);
		pos.waitFor("log/asr.log", "Select Panel:closedState");
		pos.keys("4711", ENTER, 'T', 'C');
		pos.waitFor("devices/PosPrinter.1-rec.txt", "MILK 1L");
		pos.closeWindow();
		pos.waitFor("log/asr.log", "EXIT: 1");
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
			pos.keys("77", ENTER);
			pos.waitFor("log/asr.log", "main->messages::SetVisiblePanel(true)");
		}
		finally
		{
			service.stop(0);
		}
	}
}
