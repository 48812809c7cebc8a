package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Device layer started the way the program starts it (GdPos.env, jpos.xml, DevIo.init/start). */
public class DeviceJobsTest
{
	/** The POS printer stations and the drawer of the settings; the fiscal device layer opens the fiscal printer. */
	@Test
	public void printerDrawerAndFiscalPrinterStart() throws Exception
	{
		// This starts the device layer the way the program does; every test here calls it first.
		CustomerJobsTest.gui();
		assertTrue(DevIo.station(2));
		DevIo.drwPulse(0);
		assertTrue(DevIo.drwOpened());

		System.setProperty("asr.FiscalPrinterName", "FiscalPrinter.1");
		DevIoFiscal fiscal = new DevIoFiscal();
		fiscal.create(DevIo.mfptr, DevIo.scale);
		fiscal.startPrinter();
		assertTrue(Fiscal.getInstance().isAvailable());
		assertTrue(fiscal.station(2));
		fiscal.stopPrinter();
		System.clearProperty("asr.FiscalPrinterName");
	}

	/** The scale weight as the live weight label reads it. */
	@Test
	public void scaleGivesTheWeight() throws Exception
	{
		CustomerJobsTest.gui();
		// The weight file must exist before the scale is read.
		Files.write(new File(CustomerJobsTest.devices, "Scale.1.weight").toPath(), "1250".getBytes());
		DevIo.scale.version = 1;
		WghIo.initialize(DevIo.scale);
		WghIo.sca1.write(1, false);
		assertEquals(1250, WghIo.sca1.wght[0]);
		WghIo.terminate();
	}

	/** The dispenser mixes the change from the cassettes, or suggests the closest amount. */
	@Test
	public void dispenserMixesChangeFromCassettes() throws Exception
	{
		CustomerJobsTest.gui();
		BillDispenser dispenser = new BillDispenser(DevIo.billDispenser);
		assertTrue(dispenser.canGiveBills(13000));
		assertEquals(13000, dispenser.ceilClosestBill(13000));
		// 125.00 cannot be paid from the cassettes, so 120.00 is given as the closest amount.
		assertEquals(12000, dispenser.ceilClosestBill(12500));
	}

	/** Searching all mixes: 40.00 is 10 + 30 or 10 + 10 + 20; the second mix needs the bill the first took. */
	@Test
	public void dispenserFindsEveryMix()
	{
		// The cassettes hold two 10.00 bills, one 20.00 and one 30.00. 20 + 20 is impossible with
		// a single 20.00.
		BillDispenserIo.CashCount[] cassettes = { new BillDispenserIo.CashCount(1000, 2),
				new BillDispenserIo.CashCount(2000, 1), new BillDispenserIo.CashCount(3000, 1) };
		// The result is the number of mixes found: 10 + 30 and 10 + 10 + 20.
		assertEquals(2, new BillMixInfo().getMix(4000, 2, 3, 0, cassettes));
	}

	/** Pole display pulse over a serial port and a parallel port printer line. */
	@Test
	public void serialAndParallelPorts() throws Exception
	{
		File dir = Files.createTempDirectory("comm").toFile();
		File in = new File(dir, "cdp.in");
		// The port reads this single byte as the display's reply, so pulse returns 0.
		Files.write(in.toPath(), new byte[] { 6 });
		// These properties map COM7 to files: writes go to cdp.out and reads come from cdp.in.
		System.setProperty("comm.serial.COM7", new File(dir, "cdp.out").getPath());
		System.setProperty("comm.serial.COM7.in", in.getPath());
		System.setProperty("asr.CDP1Port", "COM7");
		CdpIo cdp = new CdpIo(1);
		assertEquals(0, cdp.pulse("1"));
		cdp.stop();
		assertEquals("\004\002" + "02\033" + "1\003", new String(Files.readAllBytes(new File(dir, "cdp.out").toPath())));

		// LPT1 output goes to the file named here.
		System.setProperty("comm.parallel.LPT1", new File(dir, "lpt").getPath());
		ParallelPortIO lpt = new ParallelPortIO();
		lpt.connect("LPT1");
		lpt.println("TICKET");
		lpt.close();
		// trim drops the line ending that println adds.
		assertEquals("TICKET", new String(Files.readAllBytes(new File(dir, "lpt").toPath())).trim());
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception
	{
		// This waits at most 50 × 100 ms = 5 s and does not fail on timeout. The caller's
		// assertion reports the failure.
		for (int i = 0; i < 50 && !done.call(); i++)
			Thread.sleep(100);
	}

	/** A PIN keyed on the pad is announced as PINPAD_STATUS and read back as a PIN block. */
	@Test
	public void pinPadEntryIsAnnounced() throws Exception
	{
		CustomerJobsTest.gui();
		final List<String> status = new ArrayList<String>();
		DevIo.pinpad.addEventListener(new IEventListener()
		{
			public EventResponse onEvent(RunTime rt, Object source, ActionEvent event, Object value)
			{
				if (event == ActionEvent.PINPAD_STATUS)
					status.add((String) value);
				return EventResponse.ok();
			}
		});
		assertTrue(DevIo.pinpad.isAvailable());
		PayCards card = new PayCards();
		card.credit = "4000001234567899";
		// The account must be confirmed and getPIN called before the PIN is keyed, or the keyed
		// PIN is not taken.
		DevIo.pinpad.confirmAccount(card);
		DevIo.pinpad.getPIN();
		Files.write(new File(CustomerJobsTest.devices, "Pinpad.1.in").toPath(), "1234\n".getBytes());
		waitFor(() -> !status.isEmpty());
		assertEquals("" + jpos.PINPadConst.PPAD_SUCCESS, status.get(0));
		/* clear ISO 9564 format-0 block without a working key: PIN field xor account field */
		assertEquals("041234FEDCBA9876", DevIo.pinpad.getEncryptedPIN());
		DevIo.pinpad.endTransaction(0);
	}

	/** A note inserted during a deposit adds to the deposit amount. */
	@Test
	public void billAcceptorCountsTheDeposit() throws Exception
	{
		CustomerJobsTest.gui();
		DevIo.billAcceptor.beginDeposit();
		Files.write(new File(CustomerJobsTest.devices, "BillAcceptor.1.in").toPath(), "1000\n".getBytes());
		// A 10.00 note counts as 1000.
		waitFor(() -> DevIo.billAcceptor.getDepositAmount() == 1000);
		assertEquals(1000, DevIo.billAcceptor.getDepositAmount());
		DevIo.billAcceptor.acceptBill();
		DevIo.billAcceptor.endDeposit();
		assertTrue(DevIo.billAcceptor.getDepositCounts(), DevIo.billAcceptor.readCashCounts()[0].quantity >= 1);
	}
}
