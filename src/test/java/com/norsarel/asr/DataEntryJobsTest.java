/*
 * Loads dataentry.xml once and runs its data entries three ways. ActionDataEntry specs store
 * values in the transaction. VALIDATE_SALE_ITEM, for an item with a data entry code, stores them
 * on the item. The inputs of data entry 3 are run one by one against their validation routines.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DataEntries block: ActionDataEntry (spec to data entry), ActionItemDataEntry at item validation,
 * helper inputs chained by NextInputOnOK, and the validation routines named on inputs.
 */
public class DataEntryJobsTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		ItemRulesTest.configure("dataentry.xml");
	}

	@Test
	public void specRunsItsDataEntryIntoTheTransaction()
	{
		Action a = Action.getByName("com.norsarel.asr.ActionDataEntry");
		assertTrue(a.exec(5, 0).isOk());
		/* 250 entered, Calculate AMT * 3, Compare AMT >= 500 passes */
		assertEquals("750", RunTime.get().transaction.getDataEntry("AMT"));
		/* JsInput: tip.js gives 10 % of the amount entered */
		assertTrue(a.exec(7, 0).isOk());
		assertEquals("25", RunTime.get().transaction.getDataEntry("TIP"));
	}

	@Test
	public void failedCompareStoresNothing()
	{
		// A fresh transaction, so an AMT left by another test cannot make the check pass.
		Struc.tra = Transaction.create();
		Action.getByName("com.norsarel.asr.ActionDataEntry").exec(6, 0);
		assertFalse(RunTime.get().transaction.existsDataEntry("AMT"));
	}

	@Test
	public void itemWithDataEntryCodeIsAskedAtValidation()
	{
		ItemCla itm = (ItemCla) Item.create();
		itm.dataEntryCode = 1;
		Struc.tra = Transaction.create();
		assertTrue(Action.publishEvent(null, ActionEvent.VALIDATE_SALE_ITEM, itm).isOk());
		// The value lands on the item rather than on the transaction.
		assertEquals("750", itm.getDataEntry("AMT"));

		ItemCla refused = (ItemCla) Item.create();
		refused.dataEntryCode = 2;
		assertFalse(Action.publishEvent(null, ActionEvent.VALIDATE_SALE_ITEM, refused).isOk());
		/* a code with no DataEntry is a configuration error */
		refused.dataEntryCode = 99;
		assertFalse(Action.publishEvent(null, ActionEvent.VALIDATE_SALE_ITEM, refused).isOk());
	}

	@Test
	public void validationRoutinesAcceptAndRefuse()
	{
		DataEntry de = DataEntryMgr.getInstance().getDataEntry(3);
		String[] ids = { "RUT", "BAD", "QTY", "ODD", "DAY", "EAN", "PFX" };
		boolean[] ok = { true, false, true, false, false, true, true };
		List<InputResult> results = new ArrayList<InputResult>();
		for (int i = 0; i < ids.length; i++)
		{
			InputDataEntry in = de.getInputDataEntryById(ids[i]);
			// Every input must execute; only applyValidation differs, and ok pairs with ids by
			// index.
			assertTrue(in.executeInput(results, Item.create()));
			assertEquals(ids[i], ok[i], in.applyValidation(results, Item.create()));
		}
	}
}
