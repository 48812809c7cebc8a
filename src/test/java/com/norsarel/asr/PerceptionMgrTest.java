package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Taxes block with PerceptionMgr as additional transaction taxes: the calculator named by the
 * Environment block is loaded at Engine start, PerceptionMgr a0 toggles "bien de uso" only in a
 * sale, and a new transaction clears it.
 */
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class PerceptionMgrTest
{
	@Test
	public void bienDeUsoTogglesOnlyInSales() throws Exception
	{
		ItemRulesTest.configure("taxes.xml");
		PerceptionMgr mgr = PerceptionMgr.getInstance();
		mgr.init(); /* as Engine.eventInit */
		assertTrue(mgr.isAvailable());
		assertEquals(902, mgr.getJurisdictionCode());
		PerceptionMgr action = (PerceptionMgr) Action.get(PerceptionMgr.class);

		// Code 4 is a sale, where the toggle is allowed.
		Struc.tra.code = 4;
		assertTrue(action.exec(0, 0).isOk());
		assertTrue(mgr.isBienDeUso());
		assertTrue(ItemRulesTest.SHOWN.contains("BIEN DE USO"));
		// The new transaction must clear the flag, or the next sale would inherit it.
		Action.publishEvent(null, ActionEvent.BEGIN_TRANSACTION, null);
		assertFalse(mgr.isBienDeUso());

		// Outside a sale exec fails and the flag stays off.
		Struc.tra.code = 33;
		assertFalse(action.exec(0, 0).isOk());
		assertFalse(mgr.isBienDeUso());
	}

	@Test
	public void computesThePerceptionOfASale() throws Exception
	{
		ItemRulesTest.configure("taxes.xml");
		// The modal factory is replaced so that the test's Dialogs class handles the dialog that
		// compute opens.
		java.lang.reflect.Field mf = Gui.class.getDeclaredField("modalFactory");
		mf.setAccessible(true);
		mf.set(Action.gui, RegistrationJobsTest.unsafe(RegistrationJobsTest.Dialogs.class));
		PerceptionMgr mgr = PerceptionMgr.getInstance();
		mgr.init();
		/* the stand-in fiscal printer gives no fiscal totals (directIO 8): the base from the items */
		mgr.configure("UseFiscalInPerceptions", null, "false");
		// Starts clean, so nothing from the previous test remains in the manager.
		Action.publishEvent(null, ActionEvent.BEGIN_TRANSACTION, null);

		CustomerCla cus = new CustomerCla();
		cus.setTaxPayerCondition(1);
		cus.setDGIPerception(1); /* subject to the VAT perception */
		cus.addTaxRate(1, 300); /* 3% */
		Struc.cus = cus;
		Struc.tra.code = 4;
		Item item = ItemRulesTest.item("7790001");
		item.qty = 1;
		item.setAmt(12345); /* not taxed: the whole amount is the base */
		// Only this item makes up the base.
		GdSales.clearItems();
		GdSales.items.add(item);

		mgr.compute(false);
		assertEquals(370, mgr.getTotal()); /* 123.45 at 3% = 3.7035 */
		// The single VAT perception carries the whole total.
		assertEquals(370, mgr.getPerceptionsToApply().getPerceptionToApply().get(0).getAmount());
	}

	/** A registered customer's price (ClaDefaultTaxCalculator) keeps VAT 21% and tax1 10%, and adds tax2 5%. */
	@Test
	public void registeredCustomerPaysEveryTax() throws Exception
	{
		ItemRulesTest.start();
		CustomerCla cus = new CustomerCla();
		cus.setTaxPayerType(CustomerCla.TAXPAYER_REGULAR);
		Struc.cus = cus;
		Struc.tra.code = 4;
		Struc.tra.setComputeAdditionalTaxes(true);
		// Rates are in tenths of a percent. 1310 is net 10.00 plus 2.10 VAT plus 1.00 tax1; adding
		// tax2's 0.50 gives 13.60.
		Struc.vat[1].rate = 210;
		Struc.additionalTax1[1].rate = 100;
		Struc.additionalTax2[1].rate = 50;
		Item item = ItemRulesTest.item("7790001");
		item.vat = item.taxCode1 = item.taxCode2 = 1;
		/* net 10.00 */
		assertEquals(1360, new ClaDefaultTaxCalculator().computePrice(1310, false, false, item));
	}
}
