/*
 * Writes a Tenders and Customer configuration to a temporary file, loads it once through
 * POSConfigurations, and then drives TenderMgr against each restriction, change limit and
 * authorization chain it declares. TestGui replaces the operator panel, so the messages the
 * program shows are collected in a list and its prompts get a chosen answer. Tests set Struc.tra
 * and the current tender list through GdTndrs before calling TenderMgr. Plug and Plug2 record
 * their calls in one static list, which shows the order in which the container forwards calls.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tenders block of P_REGCONF.XML read by POSConfigurations into TenderMgr: restrictions, change
 * limits and the tender authorization plug-ins (PaymentAuthorizationContainer chaining two).
 */
public class TenderRulesTest {

	/** Authorization plug-in writing its calls to a shared log; refuses amounts of 13. */
	public static class Plug implements ITenderAuthorization {
		/**
		 * The list is static in Plug, so Plug2 writes to the same list; getSimpleName keeps the
		 * two apart.
		 */
		static final List<String> calls = new ArrayList<String>();
		public void init(RunTime rt, Map p, int tenderCode) { calls.add(getClass().getSimpleName() + ".init" + tenderCode); }
		public void beginTotal(RunTime rt) { }
		public void total(RunTime rt) { calls.add(getClass().getSimpleName() + ".total"); }
		public void cancel(RunTime rt) { }
		public ErrorCode authorize(int pos, RunTime rt, Item item, String type) {
			calls.add(getClass().getSimpleName() + ".authorize" + pos);
			// An amount of 13 is the only refusal, which lets a test stop the chain at a chosen
			// position.
			return item.getAmt() == 13 ? ErrorCode.invalidData() : ErrorCode.ok();
		}
		public ErrorCode validate(int pos, RunTime rt, Item item, String type) { return ErrorCode.ok(); }
		public ErrorCode validateWithFinalAmount(int pos, RunTime rt, Item item, String type) { return ErrorCode.ok(); }
		public ErrorCode validateBeforeAmount(int pos, RunTime rt, Item item, String type) { return ErrorCode.ok(); }
		public void voidTender(int pos, RunTime rt, Item item, String type) { calls.add(getClass().getSimpleName() + ".void" + pos); }
		public void voidAll(RunTime rt, String type) { calls.add(getClass().getSimpleName() + ".voidAll"); }
	}

	/**
	 * A second class with identical behaviour, so the log shows that both plug-ins of the
	 * container were called.
	 */
	public static class Plug2 extends Plug {
	}

	@BeforeClass
	public static void configure() throws Exception {
		TestGui.install();
		File f = File.createTempFile("tenders", ".xml");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		// The Customer block adds Plug and then Plug2 to the container, and the Tenders block
		// binds that container to tender 21, so both plug-ins are initialised with code 21.
		w.write("<Configuration><Tenders>"
				+ "<TenderExclusionByActionCode ActionCode='4' TenderCode='17' ErrorMessage='NOT IN INVOICE'/>"
				+ "<TenderRepetitionRestriction Limit='2' ErrorMessage='ONLY TWO'><TenderRepetitionCode TenderCode='18'/></TenderRepetitionRestriction>"
				+ "<TenderChangeDueLimit TenderCode='9' AmountLimit='500' AskDiscardChangeDue='true' MessageDiscardChangeDue='DISCARD?'/>"
				+ "<TenderChangeDueLimit TenderCode='22' PercentageLimit='10'/>"
				+ "<TenderRestrictionByAmount TenderCode='20' Minimum='100' Maximum='5000' ErrorMessage='LIMITS'/>"
				+ "<TenderRestrictionByTender ActionCode='5' TenderCode='19' ErrorMessage='ONLY CASH'><TenderRestrictionCode TenderCode='1'/></TenderRestrictionByTender>"
				+ "<TenderAuthorization ID='CHAIN' TenderCode='21' ClassName='com.norsarel.asr.PaymentAuthorizationContainer' Type='X'/>"
				+ "</Tenders><Customer>"
				+ "<TenderAuthorization ClassName='com.norsarel.asr.PaymentAuthorizationContainer' CreateInstance='true' InstanceClassName='" + Plug.class.getName() + "'/>"
				+ "<TenderAuthorization InstanceClassName='" + Plug2.class.getName() + "'/>"
				+ "</Customer></Configuration>");
		w.close();
		assertTrue(POSConfigurations.getInstance().initialize(f.getPath()));
	}

