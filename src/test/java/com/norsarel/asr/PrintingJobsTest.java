/*
 * Drives the fiscal and printing actions in-process and checks what the device simulators wrote
 * under CustomerJobsTest.devices, or what reached the electronic journal. Each test begins by
 * calling CustomerJobsTest.gui(). Most tests then load a configuration snippet through
 * CustomerJobsTest.configure, fetch the action from Action, and fire events or call its action
 * methods directly. The PPL tests also stand in for the PPL server with a local socket, or set
 * static hooks such as TransactionAmounts and PplConfiguration.formatEanToNumber, and reset the
 * static hooks before asserting.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norsarel.asr.ppl.ActionPpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

/** Fiscal and printing jobs: receipt reprint, electronic invoice link. */
public class PrintingJobsTest
{
	/** A duplicate is printed only after a completed sale, not after a cancel. */
	@Test
	public void reprintReceiptOnlyAfterASale() throws Exception
	{
		CustomerJobsTest.gui();
		// The printer name property is set before the fiscal instance is initialized, and it is
		// cleared at the end together with release().
		System.setProperty("asr.FiscalPrinterName", "FiscalPrinter.1");
		Fiscal.getBaseInstance().init();
		CustomerJobsTest.configure("<Actions><Action Name=\"Reprint\" ClassName=\"com.norsarel.asr.ActionReprintReceipt\" EventListener=\"true\"/></Actions>");
		ActionReprintReceipt reprint = (ActionReprintReceipt) Action.get(ActionReprintReceipt.class);
		Struc.tra = Transact.create();
		RunTime rt = RunTime.get();

		// The order is the point of the test: after CANCEL_TRANSACTION the reprint must fail, and
		// after END_TRANSACTION the same call must succeed.
		reprint.onEvent(rt, null, ActionEvent.CANCEL_TRANSACTION, null);
		assertTrue(reprint.action0(null, rt, 0).isFailed());
		reprint.onEvent(rt, null, ActionEvent.END_TRANSACTION, null);
		assertTrue(reprint.action0(null, rt, 0).isOk());
		// The fiscal simulator's receipt file holds the printed duplicate.
		String rec = new String(Files.readAllBytes(new File(CustomerJobsTest.devices, "FiscalPrinter.1-rec.txt").toPath()));
		assertTrue(rec.contains("DUPLICATE"));
		Fiscal.getBaseInstance().release();
		System.clearProperty("asr.FiscalPrinterName");
	}

