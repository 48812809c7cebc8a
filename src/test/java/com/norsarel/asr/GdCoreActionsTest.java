/*
 * Exercises GdTrans' balance and total over tender lists placed with GdTndrs.setTenders, and
 * GdScale's weight answers and weight edit. The transaction lives in Struc.tra and the tender list
 * in static GdTndrs state. Each test builds a new transaction, and the list is reset after every
 * test.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Balance and change of the tender state, and the scale answers.
 */
public class GdCoreActionsTest
{
	/**
	 * Builds one tender entry with code, amount and surcharge; every other field stays as
	 * Itemdata.create leaves it.
	 */
	private static Itemdata tender(int tnd, long amt, long surcharge)
	{
		Itemdata t = Itemdata.create();
		t.tnd = tnd;
		t.amt = amt;
		t.tenderSurcharge = surcharge;
		return t;
	}

	@After
	public void tearDown()
	{
		// The tender list is static, so it is cleared to keep one test's tenders out of the next.
		GdTndrs.setTenders(null);
	}

	@Test
	public void balanceOfTendersGivesChange()
	{
		Struc.tra = Transact.create();
		Struc.tra.amt = 1000;

		List<Itemdata> list = new ArrayList<Itemdata>();
		list.add(tender(2, 600, 0));
		GdTndrs.setTenders(list);
		GdTrans.tra_balance(false);
		// Balance is total minus tendered: 1000 - 600 = 400 still due.
		assertEquals(400, Struc.tra.bal);

		/* cash of 500 over the 400 due: 100 change */
		list.add(tender(1, 500, 0));
		GdTndrs.setTenders(list);
		GdTrans.tra_balance(false);
		// 1000 - 600 - 500 = -100; a negative balance is the change to give back.
		assertEquals(-100, Struc.tra.bal);
	}

	@Test
	public void tenderSurchargeRaisesTheTotal()
	{
		Struc.tra = Transact.create();
		Struc.tra.amt = 1000;

		List<Itemdata> list = new ArrayList<Itemdata>();
		list.add(tender(3, 1050, 50));
		GdTndrs.setTenders(list);

		// The 50 surcharge raises the 1000 total to 1050, which the 1050 tender settles exactly,
		// giving balance 0.
		assertEquals(1050, GdTrans.getTotalTransaction());
		GdTrans.tra_balance(false);
		assertEquals(0, Struc.tra.bal);
	}

	@Test
	public void scaleAnswersCarryTheWeight()
	{
		assertTrue(GdScale.get_weight("1250", false).isOk());
		// A zero weight is refused.
		assertFalse(GdScale.get_weight("0", false).isOk());
		/* an answer with no weight dialog waiting closes nothing */
		assertFalse(GdScale.weight("SCA411250"));
		// 1250 is edited with three decimals as "1.250".
		assertEquals("1.250", GdScale.editWeight(1250));
	}
}
