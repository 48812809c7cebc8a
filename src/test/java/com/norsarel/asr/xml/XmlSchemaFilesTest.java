/*
 * Unmarshals sample files with XmlParser, one per configuration kind (event table, GUI,
 * authorization service, ESS, CBI, STS, EFT), from the test resources next to this class. Each
 * check covers both set values and what absent attributes and elements turn into. Gateway
 * transactions are marshalled and read back, and ESS messages go through an XmlGroupParser that
 * picks the class by root element. The tests only read; none writes files.
 */
package com.norsarel.asr.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.norsarel.asr.xml.as_config.AuthorizationComponent;
import com.norsarel.asr.xml.as_config.AuthorizationService;
import com.norsarel.asr.xml.as_config.Connection;
import com.norsarel.asr.xml.as_config.Queue;
import com.norsarel.asr.xml.cbi.Definitions;
import com.norsarel.asr.xml.cbi.DefinitionsType.GroupType;
import com.norsarel.asr.xml.cbi.DefinitionsType.GroupType.DefinitionType;
import com.norsarel.asr.xml.eft_config.EftConfig;
import com.norsarel.asr.xml.ess.AuthorizationResponse;
import com.norsarel.asr.xml.ess.Config;
import com.norsarel.asr.xml.ess.EchoTestResponse;
import com.norsarel.asr.xml.ess.ReceiveNews;
import com.norsarel.asr.xml.event.Action;
import com.norsarel.asr.xml.event.Events;
import com.norsarel.asr.xml.event.Item;
import com.norsarel.asr.xml.event.Record;
import com.norsarel.asr.xml.gateway.ObjectFactory;
import com.norsarel.asr.xml.gateway.Transaction;
import com.norsarel.asr.xml.gateway.TransactionType;
import com.norsarel.asr.xml.modal.Modal;
import com.norsarel.asr.xml.sts_config.Grep;
import com.norsarel.asr.xml.sts_config.StsConfig;
import com.norsarel.asr.xml.themes.Themes;
import com.norsarel.asr.xml.xdynakey.Xdynakey;
import com.norsarel.asr.xml.xgui.Xcolumn;
import com.norsarel.asr.xml.xgui.Xgui;
import com.norsarel.asr.xml.xgui.XpanelType;
import com.norsarel.asr.xml.xgui_event_map.XguiEventMap;

/**
 * Reads one file of each configuration kind, and gateway / ESS messages, through XmlParser and
 * XmlGroupParser (the classes the program reads them with) and checks the values and defaults the
 * callers rely on.
 */
public class XmlSchemaFilesTest {

	/**
	 * The name is resolved against this class's package on the class path; a missing resource
	 * makes getResource return null and the call fails. The assertion message carries the file
	 * name, so a failed parse points at its file.
	 */
	private static Object read(Class root, String name) throws Exception {
		File file = new File(XmlSchemaFilesTest.class.getResource(name).toURI());
		Object o = XmlParser.unmarshall(root, file, true);
		assertNotNull(name, o);
		return o;
	}

	@Test
	public void eventTable() throws Exception {
		Events events = (Events) read(Events.class, "event.xml");
		Record first = events.getRecord().get(0);
		// The first record has no menu element, so getMenu must give null and not an empty menu.
		assertNull(first.getMenu());
		assertEquals("1F", first.getEvent().getFlag());
		assertEquals(3, first.getEvent().getActionSpec());
		Action signOn = first.getEvent().getAction().get(0);
		assertEquals("com.norsarel.asr.GdSigns", signOn.getActionClass());
		assertEquals(3, signOn.getActionCode());
		assertTrue(signOn.isAskSupervisor());
		// The pre-action keeps the class name and its two '#'-separated fields as one string.
		assertEquals("com.norsarel.asr.ActionStub#1#2", signOn.getPreAction());
		// This action's alt reads as an empty string, while the next action's reads as SALE.
		assertEquals("", signOn.getAlt());
		assertEquals("SALE", first.getEvent().getAction().get(1).getAlt());
		Record menu = events.getRecord().get(1);
		assertTrue(menu.getMenu().isDynakey());
		assertEquals(12, menu.getMenu().getMenuTitle());
		Item pay = menu.getMenu().getItem().get(0);
		assertEquals(27, pay.getText());
		assertTrue(pay.isTender());
		// Expects 0 as the item's data entry.
		assertEquals(0, pay.getDataEntry());
	}

