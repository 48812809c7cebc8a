package com.norsarel.asr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * ActionOtherTime: at the end of a configured transaction type the idle seconds between the
 * previous transaction's end and this one's begin are stored as a data entry for the IDC.
 */
public class DataCollectTest
{
	@Test
	public void idleTimeIsStoredForConfiguredTransactions() throws Exception
	{
		ItemRulesTest.configure("othertime.xml");
		Action.publishEvent(null, ActionEvent.END_TRANSACTION, null);
		// Sleeping over one second guarantees at least a whole idle second. The upper bound of 3
		// allows for slow scheduling.
		Thread.sleep(1100);
		Action.publishEvent(null, ActionEvent.BEGIN_TRANSACTION, null);
		// Code 4 gets the entry and code 33 below does not, which matches the types configured in
		// othertime.xml.
		Struc.tra.code = 4;
		Action.publishEvent(null, ActionEvent.END_TRANSACTION, null);
		int idle = RunTime.get().transaction.getDataEntryAsInt("OTHER_TIME", -1);
		assertTrue("" + idle, idle >= 1 && idle <= 3);

		/* another transaction type gets no entry */
		Struc.tra = Transaction.create();
		Struc.tra.code = 33;
		Action.publishEvent(null, ActionEvent.END_TRANSACTION, null);
		assertFalse(RunTime.get().transaction.existsDataEntry("OTHER_TIME"));
	}
}