	@After
	public void clear() {
		// The tender list is static, so it is reset after each test to stop earlier tenders from
		// counting toward repetition or restriction-by-tender checks.
		GdTndrs.setTenders(null);
	}

	private static Item tender(int tnd, long amt) {
		Item t = Item.create();
		t.tnd = tnd;
		t.amt = amt;
		return t;
	}

	@Test
	public void restrictionsOfTheTendersBlock() throws Exception {
		TestGui.install();
		TenderMgr mgr = TenderMgr.getInstance();
		Struc.tra = Transaction.create();
		Struc.tra.mode = 1;
		Struc.tra.code = 4;
		// Action code 4 excludes tender 17 and shows its message; with code 0 the same tender is
		// allowed.
		assertTrue(mgr.isTenderExcluded(17, 0, true));
		assertEquals("NOT IN INVOICE", TestGui.shown.get(0));
		Struc.tra.code = 0;
		assertFalse(mgr.isTenderExcluded(17, 0, true));

		/* the third tender 18 is one too many */
		assertFalse(mgr.isTenderRepetitionRestricted(18));
		GdTndrs.setTenders(Arrays.asList(tender(18, 100), tender(18, 100)));
		assertTrue(mgr.isTenderRepetitionRestricted(18));
		assertFalse(mgr.isTenderRepetitionRestricted(2));

		// 50 is below the minimum of 100, so the tender is restricted; 4000 lies within 100 to
		// 5000 and is allowed.
		assertTrue(mgr.isTenderRestrictionByAmount(20, 0, 50, 50));
		assertFalse(mgr.isTenderRestrictionByAmount(20, 0, 4000, 4000));
	}

	/** After tender 19 in a transaction of code 5 only its listed tender 1 may follow. */
	@Test
	public void restrictionByTenderAllowsItsListedTenders() throws Exception {
		TestGui.install();
		Struc.tra = Transaction.create();
		Struc.tra.code = 5;
		GdTndrs.setTenders(Arrays.asList(tender(19, 100)));
		TenderMgr mgr = TenderMgr.getInstance();
		assertFalse(mgr.isTenderExcluded(1, 0, true));
		assertTrue(TestGui.shown.isEmpty());
		assertTrue(mgr.isTenderExcluded(2, 0, true));
		assertEquals("ONLY CASH", TestGui.shown.get(0));
	}

	/** 10000 for 3000 due: change 7000 over the limit 500; discarding keeps tender 3500, change 500. */
	@Test
	public void discardedChangeKeepsTheLimit() throws Exception {
		TestGui.install();
		Struc.tra = Transaction.create();
		Struc.tra.mode = 1;
		Item t = tender(9, 10000);
		assertTrue(TenderMgr.getInstance().isTenderChangeAllowed(t));
		// Answer 1 declines the discard, so change 7000 over the limit is refused; answer 2
		// accepts it, and the tender drops to 3000 due plus 500 change, giving 3500.
		TestGui.answer = 1;
		assertFalse(TenderMgr.getInstance().validateTenderChangeDueLimit(3000, t));
		TestGui.answer = 2;
		assertTrue(TenderMgr.getInstance().validateTenderChangeDueLimit(3000, t));
		assertEquals(3500, t.amt);
	}

	/** Only a percentage limit (10 %): change 500 of a tender 10000 is taken, change 1500 refused. */
	@Test
	public void percentageLimitAloneAllowsChangeWithinIt() throws Exception {
		TestGui.install();
		Struc.tra = Transaction.create();
		Struc.tra.mode = 1;
		// 10 % of the tender 10000 is 1000, so change 10000 − 9500 = 500 fits and 10000 − 8500 =
		// 1500 does not.
		assertTrue(TenderMgr.getInstance().validateTenderChangeDueLimit(9500, tender(22, 10000)));
		assertFalse(TenderMgr.getInstance().validateTenderChangeDueLimit(8500, tender(22, 10000)));
	}