	@Test
	public void guiFiles() throws Exception {
		Themes themes = (Themes) read(Themes.class, "themes.xml");
		assertEquals("dark", themes.getCurrentTheme());
		assertTrue(themes.getTheme().get(0).isNative());
		assertFalse(themes.getTheme().get(1).isNative());
		assertEquals("themes/dark", themes.getTheme().get(1).getDirectory());

		Xgui xgui = (Xgui) read(Xgui.class, "xgui.xml");
		// Colors stay as the raw comma-separated text.
		assertEquals("0,0,64", xgui.getXtemplates().getXcolor().get(0).getColor());
		assertTrue(xgui.getXframe().isUndecorated());
		XpanelType main = xgui.getXframe().getXpanel();
		assertEquals("BorderLayout()", main.getLayout());
		XpanelType.XlabelType total = main.getXlabel().get(0);
		assertEquals(12, total.getMaximumChars());
		assertTrue(total.isVisible());
		assertFalse(total.isTrim());
		// Elements of getXbutton need the cast to XbuttonType before getOnClick.
		assertEquals("KEY 13", ((XpanelType.XbuttonType) main.getXbutton().get(0)).getOnClick());
		assertFalse(main.getXtable().isShowHeader());
		assertEquals(8, main.getXtable().getRows());
		Xcolumn amount = main.getXtable().getXcolumn().get(1);
		assertEquals(2, amount.getDecimalDigits());
		assertTrue(amount.isVisible());
		// A nested panel's visibility is read separately from the outer panel's.
		assertFalse(main.getXpanel().get(0).isVisible());

		Modal modal = (Modal) read(Modal.class, "modal.xml");
		assertEquals("list", modal.getFactory().get(0).getType());
		assertTrue(modal.getFactory().get(1).isNative());

		Xdynakey keys = (Xdynakey) read(Xdynakey.class, "xdynakey.xml");
		assertEquals("keys", keys.getDynatreePanel());
		assertEquals("tenders", keys.getOnEvent().get(0).getShow());

		XguiEventMap map = (XguiEventMap) read(XguiEventMap.class, "xgui-event-map.xml");
		assertEquals("SALE", map.getOnEvent().get(1).getEvent());
	}

	@Test
	public void serviceFiles() throws Exception {
		AuthorizationService as = (AuthorizationService) read(AuthorizationService.class, "as-config.xml");
		assertEquals(2000, as.getDispatcherDelay());
		Queue queue = as.getPersistentQueues().getQueue().get(0);
		assertTrue(queue.isEnabled());
		assertTrue(queue.isEnableHistorical());
		assertEquals(500, queue.getSendDelay());
		// Policy values are strings and are compared as "3".
		assertEquals("3", queue.getPolicy().get(0).getValue());
		Connection gw = as.getConnections().getConnection().get(0);
		assertEquals(9006, gw.getPort());
		assertEquals("utf-8", gw.getOptions().getOption().get(0).getValue());
		AuthorizationComponent cv = as.getAuthorizationComponent().get(0);
		assertFalse(cv.isEnabled());
		assertEquals("com.norsarel.asr.GwCvQuery", cv.getOperation().getFactory());
		assertEquals("gw", cv.getConnectionInstance().getName());
		// An absent approval element gives null.
		assertNull(cv.getApproval());

		Config ess = (Config) read(Config.class, "ess-config.xml");
		com.norsarel.asr.xml.ess.Message news = ess.getMessageTypes().getMessage().get(1);
		assertEquals(9, news.getCode());
		assertEquals("local", news.getAuthorizationMode());
		assertEquals(0, news.getPriority());

		Definitions cbi = (Definitions) read(Definitions.class, "cbi.xml");
		GroupType group = cbi.getGroup().get(0);
		assertTrue(group.isEnabled());
		assertTrue(group.isWhenAmbigousTakeFirst());
		DefinitionType def = group.getDefinition().get(0);
		assertEquals(24, def.getLength());
		assertEquals(11, def.getAmount().getEndIndex());
		assertEquals(24, def.getVerifier().get(0).getIndex());
		assertEquals(20, def.getKey().getConcat().get(0).getIndex().getEndIndex());
		// The key is built from parts joined in order: an index range ending at 20, then the
		// constant "-A".
		assertEquals("-A", def.getKey().getConcat().get(1).getConstant().getValue());

		StsConfig sts = (StsConfig) read(StsConfig.class, "sts-config.xml");
		Grep grep = sts.getFileResponse().getGrep().get(0);
		assertTrue(grep.isMaintainConnection());
		assertFalse(grep.isClose());
		assertEquals("search", grep.getStringMatch().get(0).getValue());

		EftConfig eft = (EftConfig) read(EftConfig.class, "eft-config.xml");
		assertEquals("visa.txt", eft.getIdentifyCardTrackII().getGrep().get(0).getFileName());
		// An absent repeated element gives an empty list, while the absent optional bank card
		// names element gives null, so callers must check each case its own way.
		assertTrue(eft.getDirectTef().getGrep().isEmpty());
		assertNull(eft.getBankCardNames());
	}

