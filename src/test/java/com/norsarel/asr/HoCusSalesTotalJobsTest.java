package com.norsarel.asr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.norsarel.asr.DeviceHelper.ENTER;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Hoc-Us request and the sales-total log from Main.
 */
public class HoCusSalesTotalJobsTest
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

	/** Number + H: the request goes to the HCA file and the terminal waits until it is set ready there. */
	@Test
	public void hocusRequestWaitsUntilReady() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos")).start().signOn();
		pos.keys("123456", 'H');
		String hca = pos.waitFor("data/S_HCA.DAT", "123456");
		assertTrue(hca, hca.startsWith("          1234560001001")); // pending, register 001, cashier 001
		// Gives the terminal time. No status may be logged while the record is still pending.
		Thread.sleep(2000);
		assertFalse(pos.read("log/asr.log").matches("(?s).*hocusRequest\\(\\d+\\) - Status.*"));
		try (RandomAccessFile f = new RandomAccessFile(new File(pos.home, "data/S_HCA.DAT"), "rw"))
		{
			// Byte 16 is the status position, the 0 right after the 123456 in the pending record.
			// Writing '1' there sets the request ready.
			f.seek(16);
			f.write('1');
		}
		pos.waitFor("log/asr.log", "HoCus - Id=HCA");
		// The status line is logged just after the pick-up line, so wait briefly before reading.
		Thread.sleep(500);
		assertTrue(pos.read("log/asr.log").matches("(?s).*hocusRequest\\(\\d+\\) - Status: 0.*"));
	}

	/** With the loggers of log4j.properties, a sale's register and department totals are logged. */
	@Test
	public void saleTotalsReachTheSalesTotalLog() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos"), "ERIS_SYSTEM_TEST=YES").start().signOn();
		pos.keys("4711", ENTER, "4712", ENTER, 'T', 'C');
		// The cash line is written after the sales line, so once it is there the whole transaction
		// is in the file.
		String reg = pos.waitFor("log/sales_total_reg.log", "1101 :CASH");
		// Names are padded to a fixed width, which the space counts match.
		assertTrue(reg, reg.matches("(?s).*> TRX=0002\\s+\\S+ \\S+  0101 :SALES {15}:0:2:365\\s.*  1101 :CASH {16}:0:1:365.*"));
		assertTrue(pos.read("log/sales_total_dpt.log").contains(" 0001 :GROCERY             :0:2:365"));
	}
}
