package com.norsarel.asr;

import static com.norsarel.asr.PosProcess.edit;
import static com.norsarel.asr.PosProcess.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.norsarel.asr.DeviceHelper.ENTER;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import com.norsarel.asr.layaway.core.IOperation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * From Main against the program's own layaway simulators, which answer from the shipped
 * files of pos/servers/layaway (77 ACTIVE, 78 CANCELED, 79 PAID), with the settings of
 * src/test/resources/com/norsarel/asr/jobs/layaway/ (README, Settings of more jobs) and the fiscal
 * printer stand-in: Q query, Y create, J payment, V cancel.
 */
public class LayawaySimulatorJobsTest
{
	static final String RES = "src/test/resources/com/norsarel/asr/jobs/layaway/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PosProcess lane(String client) throws Exception
	{
		return lane(client, text(RES + "regconf.xml"));
	}

	/** The lane with the given blocks of P_REGCONF.XML. */
	private PosProcess lane(String client, String regconf) throws Exception
	{
		PosProcess pos = new PosProcess(tmp.getRoot(), "asr.FiscalPrinterName=FiscalPrinter.1", "DEVIO_CLASSNAME=com.norsarel.asr.DevIoFiscal");
		edit(pos.home, "P_REGCONF.XML", "</Configuration>", regconf.replace("client.Simulator", "client." + client) + "</Configuration>");
		edit(pos.home, "event.xml", "      <action name=\"signOff\"", text(RES + "events.xml") + "      <action name=\"signOff\"");
		Files.copy(Paths.get(RES + "P_REGAS.XML"), pos.home.toPath().resolve("P_REGAS.XML"));
		return pos.start().signOn();
	}

	/** Simulator: layaway 77 queried with its payments, a layaway created, 77 paid 4.00 and cancelled (4.00 paid back). */
	@Test
	public void simulatorQueriesCreatesPaysAndCancels() throws Exception
	{
		PosProcess pos = lane("Simulator");
		try
		{
			pos.keys('Q');
			pos.keys("77", ENTER);
			pos.keys(ENTER); // layaway and payments shown
			pos.waitFor("data/S_IDC001.DAT", ":0002:::::U::01:0001:TOTAMT:                        1200");
			pos.waitFor("data/S_IDC001.DAT", ":0002:::::F::00:0001:               8:33+00000+000000000");
			pos.keys('Y');
			pos.keys("4711", ENTER, "4712", ENTER, 'T');
			pos.keys("3", ENTER); // payments
			pos.keys("100", ENTER); // down payment
			pos.keys(ENTER); // plan shown
			pos.keys('C');
			pos.waitFor("data/S_IDC001.DAT", ":0003:::::F::00:0001:               4:33+00002+000000100");
			pos.keys('J');
			pos.keys("77", ENTER);
			pos.keys("1");
			pos.keys(ENTER); // free amount
			pos.keys("400", ENTER);
			pos.waitFor("log/asr.log", "Set operation: PAYMENT");
			pos.keys('C');
			pos.waitFor("data/S_IDC001.DAT", ":0004:::::F::00:0001:               5:33+00000+000000400");
			pos.waitFor("log/services.log", "\tamount=400"); // the payment sent as the amount paid
			pos.keys('V');
			pos.keys("77", ENTER);
			pos.keys(ENTER); // cancel fee confirmed
			pos.keys('C');
			pos.waitFor("data/S_IDC001.DAT", ":0005:::::F::00:0001:               7:33+00000-000000400");
			String asked = pos.waitFor("log/services.log", "voidLayaway:");
			assertTrue(asked, asked.contains("createLayaway:") && asked.contains("payment:"));
			String log = pos.read("log/asr.log");
			assertTrue(log.contains("Found match: payments-active.ini") && !log.contains("Exception"));
		}
		finally
		{
			pos.stop();
		}
	}

