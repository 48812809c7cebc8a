package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.norsarel.asr.DeviceHelper.ENTER;
import static com.norsarel.asr.DeviceHelper.F1;
import static com.norsarel.asr.DeviceHelper.F2;
import static com.norsarel.asr.DeviceHelper.F3;
import static com.norsarel.asr.DeviceHelper.F4;
import static com.norsarel.asr.DeviceHelper.F5;
import static com.norsarel.asr.DeviceHelper.F6;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * End to end from Main with the device stand-ins: the copy of pos/
 * gets the blocks of jobs/devices/regconf.xml, the event lines of events.xml (function keys
 * F1..F6 = 368..373), a debit tender 2, a card tender 3, a void-item register total that needs the supervisor and
 * the authorization service of as-config.xml.
 */
public class DeviceFlowJobsTest
{
	/**
	 * This path is relative, so the tests must run from the project root.
	 */
	private static final Path DATA = Paths.get("src/test/resources/com/norsarel/asr/jobs/devices");
	/**
	 * The first 16 characters are the card number keyed by hand in cardKeyedOnTheTenderRowIsPaid.
	 */
	private static final String CARD = "4000001234567899=2912101";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PosProcess pos;

	@After
	public void stop() throws Exception
	{
		// pos stays null when start fails before the process is created.
		if (pos != null)
			pos.stop();
	}

	private PosProcess start(String... settings) throws Exception
	{
		// Each test gets its own copy of the POS home, so edits to its files never leak between
		// tests.
		pos = new PosProcess(tmp.newFolder("pos"), settings);
		File home = pos.home;
		String conf = read(new File(home, "P_REGCONF.XML").toPath());
		// The blocks go just before the closing root tag, so they stay inside Configuration.
		write(new File(home, "P_REGCONF.XML"), conf.replace("</Configuration>", read(DATA.resolve("regconf.xml")) + "</Configuration>"));
		String events = read(new File(home, "event.xml").toPath());
		// Each split part begins where a marker was. A part starting with " -->" came from a
		// record marker and is appended to the event list. A part starting with "NAME -->" came
		// from a state marker and goes into that state's event. Text before the first marker
		// matches neither and is dropped.
		String[] parts = read(DATA.resolve("events.xml")).split("\\s*<!-- (state:|record)");
		for (String part : parts)
			if (part.startsWith(" -->"))
				events = events.replace("</events>", part.substring(4) + "\n</events>");
			else if (part.matches("(?s)\\w+ -->.*"))
			{
				String state = part.substring(0, part.indexOf(' '));
				// This inserts on the line after the state's event tag. If the state is not found,
				// indexOf gives -1 and the lines go after the first line of the file.
				int at = events.indexOf('\n', events.indexOf("<event name=\"" + state + "\"")) + 1;
				// The rest of the marker line is skipped; only the lines below it are inserted.
				events = events.substring(0, at) + part.substring(part.indexOf('\n') + 1) + "\n" + events.substring(at);
			}
		write(new File(home, "event.xml"), events);
		// APPEND keeps the existing tender rows and adds tenders 2 and 3.
		Files.write(new File(home, "P_REGPAR.DAT").toPath(), "TND:2:K:2:0:1:1:0:$:DEBITO\nTND:3:K:2:0:1:1:0:$:CARD\n".getBytes(), StandardOpenOption.APPEND);
		File reg = new File(home, "data/S_REG001.DAT");
		// The replaced text must match row 0208 exactly, or the file is written back unchanged and
		// the void needs no supervisor.
		write(reg, new String(Files.readAllBytes(reg.toPath()), StandardCharsets.ISO_8859_1).replace("0208:ERROR CORRECT       :0000:0000", "0208:VOID ITEM           :0000:1000"));
		Files.copy(DATA.resolve("as-config.xml"), new File(home, "as-config.xml").toPath());
		pos.start();
		// Keys sent before the closed state is reached would be lost.
		pos.waitFor("log/asr.log", "End EventMain closedState");
		return pos;
	}

	private static String read(Path p) throws Exception
	{
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}

