/*
 * Tests the customer side of invoicing, each test calling gui() first and configure() next. gui()
 * builds the headless Gui, GdPosNull panel, event table, system properties and device layers once
 * per JVM and keeps them in static fields. configure() replaces the whole P_REGCONF.XML
 * configuration, so each test sets every block it needs. The tests cover the Argentine lookup
 * falling back to a local MariaDB table, adding and then finding a customer over a web service on
 * localhost:8080, naming an imported sale's customer, Colombian tax flags, and a customer item
 * filling a created PLU.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norsarel.cem.invoice.xsd.ArgInvoiceCustomerQueryResponse;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Map;

import org.junit.Test;

/**
 * Customer jobs: invoice customers (CEM or local data base), new customers. Also holds the headless
 * window (GdPosNull) and configuration helpers the other job tests use.
 */
public class CustomerJobsTest
{
	/**
	 * A MariaDB server on localhost with a "test" database and user root with an empty password
	 * must be running; the same URL goes into the SqlConnections block, so the action reads the
	 * rows this test writes.
	 */
	private static final String DB = "jdbc:mariadb://localhost:3306/test";

	/**
	 * Null until the first gui() call, then the same panel for every later call; status() reads
	 * its label map.
	 */
	private static GdPosNull panel;
	/** The POS home: pos/ of the project, or the working folder of a test run in a POS home. */
	private static final String HOME = new File("pos").isDirectory() ? "pos/" : "";
	/** Output folder of the stand-in devices. */
	static File devices;

