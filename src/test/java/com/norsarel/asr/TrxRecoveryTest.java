package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

/**
 * TransactionPersistent: a module's state saved to trx.rec during a transaction comes back to the
 * module after a restart, with the furthest stage the transaction reached.
 */
public class TrxRecoveryTest
{
	/** A module that keeps its state through TransactionPersistent. */
	static class Module implements ITrxRecoveryEvent
	{
		/**
		 * This is the list handed to subscribeTransactionPersistent. The test changes it in place,
		 * and its content is what gets saved at ALMOST_COMMITED_TRANSACTION.
		 */
		final ArrayList<String> state = new ArrayList<String>();
		Object recovered;
		int stage = -1;

		public void trxRecoveryEvent(Object obj, int state)
		{
			recovered = obj;
			stage = state;
		}

		public ActionEvent recoveryInEvent()
		{
			// Recovery reaches this module at CHECKER_LOGIN, which is why start() sends that event
			// after INIT_POS_1.
			return ActionEvent.CHECKER_LOGIN;
		}
	}

	private static final File REC = new File("trx.rec");

	@After
	public void tearDown()
	{
		// trx.rec is in the working directory. A file left behind would fail the
		// assertFalse(REC.exists()) at the start of the next run.
		REC.delete();
	}

	/** A program start: the persistence of that run, with the module subscribed, up to sign-on. */
	private static TransactionPersistent start(Module m)
	{
		TransactionPersistent tp = new TransactionPersistent();
		Action.removeEventListener(tp);
		tp.subscribeTransactionPersistent(m, m.state);
		tp.onEvent(null, null, ActionEvent.INIT_POS_1, null);
		tp.onEvent(null, null, ActionEvent.CHECKER_LOGIN, null);
		return tp;
	}

	@Test
	public void stateSurvivesARestart() throws Exception
	{
		ItemRulesTest.start();
		assertFalse(REC.exists());
		Module first = new Module();
		TransactionPersistent tp = start(first);
		tp.onEvent(null, null, ActionEvent.BEGIN_TRANSACTION, null);
		// Added after BEGIN_TRANSACTION, so the save at ALMOST_COMMITED_TRANSACTION must carry it.
		first.state.add("7790000000011");
		tp.onEvent(null, null, ActionEvent.ALMOST_COMMITED_TRANSACTION, null);
		assertTrue(REC.exists());

		/* crash here: the next start gives the module its saved state, almost committed */
		Module second = new Module();
		start(second);
		assertEquals(ITrxRecoveryEvent.ALMOST_COMMITED, second.stage);
		// Compared through toString, so only the content counts and not the class of the recovered
		// list.
		assertEquals("[7790000000011]", second.recovered.toString());
		assertFalse(REC.exists());

		/* a finalized transaction leaves nothing to recover */
		tp.onEvent(null, null, ActionEvent.FINALIZED_TRANSACTION, null);
		Module third = new Module();
		start(third);
		assertEquals(0, third.stage);
		assertEquals("[7790000000011]", third.recovered.toString());
	}
}