	@Test
	public void gatewayMessageRoundTrip() throws Exception {
		// ObjectFactory creates each nested type. The insert is set into the loan and the loan
		// into the transaction before marshalling.
		ObjectFactory factory = new ObjectFactory();
		Transaction request = factory.createTransaction();
		request.setService("cashierLoan");
		request.setMethod("cashierloan-insert");
		request.setStore(12);
		TransactionType.CashierLoanType loan = factory.createTransactionTypeCashierLoanType();
		TransactionType.CashierLoanType.CashierloanInsertType insert = factory.createTransactionTypeCashierLoanTypeCashierloanInsertType();
		insert.setAmount(150000L);
		insert.setIdCashier(7);
		loan.setCashierloanInsert(insert);
		request.setCashierLoan(loan);
		// toString marshals the request, and the element name cashierloan-insert must appear
		// exactly as written.
		String xml = XmlParser.toString(Transaction.class, request);
		assertTrue(xml, xml.contains("<cashierloan-insert>"));

		// Reading the XML back from a string as utf-8 must give store 12 and amount 150000.
		Transaction back = (Transaction) XmlParser.unmarshall(Transaction.class, xml, true, "utf-8");
		assertEquals(12, back.getStore());
		assertEquals(150000L, back.getCashierLoan().getCashierloanInsert().getAmount());

		// The response has two opciones elements, which must come back as a list in document
		// order.
		String reply = "<transaction service=\"pago-facil\" method=\"solicitud-opcion-response\" store=\"1\" terminal=\"2\" transaction=\"3\" checker=\"4\">"
				+ "<pago-facil><solicitud-opcion-response><response-code>0</response-code><titulo>Plan</titulo>"
				+ "<opciones>Uno</opciones><opciones>Dos</opciones></solicitud-opcion-response></pago-facil></transaction>";
		Transaction response = (Transaction) XmlParser.unmarshall(Transaction.class, reply, true, "utf-8");
		assertEquals(2, response.getTerminal());
		assertEquals("Dos", response.getPagoFacil().getSolicitudOpcionResponse().getOpciones().get(1));
	}

	@Test
	public void essMessagesByGroup() {
		XmlGroupParser parser = new XmlGroupParser();
		// The ess group holds three root classes, and parse picks the one whose root element
		// matches the text.
		parser.add("ess", new Class[] { AuthorizationResponse.class, ReceiveNews.class, EchoTestResponse.class });
		Object news = parser.parse("ess", "<ReceiveNews><PosNumber>3</PosNumber><StoreNumber>10</StoreNumber>"
				+ "<IDMessage>77</IDMessage><NewsMessage>Caja 3 cerrada</NewsMessage></ReceiveNews>");
		assertTrue(news instanceof ReceiveNews);
		assertEquals(77, ((ReceiveNews) news).getIDMessage());
		assertEquals("Caja 3 cerrada", ((ReceiveNews) news).getNewsMessage());
		Object answer = parser.parse("ess", "<AuthorizationResponse><IDMessage>5</IDMessage>"
				+ "<AuthorizationResponse>1</AuthorizationResponse></AuthorizationResponse>");
		// The inner element with the root's own name maps to a string field, and the absent
		// message stays null.
		assertEquals("1", ((AuthorizationResponse) answer).getAuthorizationResponse());
		assertNull(((AuthorizationResponse) answer).getAuthorizationMessage());
	}
}