	/** At start the electronic invoice link sends the terminal's configuration to the PPL server. */
	@Test
	public void paperLessSendsConfigurationAtStart() throws Exception
	{
		CustomerJobsTest.gui();
		// Port 0 lets the operating system pick a free port, which is then written into the
		// PaperLess configuration.
		final ServerSocket server = new ServerSocket(0);
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Only one connection is accepted, so the test expects the link to send its
					// configuration over a single socket.
					Socket s = server.accept();
					InputStream in = s.getInputStream();
					// Bytes are read one at a time until the whole buffer, decoded as UTF-8, ends
					// with the message terminator. The check decodes the full buffer again after
					// every byte.
					while (!received.toString("UTF-8").endsWith("*@@*"))
						received.write(in.read());
					// This fixed reply is wrapped in control characters. It is sent only after the
					// complete message has arrived.
					s.getOutputStream().write("\0020\tOK\003".getBytes("UTF-8"));
					s.getOutputStream().flush();
				}
				catch (Exception e)
				{
					// An error here is only printed, so it shows up later as a mismatched message
					// in the assertion.
					e.printStackTrace();
				}
			}
		});
		t.start();
		CustomerJobsTest.configure("<Actions><Action Name=\"Ppl\" ClassName=\"com.norsarel.asr.ppl.ActionPpl\" EventListener=\"true\"/></Actions>"
				+ "<PaperLess><PaperLess Enabled=\"true\" Host=\"localhost\" Port=\"" + server.getLocalPort() + "\" Timeout=\"3000\" TrainingMode=\"true\"/></PaperLess>");
		ActionPpl action = (ActionPpl) Action.getByConfiguration(ActionPpl.class);
		RunTime rt = RunTime.get();
		action.onEvent(rt, null, ActionEvent.INIT_POS_0, null);
		// The action itself gets INIT_POS_0, and then the Ppl object it holds gets INIT_POS. The
		// configuration is sent during this sequence.
		action.getPpl().onEvent(rt, null, ActionEvent.INIT_POS, null);
		// The wait is bounded, so a link that never sends the terminator cannot hang the test.
		t.join(5000);
		server.close();
		// The expected frame runs from the start marker to the terminator, with tab-separated
		// fields that include the terminal's store and terminal numbers.
		assertEquals("@**@1\t1\t" + rt.terminal.getSto_nbr() + "\t" + rt.terminal.getTerminalNumber() + "\tNCR LAB*@@*", received.toString("UTF-8"));
	}

	/** With FormatEanToNumber the electronic invoice's item line carries the item's UPCNUM code, not its item number. */
	@Test
	public void paperLessItemLineKeepsItsUpcnumWhenEanIsFormattedToNumber() throws Exception
	{
		CustomerJobsTest.gui();
		Struc.tra = Transact.create();
		// This dynamic proxy answers 0L for every method whose return type is long, and null for
		// every other method.
		com.norsarel.asr.ppl.TransactionAmounts.set((com.norsarel.asr.ppl.ITransactionAmounts) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { com.norsarel.asr.ppl.ITransactionAmounts.class }, (p, m, a) -> m.getReturnType() == long.class ? 0L : null));
		// This static flag is set only for the single formatting call and is reset before the
		// assertion.
		com.norsarel.asr.ppl.PplConfiguration.formatEanToNumber = true;
		Item item = Item.create();
		item.setNumber("0000000004711");
		item.addDataEntryValue("UPCNUM", "7790001000015");
		// PplFmtItem is built through its declared no-arg constructor. toMessage is then invoked
		// on whatever add returns.
		Class<?> c = Class.forName("com.norsarel.asr.ppl.PplFmtItem");
		java.lang.reflect.Constructor<?> k = c.getDeclaredConstructor();
		java.lang.reflect.Method add = c.getMethod("add", int.class, Item.class, boolean.class, Reward[].class), message = c.getMethod("toMessage");
		k.setAccessible(true);
		add.setAccessible(true);
		message.setAccessible(true);
		String line = (String) message.invoke(add.invoke(k.newInstance(), 1, item, false, null));
		com.norsarel.asr.ppl.PplConfiguration.formatEanToNumber = false;
		com.norsarel.asr.ppl.TransactionAmounts.set(null);
		// The item number 0000000004711 must not appear in its place.
		assertTrue(line, line.contains("|7790001000015|"));
	}

	/** A receipt+journal print mask reaches the POS printer's receipt and the electronic journal. */
	@Test
	public void printMaskRoutesToPrinterAndJournal() throws Exception
	{
		CustomerJobsTest.gui();
		// Mask 0x12 is expected to reach both the POS printer's receipt file and the journal.
		Engine.getInstance().print(0x12, "ROUTED LINE");
		assertTrue(ElJrn.getJournalLastTransaction().contains("ROUTED LINE"));
		String rec = new String(Files.readAllBytes(new File(CustomerJobsTest.devices, "PosPrinter.1-rec.txt").toPath()));
		assertTrue(rec, rec.contains("ROUTED LINE"));
		/* the journal station alone is not a printer station of this printer */
		Engine.getInstance().print(0x10, "JOURNAL ONLY");
		rec = new String(Files.readAllBytes(new File(CustomerJobsTest.devices, "PosPrinter.1-rec.txt").toPath()));
		// Mask 0x10 must reach the journal only.
		assertTrue(!rec.contains("JOURNAL ONLY") && ElJrn.getJournalLastTransaction().contains("JOURNAL ONLY"));
	}

	/** A validated suspend prints the self-scanning coupon with an EAN-13 of date, lane and ticket. */
	@Test
	public void suspendPrintsSelfScanningCoupon() throws Exception
	{
		CustomerJobsTest.gui();
		CustomerJobsTest.configure("<Actions><Action Name=\"SelfScan\" ClassName=\"com.norsarel.asr.ActionSelfScanning\" EventListener=\"true\"/></Actions>"
				+ "<Customer><S ClassName=\"com.norsarel.asr.ActionSelfScanning\"/><CouponPrinterJposName>FiscalPrinter.1</CouponPrinterJposName>"
				+ "<enable>true</enable><TextLine>RETIRE EN CAJA</TextLine></Customer>");
		RunTime rt = RunTime.get();
		((IEventListener) Action.get(ActionSelfScanning.class)).onEvent(rt, null, ActionEvent.VALIDATE_SUSPEND, null);
		String coupon = new String(Files.readAllBytes(new File(CustomerJobsTest.devices, "FiscalPrinter.1-coupon.txt").toPath()));
		assertTrue(coupon, coupon.contains("RETIRE EN CAJA"));
		// The 13-digit code is everything after the 14-character prefix "BARCODE EAN13 ".
		String ean = coupon.substring(coupon.indexOf("BARCODE EAN13 ") + 14).trim();
		assertEquals(13, ean.length());
		// The first five digits are "1" followed by today's month and day. For example, on 7 March
		// the prefix is 10307.
		assertEquals("1" + new java.text.SimpleDateFormat("MMdd").format(new java.util.Date()), ean.substring(0, 5));
		int sum = 0;
		// Digits at odd positions are weighted 3 and the others 1. A valid EAN-13 makes the
		// weighted sum a multiple of 10.
		for (int i = 0; i < 13; i++)
			sum += (ean.charAt(i) - '0') * (i % 2 == 1 ? 3 : 1);
		assertEquals(0, sum % 10);
	}

	/** The cashier report prints its configured validation voucher on the receipt station. */
	@Test
	public void cashierReportPrintsItsVoucher() throws Exception
	{
		CustomerJobsTest.gui();
		// The Customer section links the report action to validation 7 through ValidationCode, and
		// that validation prints on the receipt station.
		CustomerJobsTest.configure("<Validations><Validation Code=\"7\" Name=\"REPORTE\" PrinterStation=\"Receipt\" PrintingPlace=\"OutsideTicket\">"
				+ "<PrintLine><PrintText>REPORTE CAJERO</PrintText></PrintLine></Validation></Validations>"
				+ "<Actions><Action Name=\"Report\" ClassName=\"com.norsarel.asr.ActionReporteCajero\" EventListener=\"true\"/></Actions>"
				+ "<Customer><R ClassName=\"com.norsarel.asr.ActionReporteCajero\"/><ValidationCode>7</ValidationCode></Customer>");
		Struc.tra = Transact.create();
		RunTime rt = RunTime.get();
		// action1 is the entry point used for the report.
		assertTrue(((ActionReporteCajero) Action.get(ActionReporteCajero.class)).action1(null, rt, 0).isOk());
		String rec = new String(Files.readAllBytes(new File(CustomerJobsTest.devices, "PosPrinter.1-rec.txt").toPath()));
		assertTrue(rec, rec.contains("REPORTE CAJERO"));
	}
}