	/** Both plug-ins of the container see each call; the first refusal stops authorizeAll. */
	@Test
	public void containerChainsPlugIns() throws Exception {
		TestGui.install();
		Struc.tra = Transaction.create();
		// The init calls were made when the configuration was loaded, before any test ran, so they
		// are checked before the log is cleared.
		assertTrue(Plug.calls.containsAll(Arrays.asList("Plug.init21", "Plug2.init21")));
		Plug.calls.clear();
		List<Item> tenders = Arrays.asList(tender(2, 500), tender(21, 700), tender(21, 13));
		assertFalse(TenderMgr.getInstance().authorizeAll(tenders));
		// Tender 2 has no plug-in and makes no call. Position 1 (700) goes through both plug-ins,
		// and position 2 (13) is refused by Plug, so Plug2.authorize2 never happens.
		assertEquals(Arrays.asList("Plug.authorize1", "Plug2.authorize1", "Plug.authorize2"), Plug.calls);
		Plug.calls.clear();
		TenderMgr.getInstance().onEvent(RunTime.get(), this, ActionEvent.REVERT_TENDER_TOTAL, tenders);
		// Reverting the total voids each chained tender through both plug-ins in order, then calls
		// voidAll on each.
		assertEquals(Arrays.asList("Plug.void1", "Plug2.void1", "Plug.void2", "Plug2.void2", "Plug.voidAll", "Plug2.voidAll"), Plug.calls);
	}

	/**
	 * Operator panel for tests without a screen: keeps the messages the program shows and answers
	 * every prompt with {@link #answer}. Built without running Gui's constructor (no window).
	 */
	public static class TestGui extends Gui {
		public static final List<String> shown = new ArrayList<String>();
		public static int answer = 1;

		private TestGui() {
			// This constructor exists only to satisfy Gui's constructor; install never calls it.
			super(null, null);
		}

		/** Puts a fresh panel in Action.gui (the RunTime objects created afterwards see it). */
		public static TestGui install() throws Exception {
			/* Struc's event table cursor: the first state of the POS home's event table */
			Field events = EventMgr.class.getDeclaredField("events");
			events.setAccessible(true);
			// The event table is loaded only while still unset, so later installs in the same JVM
			// reuse it. It uses pos/event.xml if that exists, otherwise event.xml, and keeps only
			// the first record.
			if (events.get(null) == null) {
				com.norsarel.asr.xml.event.Events ev = (com.norsarel.asr.xml.event.Events) com.norsarel.asr.xml.XmlParser
						.unmarshall(com.norsarel.asr.xml.event.Events.class, new File(new File("pos/event.xml").exists() ? "pos/event.xml" : "event.xml"), true);
				java.lang.reflect.Constructor<EventMgr> c = EventMgr.class.getDeclaredConstructor(com.norsarel.asr.xml.event.Record.class);
				c.setAccessible(true);
				events.set(null, new EventMgr[] { c.newInstance(ev.getRecord().get(0)) });
			}
			Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			// allocateInstance creates the object without running any constructor, so no window is
			// built.
			TestGui gui = (TestGui) ((sun.misc.Unsafe) f.get(null)).allocateInstance(TestGui.class);
			/* the window answers every call with nothing */
			gui.panel = (IGdPos) java.lang.reflect.Proxy.newProxyInstance(IGdPos.class.getClassLoader(), new Class[] { IGdPos.class },
					(p, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? (Object) 0 : null);
			shown.clear();
			// Each install clears the collected messages and resets the answer to 1, so a test
			// sees only its own messages.
			answer = 1;
			Action.gui = gui;
			return gui;
		}

		@Override
		public int clearLink(String msg, int type, boolean cleanDisplay, GuiModalId guiModalId) {
			// Every message the program shows is recorded, and the prompt returns the answer the
			// test has set.
			shown.add(msg);
			return answer;
		}

		@Override
		public int showMessage(String msg, int type, boolean sumit, GuiModalId guiModalId) {
			shown.add(msg);
			return answer;
		}

		@Override
		public void dspDisplay(IGdPos.Display display, String data) {
		}

		@Override
		public void dspDisplaySetAllert(int display, int allert) {
		}
	}
}
