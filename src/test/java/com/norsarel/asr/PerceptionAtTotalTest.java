package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 24: the total (GdTrans a3) of an invoice sale computes the additional taxes of its customer
 * (PerceptionMgr with the calculator of asr.PerceptionCalculator) and shows them.
 */
public class PerceptionAtTotalTest
{
	@Test
	public void invoiceSaleGetsItsPerceptionsAtTotal() throws Exception
	{
		ItemRulesTest.configure("taxes.xml");
		java.lang.reflect.Field mf = Gui.class.getDeclaredField("modalFactory");
		mf.setAccessible(true);
		mf.set(Action.gui, RegistrationJobsTest.unsafe(RegistrationJobsTest.Dialogs.class));
		FiscalMgr.create("com.norsarel.asr.Fiscal");
		PerceptionMgr mgr = PerceptionMgr.getInstance();
		mgr.init(); /* as Engine.eventInit */
		/* the stand-in fiscal printer gives no fiscal totals: the base from the items */
		mgr.configure("UseFiscalInPerceptions", null, "false");
		Action.publishEvent(null, ActionEvent.BEGIN_TRANSACTION, null);

		CustomerCla cus = new CustomerCla();
		cus.setTaxPayerCondition(1);
		cus.setDGIPerception(1); /* subject to the VAT perception, 3% */
		cus.addTaxRate(1, 300);
		Struc.cus = cus;
		Struc.tra.code = 4;
		Item item = ItemRulesTest.item("7790001");
		item.qty = 1;
		item.setAmt(12345);
		GdSales.clearItems();
		GdSales.items.add(item);
		Struc.tra.amt = 12345;

		RegistrationJobsTest.DIALOGS.clear();
		assertTrue(new GdTrans().exec(0, 3).isOk());
		assertEquals(370, mgr.getTotal()); /* 123.45 at 3% */
		assertTrue(RegistrationJobsTest.DIALOGS.toString(), RegistrationJobsTest.DIALOGS.contains("MNU"));
	}
}