	/**
	 * Simulator: the query's data entry after the layaway (DataEntryAfter of its Operation) is
	 * still asked when a later element (OperationMenu) changes the operation's settings.
	 */
	@Test
	public void dataEntryAfterOutlivesLaterOperationSettings() throws Exception
	{
		PosProcess pos = lane("Simulator", text(RES + "regconf.xml")
				.replace("<Operation Name=\"QUERY_PAYMENTS\" MiscSubCode=\"8\"/>", "<Operation Name=\"QUERY_PAYMENTS\" MiscSubCode=\"8\" DataEntryAfter=\"12\"/>"
						+ "<OperationMenu Operation=\"QUERY_PAYMENTS\">0</OperationMenu>")
				.replace("<DataEntry Code=\"11\">", "<DataEntry Code=\"12\"><KeyInput IDDataEntry=\"REFNBR\" Order=\"1\" Message=\"REFERENCE\""
						+ " MinimumDigits=\"1\" MaximumDigits=\"8\"/></DataEntry><DataEntry Code=\"11\">"));
		try
		{
			pos.keys('Q');
			pos.keys("77", ENTER);
			pos.keys("5", ENTER); // reference asked after the layaway
			pos.keys(ENTER); // layaway and payments shown
			pos.waitFor("data/S_IDC001.DAT", ":0002:::::U::01:0001:REFNBR:                           5");
		}
		finally
		{
			pos.stop();
		}
	}

	/** A validation code added to an operation's settings leaves the entry it was made from as it was. */
	@Test
	public void addedValidationLeavesTheOriginalEntryAlone()
	{
		IOperation.Configuration original = new IOperation.Configuration(0, "4", null, null, "5", 0, 0, null);
		original.createValidation(6);
		assertEquals(Arrays.asList(5), original.validations);
	}

	/** Q 78, whose payments are answered as a lost connection: 78 is shown without payments and nothing throws. */
	private static void queryWithPaymentsLost(PosProcess pos) throws Exception
	{
		pos.keys('Q');
		pos.keys("78", ENTER);
		pos.keys(ENTER); // layaway shown
		pos.waitFor("data/S_IDC001.DAT", ":0002:::::F::00:0001:               8:33+00000+000000000");
		assertTrue(!pos.read("log/asr.log").contains("Exception"));
	}

	/** Simulator: the payments of layaway 78 answered as a lost connection: 78 is shown without payments. */
	@Test
	public void simulatorLostConnectionIsNoAnswer() throws Exception
	{
		PosProcess pos = lane("Simulator");
		try
		{
			edit(pos.home, "servers/layaway/dispatcher.ini", "file.h78=payments-canceled.ini", "file.h78=lost.ini");
			Files.write(pos.home.toPath().resolve("servers/layaway/lost.ini"), "response.no-connection=true\n".getBytes());
			queryWithPaymentsLost(pos);
		}
		finally
		{
			pos.stop();
		}
	}

	/** SimulatorJSon: the cancelled layaway 78 queried with its payments. */
	@Test
	public void simulatorJSonQueries() throws Exception
	{
		PosProcess pos = lane("SimulatorJSon");
		try
		{
			pos.keys('Q');
			pos.keys("78", ENTER);
			pos.keys(ENTER); // layaway and payments shown
			pos.waitFor("data/S_IDC001.DAT", ":0002:::::U::01:0001: LAYID:                          78");
			pos.waitFor("data/S_IDC001.DAT", ":0002:::::F::00:0001:               8:33+00000+000000000");
			assertTrue(pos.read("log/asr.log").contains("Found match: payments 78"));
		}
		finally
		{
			pos.stop();
		}
	}

	/** SimulatorJSon: the payments of layaway 78 answered as a lost connection: 78 is shown without payments. */
	@Test
	public void simulatorJSonLostConnectionIsNoAnswer() throws Exception
	{
		PosProcess pos = lane("SimulatorJSon");
		try
		{
			edit(pos.home, "servers/layaway/dispatcher.json", "\"payments-canceled.ini\"", "\"no-connection\"");
			Files.createFile(pos.home.toPath().resolve("servers/layaway/no-connection"));
			queryWithPaymentsLost(pos);
		}
		finally
		{
			pos.stop();
		}
	}
}
