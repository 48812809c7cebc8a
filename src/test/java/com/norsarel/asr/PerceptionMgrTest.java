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

		Struc.tra.code = 4;
		assertTrue(action.exec(0, 0).isOk());
		assertTrue(mgr.isBienDeUso());
		assertTrue(ItemRulesTest.SHOWN.contains("BIEN DE USO"));
		Action.publishEvent(null, ActionEvent.BEGIN_TRANSACTION, null);
		assertFalse(mgr.isBienDeUso());

		Struc.tra.code = 33;
		assertFalse(action.exec(0, 0).isOk());
		assertFalse(mgr.isBienDeUso());
	}
}
