package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.norsarel.asr.DeviceHelper.ENTER;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The POS main program end to end: Main runs in a copy of pos/ (its own process, on a
 * virtual screen), the keys come through the POS keyboard stand-in (devices/POSKeyboard.1.in, one
 * JavaPOS key code a line: characters as such, 0x100 + virtual key for ENTER and CLEAR).
 */
public class StartJobTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PosProcess pos;

	@Test
	public void signOnSaleCashAndChange() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos")).start();
		try
		{
			// No key is fed before Main has reached its closed state.
			pos.waitFor("log/asr.log", "End EventMain closedState");
			pos.keys("1", ENTER, "9999", ENTER); // checker 1, wrong password
			pos.waitFor("log/asr.log", "signOn(1) - Status: 8");
			pos.keys(383, "1", ENTER, "1234", ENTER); // clear the message, checker 1 with its password
			pos.waitFor("devices/CashDrawer.1.txt", "closed"); // opened at sign-on; closing it clears
			// Closing the drawer clears the screen. The pause lets that finish, so the next key is
			// not lost.
			Thread.sleep(1000);
			pos.keys("5555", ENTER); // not in the PLU file
			pos.waitFor("log/asr.log", "pluEntry(3) - Status: 27");
			pos.keys(383, "4711", ENTER, "4712", ENTER, "4711", ENTER, 'T', "5.00", 'C');
			String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "CHANGE");
			assertTrue(receipt, receipt.matches("(?s).*TOTAL +4\\.90\\s+CASH +5\\.00\\s+CHANGE +0\\.10.*"));
			String idc = new String(Files.readAllBytes(new File(pos.home, "data/S_IDC001.DAT").toPath()), StandardCharsets.ISO_8859_1);
			// The split keeps trailing empties (-1), so the number of pieces minus one is the
			// number of 4711 item records: 2 here.
			assertEquals(2, idc.split(":S::00:0001: +4711\\+", -1).length - 1);
			assertTrue(idc, idc.contains(":S::00:0001:            4712+"));
			// The final record holds 3 items and 000000490 for the 4.90 total.
			assertTrue(idc, idc.matches("(?s).*:F::00:0001: +00001001:00\\+00003\\+000000490.*"));
		}
		finally
		{
			pos.stop();
		}
	}

	/** The weighed PLU 4713 (4.50/kg) takes its weight from the scale Scale.1 (1.500 kg). */
	@Test
	public void weighedItemTakesTheScaleWeight() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos")).start();
		try
		{
			pos.waitFor("log/asr.log", "End EventMain closedState");
			pos.keys("1", ENTER, "1234", ENTER);
			pos.waitFor("devices/CashDrawer.1.txt", "closed");
			Thread.sleep(1000);
			// The weight is written before the PLU is keyed, in grams: 1500 is read as 1.500 kg.
			// That gives 1.500 × 4.50 = 6.75, and change from 10.00 of 3.25.
			Files.write(new File(pos.home, "devices/Scale.1.weight").toPath(), "1500".getBytes(StandardCharsets.UTF_8));
			pos.keys("4713", ENTER);
			pos.waitFor("devices/PosPrinter.1-rec.txt", "APPLES PER KG");
			pos.keys('T', "10.00", 'C');
			String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "CHANGE");
			assertTrue(receipt, receipt.matches("(?s).*1\\.500 x +4\\.50/kg\\s+4713\\s+APPLES PER KG +6\\.75.*TOTAL +6\\.75.*CHANGE +3\\.25.*"));
			String idc = new String(Files.readAllBytes(new File(pos.home, "data/S_IDC001.DAT").toPath()), StandardCharsets.ISO_8859_1);
			assertTrue(idc, idc.contains(":S::00:0001:            4713+0001.500+000000675"));
		}
		finally
		{
			pos.stop();
		}
	}
}
