package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Items block: a group's plug-in authorizer and a group's sale restriction, as GdSales asks them.
 */
public class ItemRulesTest
{
	/**
	 * A path from the project root, so the tests run with the root as working directory.
	 */
	static final String RES = "src/test/resources/com/norsarel/asr/jobs/";
	/** Table rows and status texts the window was given, in order. */
	static final java.util.List<Object> SHOWN = new java.util.Vector<Object>();

	/**
	 * Rig shared by the job tests: the state Main/Engine leave before events run, without a
	 * screen (a Gui whose window answers every call with nothing, so messages go to the status
	 * line as off the dispatch thread), devices of DevIoBase with none attached, idle transaction.
	 */
	static void start() throws Exception
	{
		// The rig is built once per JVM. Later calls only reset the transaction and the event
		// cursor.
		if (Engine.getInstance() == null)
		{
			/* the event table is read from the working directory (the POS home) */
			inHome("pos/event.xml", "event.xml", () -> Engine.getInstance("test"));
			// allocateInstance makes a Gui without running its constructor, so no window is built
			// and only panel is set.
			java.lang.reflect.Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			f.setAccessible(true);
			Gui gui = (Gui) ((sun.misc.Unsafe) f.get(null)).allocateInstance(Gui.class);
			gui.panel = (IGdPos) java.lang.reflect.Proxy.newProxyInstance(IGdPos.class.getClassLoader(),
					new Class[] { IGdPos.class }, (p, m, a) -> {
						// For these two calls, argument 1 is the row or the text shown.
						if (m.getName().equals("dataViewAddData") || m.getName().equals("dspStatus"))
							SHOWN.add(a[1]);
						if (m.getReturnType() == Item.class)
							return Item.create(); /* first row selected */
						// boolean and int calls answer false and 0, so unboxing never meets a null
						// for them.
						return m.getReturnType() == boolean.class ? Boolean.FALSE
							: m.getReturnType() == int.class ? (Object) 0 : null; });
			Action.gui = gui;
			// Devices of the base class, with nothing attached.
			DevIo.init("com.norsarel.asr.DevIoBase");
		}
		// Every start gives a new idle transaction, so state from an earlier test does not carry
		// over.
		Struc.tra = Transaction.create();
		/* the event cursor back on the first state, as after an ended event */
		Struc.event.read(0);
	}

	/** Reads a P_REGCONF file of src/test/resources/com/norsarel/asr/jobs as Main does. */
	static void configure(String file) throws Exception
	{
		start();
		// A file that fails to load fails the test here, not in some later job.
		assertTrue(POSConfigurations.getInstance().initialize(RES + file));
	}

	/** Runs r with file (a path from the project root) present in the working directory as name. */
	static void inHome(String file, String name, java.util.concurrent.Callable<?> r) throws Exception
	{
		java.nio.file.Path p = java.nio.file.Paths.get(name);
		// A file already present is used as it is and is not deleted afterwards.
		boolean copied = !java.nio.file.Files.exists(p);
		if (copied)
			java.nio.file.Files.copy(java.nio.file.Paths.get(file), p);
		try
		{
			r.call();
		}
		finally
		{
			// Only a copy made here is removed, even when r throws.
			if (copied)
				java.nio.file.Files.delete(p);
		}
	}
	/** Plug-in named by ClassItemAuthorization: refuses what it is asked to validate. */
	public static class Refuse implements IItemAuthorization
	{
		public boolean validate(Item item) { return false; }
		public boolean authorize(Item item) { return true; }
	}

	@BeforeClass
	public static void setUp() throws Exception
	{
		configure("items.xml");
	}

	static Item item(String ean)
	{
		Item i = Item.create();
		i.number = ean;
		return i;
	}

	@Test
	public void groupAuthorizerDecidesItsItems()
	{
		// The first item's group names Refuse, so validation refuses it. The second item is
		// allowed.
		assertFalse(ItemMgr.getInstance().authorizeItem(item("7790000000011"), false, false));
		assertTrue(ItemMgr.getInstance().authorizeItem(item("7790000000028"), false, false));
	}

	@Test
	public void restrictionHoldsOnlyInsideItsHours()
	{
		// tim is in seconds since midnight: 10 * 3600 is 10:00, and the later value is 23:59:30.
		Struc.tra.tim = 10 * 3600;
		assertTrue(ItemMgr.getInstance().isItemInRestriction(item("7790000000028")));
		assertFalse(ItemMgr.getInstance().isItemInRestriction(item("7790000000011")));
		/* a transaction started after the window: the item can be sold */
		Struc.tra.tim = 23 * 3600 + 59 * 60 + 30;
		assertFalse(ItemMgr.getInstance().isItemInRestriction(item("7790000000028")));
	}

	/** Deposit refund ticket (ItemMgr a1): prefix and check digit of the scanned voucher. */
	@Test
	public void depositTicketNeedsPrefixAndCheckDigit()
	{
		// A wrong prefix (28) gives invalid data. The right prefix (29) with a wrong check digit
		// gives a read error.
		Action.input.pb = "2800001200005";
		assertEquals(ErrorCode.invalidData().getCode(), ItemMgr.getInstance().exec(0, 1).getCode());
		Action.input.pb = "2900001200005";
		assertEquals(ErrorCode.readError().getCode(), ItemMgr.getInstance().exec(0, 1).getCode());
		/* 12 deposits of group 1 on a valid ticket */
		assertEquals(12, DepositRefundGroupMgr.getInstance().computeQuantityDepositRefund(
				java.util.Arrays.asList(new DepositRefund("2900001200004")))[1]);
	}

	/** The bar code built for 12 deposits of group 1 (positions 7 to 8) reads back as 12. */
	@Test
	public void depositBarCodeCarriesItsQuantity()
	{
		// The first group of the iterator is group 1.
		DepositRefundGroup group = DepositRefundGroupMgr.getInstance().getDepositRefundGroupIterator().next();
		assertEquals(12, group.getQuantityDeposits(group.getBarCodeForQuantity("7790000000011", 12)));
	}

	/** Exclusive sale by group: once an item of group 1 is sold, only group 1 items may follow. */
	@Test
	public void exclusiveGroupClosesTheSaleToOtherItems()
	{
		Item sold = item("7790000000011");
		sold.qty = 1;
		// The item goes straight into the sale list. The clean list is marked not up to date, so
		// the event below works from the raw list.
		GdSales.items.add(sold);
		GdSales.cleanItemsUptoDate.put(GdSales.ProcessCleanItemType.DEFAULT, false);
		try
		{
			// The update event is what fixes the exclusive group.
			Action.publishEvent(null, ActionEvent.SALE_ITEM_TRX_UPDATED, sold);
			assertTrue(ItemMgr.getInstance().isItemExclusiveSale(item("7790000000011")));
			SHOWN.clear();
			assertFalse(ItemMgr.getInstance().isItemExclusiveSale(item("7790000000028")));
			assertTrue(SHOWN.contains("VENTA EXCLUSIVA"));
			/* the end of the transaction opens the sale again */
			Action.publishEvent(null, ActionEvent.END_TRANSACTION, null);
			assertTrue(ItemMgr.getInstance().isItemExclusiveSale(item("7790000000028")));
		}
		finally
		{
			// The static list and flag are reset even when an assertion fails, so later tests
			// start with an empty sale.
			GdSales.items.clear();
			GdSales.cleanItemsUptoDate.put(GdSales.ProcessCleanItemType.DEFAULT, false);
		}
	}
}
