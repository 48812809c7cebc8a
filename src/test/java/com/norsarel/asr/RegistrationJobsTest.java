package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sign-on/off, supervisor authorization, item entry, item modifiers and register core
 * through the Gd* actions on the rig of ItemRulesTest, with terminal files of
 * src/test/resources/com/norsarel/asr/jobs/reg in data/ and an operator answering the dialogs.
 */
public class RegistrationJobsTest
{
	/**
	 * The operator's answers to the dialogs, in order: the entry, then ENTER ("" = ENTER alone,
	 * none left = CLEAR).
	 */
	static final Deque<String> ANSWERS = new ArrayDeque<String>();
	/** Dialogs shown (name given to show). */
	static final List<String> DIALOGS = new ArrayList<String>();
	private static final List<File> BEFORE = new ArrayList<File>(), EMPTIED = new ArrayList<File>();

	static List<File> files()
	{
		List<File> l = new ArrayList<File>();
		for (String dir : new String[] { ".", "data", "inq" })
			for (File f : new File(dir).listFiles() == null ? new File[0] : new File(dir).listFiles())
				if (f.isFile())
					l.add(f);
		return l;
	}

	static Object unsafe(Class<?> c) throws Exception
	{
		java.lang.reflect.Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return ((sun.misc.Unsafe) f.get(null)).allocateInstance(c);
	}

