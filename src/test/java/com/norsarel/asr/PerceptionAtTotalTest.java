package com.norsarel.asr;

import static com.norsarel.asr.PosProcess.edit;
import static com.norsarel.asr.PosProcess.text;
import static org.junit.Assert.assertFalse;
import static com.norsarel.asr.DeviceHelper.ENTER;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * From Main in a copy of pos/: an invoice sale (ActionCustomerArg, key F of the copy's event
 * table) to a customer with a VAT perception of 3%, found in the local data base since CEM is
 * off-line, gets its perception at the total (PerceptionMgr with asr.PerceptionCalculator): the
 * fiscal printer prints it into the total and the data collect records it (FISCAL_TAX record);
 * without the fiscal printer it is booked the same way (receipt line, total, registers).
 */
public class PerceptionAtTotalTest
{
	/**
	 * The job's settings; regconf.xml from this folder is spliced into the copy's P_REGCONF.XML.
	 */
	static final String RES = "src/test/resources/com/norsarel/asr/jobs/perceptions/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void invoiceSaleShowsAndRecordsItsPerceptionsAtTotal() throws Exception
	{
		// No extra Taxes element here; the fiscal printer and the DevIo class that drives it come
		// in as GdPos.env settings.
		PosProcess pos = invoiceSaleAtTotal("", "asr.FiscalPrinterName=FiscalPrinter.1", "DEVIO_CLASSNAME=com.norsarel.asr.DevIoFiscal");
		try
		{
			// The fiscal printer shows the amounts in cents without a point: subtotal 125 plus
			// perception 3 gives the total 128 below.
			pos.waitFor("devices/FiscalPrinter.1-rec.txt", "SUBTOTAL                              125\n"
					+ "PERCEPCION IVA                          3\n");
			// C closes the receipt paying cash, so the TOTAL and CASH lines appear only after it.
			pos.keys("C");
			pos.waitFor("devices/FiscalPrinter.1-rec.txt", "TOTAL                                 128\nCASH                                  128");
			/* percent 3.00, amount 0.03, no exception, base 1.04 (1.25 without its VAT) */
			pos.waitFor("data/S_IDC001.DAT", ":j::02:0001:00300+000000003+000000000+000000104");
			/* the fiscal totals of the receipt by VAT rate: 20.0 % is VAT 1 of Struc's table */
			pos.waitFor("data/S_IDC001.DAT", ":j::01:0001:00200+000000125+000000021+000000000");
			// The transaction's F record names customer 431 (the id in the customer XML) and the
			// total 128, which is 125 + 3.
			pos.waitFor("data/S_IDC001.DAT", ":F::00:0001:             431:04+00001+000000128");
			// The receipt can look complete while the log holds a failure, so the log is checked
			// as well.
			assertFalse(pos.read("log/asr.log").contains("NullPointerException"));
		}
		finally
		{
			// Runs even when a wait fails, so no virtual screen or program is left running.
			pos.stop();
		}
	}

	/** Without the fiscal printer the perception is booked as the fiscal path books it. */
	@Test
	public void perceptionWithoutFiscalPrinterIsBooked() throws Exception
	{
		// No fiscal printer setting is given, so the receipt goes to PosPrinter.1 and the base
		// comes from the items.
		PosProcess pos = invoiceSaleAtTotal("<UseFiscalInPerceptions>false</UseFiscalInPerceptions>");
		try
		{
			pos.waitFor("devices/PosPrinter.1-rec.txt", "PERCEPCION IVA                      0.03\nTOTAL                               1.28");
			pos.keys("C");
			// The T record carries the same 128 as the fiscal path's F record.
			pos.waitFor("data/S_IDC001.DAT", ":T::00:0000:                :01+00001+000000128");
			pos.waitFor("data/S_IDC001.DAT", ":F::00:0001:             431:04+00001+000000128");
			// The sales register books 1.28, with the perception included.
			pos.waitFor("data/S_REG001.DAT", "0101:SALES               :0000:0000:0000000100000100000000000128");
		}
		finally
		{
			pos.stop();
		}
	}