	private static void write(File f, String text) throws Exception
	{
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private void device(String name, String line) throws Exception
	{
		pos.device(name, line + "\n");
	}

	/**
	 * On the fiscal printer: a data entry opened right after sign-on waits for
	 * its keys though the sign-on drawer closes meanwhile, its MSR input takes the card; the misc
	 * transaction (ping) prints the voucher in a non-fiscal document, line by line; the vouchers
	 * are reprinted (ActionReprintVouchers a0, ValidationMgr a1) and the cashier report prints.
	 */
	@Test
	public void vouchersPrintAndReprintOnTheFiscalPrinter() throws Exception
	{
		start("asr.FiscalPrinterName=FiscalPrinter.1", "DEVIO_CLASSNAME=com.norsarel.asr.DevIoFiscal");
		pos.keys("1", ENTER, "1234", ENTER, "M");
		// Waiting for the sign-on drawer to close lets the data entry below be opened while the
		// drawer state has just changed.
		pos.waitFor("devices/CashDrawer.1.txt", "closed");
		Thread.sleep(1000);
		pos.keys("42", ENTER);
		device("MSR.1", CARD);
		// The data entry must finish before the next keys, or they would go into it.
		pos.waitFor("log/asr.log", "After Action ckrReadyState.dataEntry");
		pos.keys("O", "7", ENTER);
		device("MSR.1", CARD);
		String voucher = "VOUCHER 42\nCARD " + CARD + "\n";
		// The same voucher string is counted in the receipt at the end of the test.
		pos.waitFor("devices/FiscalPrinter.1-rec.txt", voucher);
		pos.keys(F2);
		pos.keys("1", ENTER);
		pos.keys(F1);
		pos.keys("B");
		String rec = pos.waitFor("devices/FiscalPrinter.1-rec.txt", "REPORTE CAJERO\n");
		// Splitting with -1 keeps trailing empty parts, so length - 1 counts the occurrences. 3 is
		// the first print plus the two reprints (a0, a1).
		assertEquals(rec, 3, rec.split(voucher, -1).length - 1);
	}

	/** A void that needs the supervisor waits until the keylock turns to the supervisor position. */
	@Test
	public void keylockSupervisorPositionAuthorisesAVoid() throws Exception
	{
		start("asr.KeylockBaseName=Keylock.").signOn();
		pos.keys("4711", ENTER, F3);
		assertTrue(!pos.read("devices/PosPrinter.1-rec.txt").contains("VOID ITEM"));
		device("Keylock.1", "3");
		String rec = pos.waitFor("devices/PosPrinter.1-rec.txt", "VOID ITEM");
		// (?s) lets .* cross receipt lines.
		assertTrue(rec, rec.matches("(?s).*VOID ITEM\\s+4711\\s+MILK 1L\\s+-1\\.25.*"));
	}

	/** A cheque put into the MICR stand-in while its data entry (F6) waits fills it; the account field prints with the sale. */
	@Test
	public void chequeReadByTheMicrFillsItsDataEntry() throws Exception
	{
		start().signOn();
		pos.keys(F6);
		// The account printed at the end of the test comes from this MICR line.
		device("MICR.1", "T021000021T1234567890O0101");
		pos.keys("4711", ENTER, "T", "C");
		// Receipt lines are fixed-width columns, so the spaces must match exactly. 1.25 is the
		// price of 4711.
		pos.waitFor("devices/PosPrinter.1-rec.txt", "CASH                                1.25\nCHEQUE ACCOUNT 1234567890\n");
	}

	/**
	 * A card the simulator does not know is refused (ENTER, Delete); the debit card swiped
	 * next for tender 2 is the one sent; it needs a PIN: the pad confirms, takes the PIN, the simulator approves.
	 */
	@Test
	public void cardWithPinIsPaidThroughThePinPad() throws Exception
	{
		start().signOn();
		pos.keys("4711", ENTER, "T", F4);
		device("MSR.1", "3700000000000000=2912101");
		// ENTER clears the refusal and 383 is Delete, before the next card is swiped on F4.
		pos.keys(ENTER, 383, F4);
		device("MSR.1", "6000001234567899=2912101");
		pos.keys("1", ENTER);
		// This gives the pad time to confirm the account and ask for the PIN before the PIN
		// arrives.
		Thread.sleep(2500);
		device("Pinpad.1", "1234");
		String rec = pos.waitFor("devices/PosPrinter.1-rec.txt", "DEBITO");
		assertTrue(rec, rec.matches("(?s).*TOTAL +1\\.25\\s+DEBITO +1\\.25.*"));
		String sent = pos.read("servers/eft/eft-messages.dat");
		// A PIN block is 8 bytes, shown as 16 hex digits.
		assertTrue(sent, sent.matches("(?s).*RequestBankCardApproval: .*CardNumber='6000001234567899'.*EncryptedPIN='[0-9A-F]{16}'.*"));
	}

	/** A card keyed in the data entry of the tender key's row (number, expiry, amount) is identified and paid. */
	@Test
	public void cardKeyedOnTheTenderRowIsPaid() throws Exception
	{
		start().signOn();
		pos.keys("4711", ENTER, "T", "D");
		// The keyed amount 125 is 1.25, the sale total.
		pos.keys(CARD.substring(0, 16), ENTER, "1229", ENTER, "125", ENTER);
		pos.waitFor("devices/PosPrinter.1-rec.txt", "TOTAL                               1.25\nCARD                                1.25\n");
		pos.waitFor("data/S_IDC001.DAT", ":T::00:0000:                :03+00001+000000125");
	}

	/**
	 * The kiosk cash tender begins the deposit; a 5.00 note, which the dispenser cannot pay
	 * back, is refused (ENTER), two 10.00 notes are booked as cash and end the sale; a second deposit
	 * takes a 20.00 note and pays the change.
	 */
	@Test
	public void kioskCashTenderBooksTheNotes() throws Exception
	{
		start().signOn();
		// 16 × 1.25 = 20.00, exactly two 10.00 notes, so no change is due.
		pos.keys("16", "X", "4711", ENTER, "T", F5);
		// 500 is a 5.00 note; ENTER clears its refusal.
		device("BillAcceptor.1", "500");
		pos.keys(ENTER);
		device("BillAcceptor.1", "1000");
		device("BillAcceptor.1", "1000");
		pos.waitFor("devices/PosPrinter.1-rec.txt", "TOTAL                              20.00\nCASH                               10.00\nCASH                               10.00\n0001 001 0002");
		pos.waitFor("data/S_IDC001.DAT", ":F::00:0001:        00001001:00+00016+000002000");
		// 8 × 1.25 = 10.00, so the 20.00 note needs 10.00 in change.
		pos.keys("8", "X", "4711", ENTER, "T", F5);
		device("BillAcceptor.1", "2000");
		pos.waitFor("devices/PosPrinter.1-rec.txt", "TOTAL                              10.00\nCASH                               20.00\nCHANGE                             10.00\n0001 001 0003");
		// The acceptor counts two 10.00 notes and one 20.00 note; the refused 5.00 is not counted.
		pos.waitFor("devices/BillAcceptor.1.counts", ";1000:2,2000:1");
	}
}