	/** A Gui on a GdPosNull panel; off the event thread its messages go to the status line. */
	static GdPosNull gui() throws Exception
	{
		// Only the first call does the setup below; later calls just return the stored panel.
		if (panel == null)
		{
			/* the event table of the POS home, read before Struc builds its cursor on it */
			com.norsarel.asr.xml.event.Events ev = (com.norsarel.asr.xml.event.Events) com.norsarel.asr.xml.XmlParser
					.unmarshall(com.norsarel.asr.xml.event.Events.class, new File(HOME + "event.xml"), true);
			// EventMgr is built through its non-public one-Record constructor and stands as the
			// only entry of the static events array; get(0) throws if event.xml holds no record.
			java.lang.reflect.Constructor<EventMgr> c = EventMgr.class.getDeclaredConstructor(com.norsarel.asr.xml.event.Record.class);
			c.setAccessible(true);
			Field events = EventMgr.class.getDeclaredField("events");
			events.setAccessible(true);
			events.set(null, new EventMgr[] { c.newInstance(ev.getRecord().get(0)) });
			// Unsafe.allocateInstance creates Gui and GdPosNull without running their
			// constructors, so every field keeps its default value except the ones set here by
			// hand.
			Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			f.setAccessible(true);
			Object unsafe = f.get(null);
			Gui gui = (Gui) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Gui.class);
			/* no AWT button in a headless run: only the text map of the panel is set up */
			gui.panel = (GdPosNull) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, GdPosNull.class);
			// labelMap is left null by allocateInstance; an empty map lets status texts be stored
			// and read back by status().
			Field labels = GdPosNull.class.getDeclaredField("labelMap");
			labels.setAccessible(true);
			labels.set(gui.panel, new java.util.HashMap<String, String>());
			// Actions show their messages through this static Gui.
			Action.gui = gui;
			panel = (GdPosNull) gui.panel;
			Engine.getInstance("test");
			/* settings of the POS home; the stand-in devices write to a temporary folder */
			java.util.Properties env = new java.util.Properties();
			// Keys of GdPos.env are copied only when not already set, so a -D value on the command
			// line wins; FISCAL_IMPLEMENTATION and DEVIO_CLASSNAME are read from here with
			// defaults.
			env.load(new java.io.FileInputStream(HOME + "GdPos.env"));
			for (String key : env.stringPropertyNames())
				if (System.getProperty(key) == null)
					System.setProperty(key, env.getProperty(key));
			// Each value="devices" in jpos.xml is rewritten to the new temporary folder and the
			// copy is named as the JavaPOS populator file before the fiscal and device layers
			// below are created.
			devices = java.nio.file.Files.createTempDirectory("devices").toFile();
			File jpos = new File(devices, "jpos.xml");
			String xml = new String(java.nio.file.Files.readAllBytes(new File(HOME + "jpos.xml").toPath()), "UTF-8");
			java.nio.file.Files.write(jpos.toPath(), xml.replace("value=\"devices\"", "value=\"" + devices + "\"").getBytes("UTF-8"));
			System.setProperty("jpos.config.populatorFile", jpos.getPath());
			FiscalMgr.create(System.getProperty("FISCAL_IMPLEMENTATION", "com.norsarel.asr.Fiscal"));
			DevIo.init(System.getProperty("DEVIO_CLASSNAME", "com.norsarel.asr.DevIoBase"));
			DevIo.start();
		}
		return panel;
	}

	/** Last text shown on the status line. */
	@SuppressWarnings("unchecked")
	static String status() throws Exception
	{
		// Calling gui() first runs the setup if needed; the result is null while nothing has been
		// written under "dspStatus.0".
		Field f = GdPosNull.class.getDeclaredField("labelMap");
		f.setAccessible(true);
		return ((Map<String, String>) f.get(gui())).get("dspStatus.0");
	}

	/** Parses a P_REGCONF.XML made of the given blocks. */
	static void configure(String blocks) throws Exception
	{
		// The file lives until the JVM exits; the blocks are wrapped in a single Configuration
		// root.
		File file = File.createTempFile("regconf", ".xml");
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Configuration>" + blocks + "</Configuration>");
		w.close();
		// A false return fails the test here instead of in a later, less clear assertion.
		if (!POSConfigurations.getInstance().initialize(file.getPath()))
			throw new IllegalStateException("configuration not read");
	}

	/**
	 * Fixed customer answer with id 77 and address parts MAIPU, 10, 2, CENTRO, which
	 * getCustomerCla joins as "MAIPU 10 2 CENTRO"; only name, VAT id and IIBB category vary.
	 */
	private static String customerXml(String name, String iva, String iibbCategory)
	{
		return "<c><errorCode>0</errorCode><id>77</id><idInvoiceCustomer>5</idInvoiceCustomer><name>" + name + "</name>"
				+ "<phone>1</phone><streetName>MAIPU</streetName><streetNumber>10</streetNumber><departmentNumber>2</departmentNumber>"
				+ "<district>CENTRO</district><city>CABA</city><state>BA</state><ivaId>" + iva + "</ivaId><munTaxNumber>0</munTaxNumber>"
				+ "<nationalExemptionRatio>0</nationalExemptionRatio><idIIBBCategory>" + iibbCategory + "</idIIBBCategory>"
				+ "<iibbCategoryDescription>LOCAL</iibbCategoryDescription><iibbNumber>901</iibbNumber></c>";
	}

	/**
	 * Delete then insert keeps one row per identification type 80 and number, so rerunning the
	 * test leaves no duplicates; type "80" matches the 80 passed to doCustomer.
	 */
	private static void row(Connection db, String number, String xml, String expiration) throws Exception
	{
		PreparedStatement st = db.prepareStatement("DELETE FROM customers WHERE identificationType = ? AND identificationNumber = ?");
		st.setString(1, "80");
		st.setString(2, number);
		st.executeUpdate();
		st = db.prepareStatement("INSERT INTO customers (identificationType, identificationNumber, xml, expiration) VALUES (?, ?, ?, ?)");
		st.setString(1, "80");
		st.setString(2, number);
		st.setString(3, xml);
		st.setString(4, expiration);
		st.executeUpdate();
	}

	/** CEM out of reach, the customer comes from the local data base of the SqlConnections block. */
	@Test
	public void argCustomerFromLocalDbWhenCemIsOffline() throws Exception
	{
		gui();
		Connection db = DriverManager.getConnection(DB, "root", "");
		// Created only when missing; rows of earlier runs are replaced by row().
		db.createStatement().execute("CREATE TABLE IF NOT EXISTS customers (identificationType VARCHAR(4), "
				+ "identificationNumber VARCHAR(20), xml TEXT, expiration DATETIME)");
		// Four cases: valid until 2099, expired in 2001, IIBB category -1, and a row valid until
		// 2099 whose XML carries an inscription expiration of 2001.
		row(db, "30711111112", customerXml("ACME SA", "1", "1"), "2099-12-31 00:00:00");
		row(db, "30722222223", customerXml("OLD SA", "1", "1"), "2001-01-01 00:00:00");
		row(db, "30733333334", customerXml("NOIIBB SA", "1", "-1"), "2099-12-31 00:00:00");
		row(db, "30744444445", customerXml("LATE SA", "1", "1").replace("</c>",
				"<inscriptionExpirationDate>2001-01-01T00:00:00</inscriptionExpirationDate></c>"), "2099-12-31 00:00:00");
		db.close();
		// Url "nowhere" makes the remote query fail, and TryLocalIfCemFailed sends it to
		// ArgLocalDb; InscripcionIvaVencida gives the status text asserted below.
		configure("<Taxes><AdditionalTransactionTaxesClassName>com.norsarel.asr.PerceptionMgr</AdditionalTransactionTaxesClassName></Taxes>"
				+ "<SqlConnections><Connection ClassName=\"com.norsarel.asr.ArgLocalDb\" Driver=\"org.mariadb.jdbc.Driver\" "
				+ "Url=\"" + DB + "\" User=\"root\" Password=\"\"/></SqlConnections>"
				+ "<Actions><Action Name=\"CustomerArg\" ClassName=\"com.norsarel.asr.ActionCustomerArg\" EventListener=\"true\"/>"
				+ "<CustomerConstructor ClassName=\"com.norsarel.asr.CustomerCla\"/></Actions>"
				+ "<Customer><Arg ClassName=\"com.norsarel.asr.ActionCustomerArg\"/>"
				+ "<Url>nowhere</Url><TryLocalIfCemFailed>true</TryLocalIfCemFailed>"
				+ "<InscripcionIvaVencida>INSCRIPCION IVA VENCIDA</InscripcionIvaVencida></Customer>");
		ActionCustomerArg action = (ActionCustomerArg) Action.get(ActionCustomerArg.class);

		ArgInvoiceCustomerQueryResponse r = action.doCustomer("30711111112", 80);
		assertEquals("ACME SA", r.getName().getValue());
		CustomerCla customer = action.getCustomerCla(r, 80, "30711111112");
		assertEquals("77", customer.getNumber());
		assertEquals("MAIPU 10 2 CENTRO", customer.getAddress());

		// Each refused lookup returns null and leaves its reason on the status line; 30799999999
		// has no row at all.
		assertNull(action.doCustomer("30722222223", 80));
		assertEquals("CLIENTE VENCIDO", status());
		assertNull(action.doCustomer("30799999999", 80));
		assertEquals("CLIENTE INEXISTENTE EN BASE LOCAL", status());
		assertNull(action.doCustomer("30744444445", 80));
		assertEquals("INSCRIPCION IVA VENCIDA", status());
		/* VAT payer without IIBB number is refused */
		try
		{
			// doCustomer still returns the -1 category customer; getCustomerCla is what throws,
			// with code -2 in the message.
			action.getCustomerCla(action.doCustomer("30733333334", 80), 80, "30733333334");
			fail();
		}
		catch (Exception e)
		{
			assertEquals("Requiere numero de IIBB (-2)", e.getMessage());
		}
	}

	/** A customer sent to CEM the way AddToCem sends it is then found by the CEM lookup. */
	@Test
	public void customerAddedToCemIsFoundByLookup() throws Exception
	{
		gui();
		// Needs the Loyalty web service reachable on localhost:8080.
		String url = "http://localhost:8080/cem/Loyalty?wsdl";
		// UrlCem appears twice, once after the C element for the lookup and once after the A
		// element for the add action.
		configure("<Actions><Action Name=\"Customer\" ClassName=\"com.norsarel.asr.ActionCustomer\" EventListener=\"true\"/>"
				+ "<Action Name=\"AddCustomer\" ClassName=\"com.norsarel.asr.ActionAddCustomer\"/>"
				+ "<CustomerConstructor ClassName=\"com.norsarel.asr.CustomerCla\"/></Actions>"
				+ "<Customer><C ClassName=\"com.norsarel.asr.ActionCustomer\"/><UrlCem>" + url + "</UrlCem>"
				+ "<WriteCustomerNameOnIDCWithID>CUNAME</WriteCustomerNameOnIDCWithID><WriteCustomerCityOnIDCWithID>CUCITY</WriteCustomerCityOnIDCWithID>"
				+ "<A ClassName=\"com.norsarel.asr.ActionAddCustomer\"/><UrlCem>" + url + "</UrlCem></Customer>");
		ActionCustomer lookup = (ActionCustomer) Action.get(ActionCustomer.class);
		// The lookup action gets INIT_POS_1 before use, as at POS start.
		lookup.onEvent(RunTime.get(), null, ActionEvent.INIT_POS_1, null);

		// Only trade name and city are sent, in the loyalty xsd namespace; error code 0 means the
		// service stored customer type 96, number "2011".
		ILoyaltyConnection.IInvoiceCustomerQueryResponse data = LoyaltyFactory.createInvoiceCustomerQueryResponse();
		data.setTradeName(new javax.xml.bind.JAXBElement<String>(new javax.xml.namespace.QName("http://loyalty.cem.norsarel.com/xsd", "tradeName"), String.class, "ANA LOPEZ"));
		data.setCity(new javax.xml.bind.JAXBElement<String>(new javax.xml.namespace.QName("http://loyalty.cem.norsarel.com/xsd", "city"), String.class, "ROSARIO"));
		assertEquals(Integer.valueOf(0), new ActionAddCustomer.CustomerConnection(url).addInvoiceCustomer(96, "2011", data).getErrorCode());

		RunTime rt = RunTime.get();
		Event event = new Event(Struc.event);
		// A found customer has tradeName and city copied into the CUNAME and CUCITY data entries
		// and the event's goto set to its next row.
		assertTrue(lookup.customerLookup(event, rt, 1, 96, "2011", false));
		assertEquals("ANA LOPEZ", rt.transaction.getDataEntry("CUNAME"));
		assertEquals("ROSARIO", rt.transaction.getDataEntry("CUCITY"));
		assertEquals(event.getNext(), event.getGoto());
		/* an unknown customer with no fallback goes to the alternate row */
		assertFalse(lookup.customerLookup(event, rt, 1, 96, "2099", false));
		assertEquals(event.getAlter(), event.getGoto());
	}

	/** An imported sale's customer unknown to CEM is named by the cashier; its number is written as the document number. */
	@Test
	public void importedCustomerNamedAfterCemErrorKeepsItsDocumentNumber() throws Exception
	{
		gui();
		// EmptyInput answers entry 41 with 2098 and entry 42 with ANA when the input is empty, so
		// the name and number asked after the failed validation come from here.
		configure("<DataEntries><DataEntry Code=\"41\"><EmptyInput IDDataEntry=\"CLIENT\" Order=\"1\" Result=\"2098\"/></DataEntry>"
				+ "<DataEntry Code=\"42\"><EmptyInput IDDataEntry=\"CUNAME\" Order=\"1\" Result=\"ANA\"/></DataEntry></DataEntries>"
				+ "<Actions><Action Name=\"Customer\" ClassName=\"com.norsarel.asr.ActionCustomer\" EventListener=\"true\"/>"
				+ "<CustomerConstructor ClassName=\"com.norsarel.asr.CustomerCla\"/></Actions>"
				+ "<Customer><C ClassName=\"com.norsarel.asr.ActionCustomer\"/><UrlCem>http://localhost:8080/cem/Loyalty?wsdl</UrlCem>"
				+ "<DataEntryId>41</DataEntryId><DataEntryName>42</DataEntryName><TrxValidateCemFirst type=\"96\">true</TrxValidateCemFirst>"
				+ "<AskForNameIfOfflineOrError>true</AskForNameIfOfflineOrError><WriteCustomerDocNumOnIDCWithID>CUDOCN</WriteCustomerDocNumOnIDCWithID></Customer>");
		ActionCustomer action = (ActionCustomer) Action.get(ActionCustomer.class);
		RunTime rt = RunTime.get();
		action.onEvent(rt, null, ActionEvent.INIT_POS_1, null);
		// For type 96 the remote validation runs first; on its failure AskForNameIfOfflineOrError
		// asks for the name and number, and the number 2098 ends in CUDOCN.
		assertTrue(EventResponse.isOk(action.onEvent(rt, null, ActionEvent.IMPORT_TRX_VALIDATE, new TxRelationship.ImportData("NotaCreditoTotal"))));
		assertEquals("ANA", rt.transaction.getCustomer().getName());
		assertEquals("2098", rt.transaction.getDataEntry("CUDOCN"));
	}

	/** Colombian customer with withholding tax and municipalities. */
	@Test
	public void colCustomerStartsInvoiceWithTaxFlags() throws Exception
	{
		gui();
		// Registers for type 13, number 900777 the tax type "2", rete ICA on and municipality
		// 11001, which the lookup writes to CUTAXT, CURICA and CUDOCN.
		com.norsarel.cem.standin.CemStandIn.get().setColTaxProfile(13, "900777", "2", true, java.util.Arrays.asList("11001"));
		configure("<Actions><Action Name=\"Col\" ClassName=\"com.norsarel.asr.ActionCustomerCol\" EventListener=\"true\"/>"
				+ "<CustomerConstructor ClassName=\"com.norsarel.asr.CustomerCol\"/></Actions>"
				+ "<Customer><C ClassName=\"com.norsarel.asr.ActionCustomerCol\"/><Url>http://localhost:8080/cem/ColInvoice?wsdl</Url>"
				+ "<WriteCustomerTaxTypeOnIDCWithID>CUTAXT</WriteCustomerTaxTypeOnIDCWithID><WriteCustomerComputeReteIcaID>CURICA</WriteCustomerComputeReteIcaID>"
				+ "<WriteCustomerDocNumOnIDCWithID>CUDOCN</WriteCustomerDocNumOnIDCWithID></Customer>");
		ActionCustomerCol action = (ActionCustomerCol) Action.get(ActionCustomerCol.class);
		RunTime rt = RunTime.get();
		assertTrue(action.customerLookup(null, rt, 2, 13, "900777"));
		assertEquals("900777", rt.transaction.getDataEntry("CUDOCN"));
		assertEquals("2", rt.transaction.getDataEntry("CUTAXT"));
		assertEquals("true", rt.transaction.getDataEntry("CURICA"));
	}

	/** An item sold with customer data stands in for the PLU the search creates for its EAN. */
	@Test
	public void customerItemFillsTheCreatedPlu() throws Exception
	{
		gui();
		Item custom = Item.create();
		custom.number = "0000077900001";
		custom.text = "TORTA A PEDIDO";
		custom.price = 15000;
		PluCustomerAdd add = new PluCustomerAdd("00077900001", custom);
		Action.addEventListener(add);
		try
		{
			// For the listener's code the retry fails even with a trailing space; another code
			// passes as ok.
			assertTrue(Action.publishEvent(null, ActionEvent.RETRY_ITEM_SEARCH, "77900001 ").isFailed());
			assertTrue(Action.publishEvent(null, ActionEvent.RETRY_ITEM_SEARCH, "77900002").isOk());
			Item plu = Item.create();
			plu.number = "077900001";
			// The created PLU, numbered 077900001, takes text and price from the customer item.
			Action.publishEvent(null, ActionEvent.SEARCH_ITEM_CUSTOMER_CREATED, plu);
			assertEquals("TORTA A PEDIDO", plu.text);
			assertEquals(15000, plu.price);
		}
		finally
		{
			// Listeners are held statically by Action, so removing this one keeps it out of later
			// tests.
			Action.removeEventListener(add);
		}

		// ManualCustomer sets the customer's name on Struc.cus and its number "C77" as the
		// transaction number.
		new ManualCustomer().input("C77", "ANA", 5, 96, "2011");
		assertEquals("ANA", Struc.cus.getName());
		assertEquals("C77", Struc.tra.number);
	}
}