	/** Signs on, enters the invoice customer, sells 4711 and totals, closing the perceptions' dialog. */
	private PosProcess invoiceSaleAtTotal(String taxes, String... settings) throws Exception
	{
		// The customer's record with id 431, which the F record must show, and a national VAT
		// perception rate of 3.
		String xml = "<c><errorCode>0</errorCode><id>431</id><idInvoiceCustomer>431</idInvoiceCustomer><name>PERCEPCION SA</name>"
				+ "<phone>1</phone><streetName>MAIPU</streetName><streetNumber>10</streetNumber><departmentNumber>2</departmentNumber>"
				+ "<district>CENTRO</district><city>CABA</city><state>BA</state><ivaId>1</ivaId><munTaxNumber>0</munTaxNumber>"
				+ "<nationalExemptionRatio>0</nationalExemptionRatio><idIIBBCategory>1</idIIBBCategory>"
				+ "<iibbCategoryDescription>LOCAL</iibbCategoryDescription><iibbNumber>901</iibbNumber>"
				+ "<nationalPerceptions><ivaType>1</ivaType><rate>3</rate></nationalPerceptions></c>";
		// Needs a MariaDB test database on localhost. The customer table is created on the first
		// run.
		try (Connection db = DriverManager.getConnection("jdbc:mariadb://localhost:3306/test", "root", ""))
		{
			db.createStatement().execute("CREATE TABLE IF NOT EXISTS customers (identificationType VARCHAR(4), "
					+ "identificationNumber VARCHAR(20), xml TEXT, expiration DATETIME)");
			// Deleting first keeps one row for this customer across reruns.
			PreparedStatement st = db.prepareStatement("DELETE FROM customers WHERE identificationType = ? AND identificationNumber = ?");
			st.setString(1, "80");
			st.setString(2, "30743100001");
			st.executeUpdate();
			st = db.prepareStatement("INSERT INTO customers VALUES (?, ?, ?, ?)");
			st.setString(1, "80");
			st.setString(2, "30743100001");
			st.setString(3, xml);
			st.setString(4, "2099-12-31 00:00:00");
			st.executeUpdate();
		}
		// One slot longer, so the calculator setting is added whatever the caller passes.
		String[] all = Arrays.copyOf(settings, settings.length + 1);
		all[settings.length] = "asr.PerceptionCalculator=com.norsarel.perception.PerceptionCalculator";
		PosProcess pos = new PosProcess(tmp.newFolder("pos"), all);
		// The job's regconf goes in before </Configuration>, and the taxes argument goes in before
		// its own </Taxes>.
		edit(pos.home, "P_REGCONF.XML", "</Configuration>", text(RES + "regconf.xml").replace("</Taxes>", taxes + "</Taxes>") + "</Configuration>");
		String signOff = "      <action name=\"signOff\"";
		// Inserted before signOff with key 46, the hex code of F, which keys("F") below presses.
		edit(pos.home, "event.xml", signOff, "      <action name=\"invoiceCustomer\" key=\"46\" flag=\"0f\" next=\"afterItem\" alt=\"ckrReadyState\""
				+ " action-class=\"com.norsarel.asr.ActionCustomerArg\" action-code=\"0\" action-spec=\"1\"/>\n" + signOff);
		pos.start().signOn();
		pos.keys("F");
		pos.keys("80", ENTER);
		pos.keys("30743100001", ENTER);
		// Waits for CEM to be reported offline, so the customer comes from the table filled above.
		pos.waitFor("log/asr.log", "CEM OFFLINE");
		pos.keys(383);
		// Items are keyed only once action code 4, the sale, is logged.
		pos.waitFor("log/asr.log", "GdRegis - Action code 4");
		pos.keys("4711", ENTER);
		// T totals the sale and opens the perceptions' dialog.
		pos.keys("T");
		pos.keys(ENTER); /* closes the dialog of the perceptions charged */
		return pos;
	}
}