	@BeforeClass
	public static void setUp() throws Exception
	{
		/* the terminal writes its files in the working directory: what it adds goes at the end */
		BEFORE.addAll(files());
		/* item crash recovery on (read once by GdSales) */
		System.setProperty("ITEM_RECOVERY_ENABLE", "01");
		ItemRulesTest.configure("reg/regconf.xml");
		for (String name : new String[] { "data/S_CTL001.DAT", "data/S_REG001.DAT", "data/S_DPT001.DAT",
				"inq/S_HSHPLU.DAT", "S_PLUPROPAS.DAT" })
		{
			File f = new File(name);
			if (f.length() > 0)
				continue;
			if (f.exists())
				EMPTIED.add(f);
			f.getAbsoluteFile().getParentFile().mkdirs();
			Files.copy(new File(ItemRulesTest.RES + "reg/" + f.getName()).toPath(), f.toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		/* the modal dialogs answered by the operator */
		ModalFactory factory = (ModalFactory) unsafe(Dialogs.class);
		java.lang.reflect.Field mf = Gui.class.getDeclaredField("modalFactory");
		mf.setAccessible(true);
		mf.set(Action.gui, factory);
		Param.load(new File(ItemRulesTest.RES + "reg/P_REGPAR.DAT"));
		Struc.initBasic();
		FiscalMgr.create("com.norsarel.asr.Fiscal");
		/* the perceptions of the fiscal layer, as the Engine's ClaConfiguration sets them */
		AdditionalTransactionTaxes.create(PerceptionMgr.class.getName());
		for (Action a : new Action[] { new GdSigns(), new GdRegis(), new GdCusto(), new GdTrans(), new GdSales(),
				new GdPrice(), new GdMoney(), new GdTndrs(), new GdCashc(), new GdSuper(), new GdMaint() })
			Action.actionMap.put(a.getClass().getName(), a);
	}

	/** The dialogs of the window, all answered by the operator. */
	public static class Dialogs extends ModalFactory
	{
		@Override
		public IModal create(String c, Object[] arguments, GuiModalId id)
		{
			try
			{
				Modal m = (Modal) unsafe(Answer.class);
				m.input = Action.input;
				return m;
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/** A dialog that takes the next answer as the operator's entry. */
	public static class Answer extends ModalSelection
	{
		Answer() { super(null); }

		@Override
		public void show(String sin)
		{
			DIALOGS.add(sin);
			String a = ANSWERS.poll();
			input.reset(a == null ? "" : a);
			input.setKey(a == null ? 11 : 13);
			/* a message closes with 1 for CLEAR, 2 for ENTER */
			code = !sin.equals("CLR") ? 0 : a == null ? 1 : 2;
		}

		public void setAttribute(String key, Object val) { }
		public void add(int rows, String key, String val) { }
		public int getSelectedIndex() { return 0; }
		public void makeVisible(int i) { }
		public void setSize(int newSize) { }
		public int getRows() { return 0; }
		public java.awt.Component getList() { return null; }
		public void deselect(int index) { }
		public void select(int index) { }
		public void delete(int index) { }
		public int getItemCount() { return 0; }
		public String getItem(int i) { return null; }
		public void update(int ind, int row, String col, String val) { }
	}

	@AfterClass
	public static void tearDown()
	{
		for (File f : files())
			if (!BEFORE.contains(f))
				f.delete();
			else if (EMPTIED.contains(f))
				f.delete();
		for (File f : EMPTIED)
			try
			{
				f.createNewFile();
			}
			catch (java.io.IOException e)
			{
			}
		new File("inq").delete();
	}

	@Before
	public void fresh()
	{
		ANSWERS.clear();
		DIALOGS.clear();
	}

	/**
	 * Entry typed before the key, then the action of the event table row, on the dispatch thread
	 * as the engine runs it.
	 */
	static ErrorCode key(Action a, int code, int spec, String entry, int key)
	{
		return key(entry, key, () -> a.exec(spec, code));
	}

	static ErrorCode key(String entry, int key, java.util.function.Supplier<ErrorCode> action)
	{
		Action.input.reset(entry);
		Action.input.setKey(key);
		ErrorCode[] sts = new ErrorCode[1];
		try
		{
			java.awt.EventQueue.invokeAndWait(() -> sts[0] = action.get());
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return sts[0];
	}

	static int signOn(String ckr, String... passwords)
	{
		for (String p : passwords)
			ANSWERS.add(p);
		return key(signs(), 3, 1, ckr, 13).getCode();
	}

	/** Wrong password refused, right one signs on; sign-off closes the checker. */
	@Test
	public void signOnAndOff()
	{
		assertEquals(8, signOn("1", "9999"));
		assertEquals(0, signOn("1", "1234"));
		assertEquals(1, Struc.ctl.ckr_nbr);
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
		assertEquals(0, Struc.ctl.ckr_nbr);
	}

	/** Lines of the electronic journal. */
	static String journal()
	{
		try
		{
			return new String(Files.readAllBytes(new File("data/S_JRN001.DAT").toPath()));
		}
		catch (java.io.IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	static Action signs()
	{
		return Action.get(GdSigns.class);
	}

	/** Pause: the checker leaves, only its own password brings it back. */
	@Test
	public void pauseAndResume()
	{
		assertEquals(0, signOn("1", "1234"));
		assertEquals(0, key(signs(), 5, 5, "", 0x50).getCode());
		assertEquals(0, Struc.ctl.ckr_nbr);
		ANSWERS.add("1111");
		assertEquals(8, key(signs(), 5, 0, "1", 13).getCode());
		ANSWERS.add("1234");
		assertEquals(0, key(signs(), 5, 0, "1", 13).getCode());
		assertEquals(1, Struc.ctl.ckr_nbr);
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
	}

	/** Password change: old one, the new one twice; afterwards only the new one signs on. */
	@Test
	public void passwordChange()
	{
		assertEquals(0, signOn("1", "1234"));
		ANSWERS.addAll(java.util.Arrays.asList("1234", "4321", "4321"));
		assertEquals(0, key(signs(), 6, 76, "", 13).getCode());
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
		assertEquals(8, signOn("1", "1234"));
		assertEquals(0, signOn("1", "4321"));
		/* and back */
		ANSWERS.addAll(java.util.Arrays.asList("4321", "1234", "1234"));
		assertEquals(0, key(signs(), 6, 76, "", 13).getCode());
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
	}

	/** End of day by the supervisor: the checker's closing, the Z reports, the terminal closed. */
	@Test
	public void endOfDay()
	{
		assertEquals(0, signOn("1", "1234"));
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
		Action.input.keyLock(2);
		try
		{
			assertEquals(0, signOn("801", "5678"));
			assertEquals(801, Struc.ctl.ckr_nbr);
			/* the day closed with the supervisor's status 99; the program ends with code 4 (action2) */
			assertEquals(4, key(signs(), 9, 0, "", 13).getCode());
			assertTrue(Struc.lCTL.find(801) > 0);
			assertEquals(99, Struc.lCTL.sts);
		}
		finally
		{
			Action.input.keyLock(1);
		}
	}

	/** A click on the keylock of the window turns it one position up. */
	@Test
	public void clickTurnsTheKeylock()
	{
		Action.input.keyLock(1);
		try
		{
			Engine.getInstance().addEventQueue(new java.awt.event.MouseEvent(new javax.swing.JLabel(), java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false));
			assertEquals(2, Action.input.posLock);
		}
		finally
		{
			Action.input.keyLock(1);
		}
	}

	/** The supervisor's number and password authorize; a wrong one, a checker or the key do not. */
	@Test
	public void supervisorAuthorization()
	{
		assertEquals(0, signOn("1", "1234"));
		ConIo.optAuth = 2;
		try
		{
			Action.input.keyLock(1);
			assertEquals(ErrorCode.keylockPosition().getCode(), Signs.supervisorAuthorization("VoidItem").getCode());
			Action.input.keyLock(2);
			ANSWERS.addAll(java.util.Arrays.asList("801", "9999"));
			assertEquals(8, Signs.supervisorAuthorization("VoidItem").getCode());
			ANSWERS.add("1");
			assertEquals(ErrorCode.outOfRange().getCode(), Signs.supervisorAuthorization("VoidItem").getCode());
			ANSWERS.addAll(java.util.Arrays.asList("801", "5678"));
			assertEquals(0, Signs.supervisorAuthorization("VoidItem").getCode());
			assertEquals(801, Struc.ctl.sup_nbr);
			/* authorized until the key drops it */
			assertTrue(Signs.supervisorAuthorization("VoidItem").isOk());
			assertEquals(0, GdSigns.key_autho("VoidItem").getCode());
			assertEquals(0, Struc.ctl.sup_nbr);
		}
		finally
		{
			Action.input.setLck(0);
			Action.input.keyLock(1);
			ConIo.optAuth = 0;
		}
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
	}

	static ErrorCode plu(String number)
	{
		return key(Action.get(GdPrice.class), 2, 0, number, 13);
	}

	/** Register total ic/sc of the terminal (items, amount). */
	static long[] reg(int ic, int sc)
	{
		Struc.lREG.read(Struc.reg.find(ic, sc), -1);
		return new long[] { Struc.lREG.block[0].items, Struc.lREG.block[0].total };
	}

	static Action sales()
	{
		return Action.get(GdSales.class);
	}

	/**
	 * Unknown PLU refused, quantity, error correct, void with the supervisor (a void
	 * that would make the sale negative refused), total, tender void and cash with change into
	 * the register totals (error correct 0208 and void 0204: subcodes of the flag bits 1 and 16).
	 */
	@Test
	public void saleWithModifiersAndCash()
	{
		long[] cash = reg(11, 1), corrected = reg(2, 8), voided = reg(2, 4);
		assertEquals(0, signOn("1", "1234"));
		assertEquals(27, plu("5555").getCode());
		assertEquals(0, key(sales(), 9, 0, "3", 0x58).getCode());
		assertEquals(0, plu("4712").getCode());
		assertEquals(720, Struc.tra.amt);
		assertEquals(0, key(sales(), 7, 0, "", 0x45).getCode());
		assertEquals(0, Struc.tra.amt);
		assertEquals(0, plu("4711").getCode());
		assertEquals(0, plu("4711").getCode());
		/* void needs the supervisor (flag of 0204): refused with a wrong password */
		ConIo.optAuth = 2;
		try
		{
			Action.input.keyLock(2);
			ANSWERS.addAll(java.util.Arrays.asList("801", "9999"));
			assertEquals(8, key(sales(), 1, 2, "", 0x56).getCode());
			ANSWERS.addAll(java.util.Arrays.asList("801", "5678"));
			assertEquals(0, key(sales(), 1, 2, "", 0x56).getCode());
			ANSWERS.add("");
			assertEquals(0, plu("4711").getCode());
			assertEquals(125, Struc.tra.amt);
			assertEquals(0, key(sales(), 1, 2, "", 0x56).getCode());
			ANSWERS.add("");
			assertEquals(0, plu("4711").getCode());
			assertEquals(0, Struc.tra.amt);
			/* nothing of 4711 left to void */
			assertEquals(0, key(sales(), 1, 2, "", 0x56).getCode());
			ANSWERS.add("");
			assertEquals(ErrorCode.storageOverflow().getCode(), plu("4711").getCode());
		}
		finally
		{
			Action.input.setLck(0);
			Action.input.keyLock(1);
			ConIo.optAuth = 0;
		}
		assertEquals(0, key(sales(), 0, 0, "", 0x0b).getCode());
		assertEquals(0, plu("4711").getCode());
		assertEquals(0, key(Action.get(GdTrans.class), 3, 0, "", 0x54).getCode());
		assertEquals(125, Struc.tra.bal);
		/* a part paid, that tender voided again */
		assertEquals(0, key(Action.get(GdTndrs.class), 1, 1, "100", 0x43).getCode());
		assertEquals(25, Struc.tra.bal);
		assertEquals(0, key(Action.get(GdTndrs.class), 5, 0, "", 0x56).getCode());
		assertEquals(125, Struc.tra.bal);
		assertEquals(ErrorCode.inputError().getCode(), key(Action.get(GdTndrs.class), 5, 0, "", 0x56).getCode());
		assertEquals(0, key(Action.get(GdTndrs.class), 1, 1, "500", 0x43).getCode());
		assertEquals(cash[1] + 125, reg(11, 1)[1]);
		assertEquals(corrected[0] - 3, reg(2, 8)[0]);
		assertEquals(voided[1] - 250, reg(2, 4)[1]);
		assertTrue(journal(), journal().matches("(?s).*TOTAL +1\\.25\\s.*CASH +5\\.00\\s+CHANGE +3\\.75.*"));
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
	}

	/** Cash count by denomination into the counted total of cash, then a paid out. */
	@Test
	public void cashCountAndPaidOut()
	{
		long[] counted = reg(11, 4), paid = reg(8, 6);
		assertEquals(0, signOn("1", "1234"));
		assertEquals(0, key("", 13, () -> Actions.startCheckerCashCount(0, 1200)).getCode());
		assertEquals(ErrorCode.tooFewDigits().getCode(), key("", 13, () -> Actions.countEntry(0)).getCode());
		assertEquals(0, key("3", 13, () -> Actions.countEntry(0)).getCode());
		assertEquals(0, key("", 13, () -> Actions.nextDenom(0)).getCode());
		assertEquals(0, key("2", 13, () -> Actions.countEntry(0)).getCode());
		assertEquals(0, key("", 13, () -> Actions.endCheckerCashCount()).getCode());
		assertEquals(counted[0] + 5, reg(11, 4)[0]);
		assertEquals(counted[1] + 4000, reg(11, 4)[1]);
		/* nothing to end without a count */
		assertEquals(ErrorCode.inputError().getCode(), key("", 13, () -> Actions.endCheckerCashCount()).getCode());
		assertEquals(0, key(Action.get(GdMoney.class), 1, 6, "250", 13).getCode());
		assertEquals(paid[1] - 250, reg(8, 6)[1]);
		/* the supervisor's report of the register totals */
		assertEquals(0, key(Action.get(GdSuper.class), 1, 21, "", 13).getCode());
		assertTrue(journal(), journal().matches("(?s).*CASH COUNTED +" + (counted[0] + 5) + " +" + FmtIo.editDec(counted[1] + 4000, 2) + ".*"));
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
	}

	/** Price inquiry shows the item without selling it; department sale; a sale is suspended. */
	@Test
	public void priceInquiryAndSuspend()
	{
		assertEquals(0, signOn("1", "1234"));
		assertEquals(27, key(Action.get(GdPrice.class), 0, 0, "5555", 0x4f30).getCode());
		assertEquals(0, key(Action.get(GdPrice.class), 0, 0, "4712", 0x4f30).getCode());
		assertTrue(DIALOGS.contains("PLU"));
		assertEquals(0, Struc.tra.amt);
		/* department sale: department, then its price */
		assertEquals(ErrorCode.deparmentInvalid().getCode(), key(Action.get(GdPrice.class), 5, 0, "9", 0x44).getCode());
		assertEquals(0, key(Action.get(GdPrice.class), 5, 0, "1", 0x44).getCode());
		assertEquals(0, key(Action.get(GdPrice.class), 7, 0, "300", 13).getCode());
		assertEquals(300, Struc.tra.amt);
		assertEquals(0, plu("4711").getCode());
		assertEquals(0, key(Action.get(GdTrans.class), 5, 1, "", 0x53).getCode());
		assertEquals(0, Struc.tra.amt);
		assertTrue(journal().contains("TRANSACTION SUSPENDED"));
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
	}

	/** Price override with the supervisor, repeat of the item, amount credit within its limit. */
	@Test
	public void priceOverrideAndRepeat()
	{
		assertEquals(0, signOn("1", "1234"));
		ConIo.optAuth = 2;
		try
		{
			Action.input.keyLock(2);
			ANSWERS.addAll(java.util.Arrays.asList("801", "5678"));
			assertEquals(0, key(sales(), 1, 3, "", 0x50).getCode());
			assertEquals(0, key(sales(), 2, 0, "99", 13).getCode());
			assertEquals(0, plu("4711").getCode());
			assertEquals(99, Struc.tra.amt);
			assertEquals(0, key(sales(), 6, 0, "", 0x52).getCode());
			assertEquals(198, Struc.tra.amt);
			/* amount credit on the last item: at most 10% (discount group 0) */
			assertEquals(ErrorCode.outOfRange().getCode(), key(sales(), 5, 0, "20", 0x44).getCode());
			assertEquals(0, key(sales(), 5, 0, "9", 0x44).getCode());
			assertEquals(189, Struc.tra.amt);
		}
		finally
		{
			Action.input.setLck(0);
			Action.input.keyLock(1);
			ConIo.optAuth = 0;
		}
		assertEquals(0, key(Action.get(GdTrans.class), 5, 2, "", 0x1b).getCode());
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
	}

	/** An item added at a unit price skips the memory lookup; the item current before it is left as it was. */
	@Test
	public void itemAddedAtUnitPriceLeavesTheCurrentItem()
	{
		assertEquals(0, signOn("1", "1234"));
		assertEquals(0, plu("4711").getCode());
		Itemdata current = Struc.itm;
		Item added = Item.create();
		assertTrue(key("", 13, () -> RunTime.get().transaction.addItemNoPriceOverride("4712", 1, 99, 0, false, added)
				? ErrorCode.ok() : ErrorCode.inputError()).isOk());
		assertTrue(added.noMemoryLookup);
		assertFalse(current.noMemoryLookup);
		assertEquals(0, key(Action.get(GdTrans.class), 5, 2, "", 0x1b).getCode());
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
	}

	/** The items of a transaction cut off by a crash come back at the next sign-on. */
	@Test
	public void itemCrashRecovery() throws Exception
	{
		assertEquals(0, signOn("1", "1234"));
		assertEquals(0, plu("4711").getCode());
		assertEquals(0, plu("4712").getCode());
		File rec = new File(GdSales.ITEMS_RECOVERY_TMP_FILE);
		byte[] saved = Files.readAllBytes(rec.toPath());
		/* what a crash leaves: the file of the open transaction */
		assertEquals(0, key(Action.get(GdTrans.class), 5, 2, "", 0x1b).getCode());
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
		Files.write(rec.toPath(), saved);
		assertEquals(0, signOn("1", "1234"));
		assertEquals(125 + 240, Struc.tra.amt);
		assertEquals(2, GdSales.items.size());
		assertEquals(0, key(Action.get(GdTrans.class), 5, 2, "", 0x1b).getCode());
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
	}

	/** An item sold at a new price keeps its override reason through a crash recovery. */
	@Test
	public void priceOverrideReasonRecovered() throws Exception
	{
		assertEquals(0, signOn("1", "1234"));
		/* new price 100 on the pending item, as price override (sales a1 spec 4) and a2 set it */
		Struc.itm.setSpf2(128);
		assertEquals(0, key(sales(), 2, 0, "100", 13).getCode());
		assertEquals(0, plu("4711").getCode());
		assertEquals(100, Struc.tra.amt);
		int reason = GdSales.items.get(0).reasonCodePriceOverride;
		File rec = new File(GdSales.ITEMS_RECOVERY_TMP_FILE);
		byte[] saved = Files.readAllBytes(rec.toPath());
		assertEquals(0, key(Action.get(GdTrans.class), 5, 2, "", 0x1b).getCode());
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
		Files.write(rec.toPath(), saved);
		assertEquals(0, signOn("1", "1234"));
		assertEquals(1, GdSales.items.size());
		assertEquals(reason, GdSales.items.get(0).reasonCodePriceOverride);
		assertEquals(0, key(Action.get(GdTrans.class), 5, 2, "", 0x1b).getCode());
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
	}

	/** Customer entry (Actions.doCustomerEnter) finds the customer of the customer file. */
	@Test
	public void customerEntry() throws Exception
	{
		/* customer file of 8 free records, customer 12345 put in its place */
		emptyCustomerFile();
		putCustomer("12345", "00000000000000000000000000000000", "ACME LTD");
		assertEquals(0, signOn("1", "1234"));
		assertEquals(ErrorCode.invalidData().getCode(), key("99999", 13, () -> Actions.doCustomerEnter(0)).getCode());
		assertEquals(0, key("12345", 13, () -> Actions.doCustomerEnter(0)).getCode());
		assertEquals("ACME LTD", Struc.cus.getName());
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
	}

	/** A customer whose record cannot be read leaves the customer entered before. */
	@Test
	public void customerKeptOnUnreadableRecord() throws Exception
	{
		emptyCustomerFile();
		putCustomer("12345", "00000000000000000000000000000000", "ACME LTD");
		putCustomer("22222", "0000XXXX000000000000000000000000", "BAD RECORD");
		assertEquals(0, signOn("1", "1234"));
		assertEquals(0, key("12345", 13, () -> Actions.doCustomerEnter(0)).getCode());
		assertEquals(ErrorCode.readError().getCode(), key("22222", 13, () -> Actions.doCustomerEnter(0)).getCode());
		assertEquals("ACME LTD", Struc.cus.getName());
		assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
	}

	/** Empties the customer file to 8 free records. */
	private static void emptyCustomerFile() throws Exception
	{
		HshIo clu = Table.lUpdateCLU;
		StringBuilder free = new StringBuilder();
		for (int ind = 0; ind < 8; ind++)
			free.append(FmtIo.rightFill("", 78, ' ')).append("\r\n");
		clu.file.setLength(0);
		clu.file.write(free.toString().getBytes());
	}

	/** Puts record C1 of the customer number in its place: its numeric fields, then its name. */
	private static void putCustomer(String number, String numbers, String name) throws Exception
	{
		HshIo clu = Table.lUpdateCLU;
		assertEquals(0, clu.find("C1" + FmtIo.leftFill(number, 14, ' ')));
		clu.init("C1" + FmtIo.leftFill(number, 14, ' ') + numbers + FmtIo.rightFill(name, 30, ' '));
		clu.rewrite(clu.recno, 0);
	}

	/** Sign-on through Actions.doCheckerEnter; terminal close (a7) needs the store server. */
	@Test
	public void terminalClose()
	{
		Action.input.keyLock(2);
		try
		{
			ANSWERS.add("1234");
			assertEquals(0, key("1", 13, () -> Actions.doCheckerEnter(1)).getCode());
			assertEquals(0, key(signs(), 4, 2, "", 0x4c).getCode());
			/* the terminal closes through the store server only: off-line it is refused */
			assertEquals(ErrorCode.lanOffLine().getCode(), key(signs(), 7, 0, "801", 13).getCode());
		}
		finally
		{
			Action.input.keyLock(1);
		}
	}
}
