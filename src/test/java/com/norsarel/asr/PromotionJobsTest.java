/*
 * Exercises digital promotions, coupons and loyalty points against the DP engine singleton
 * (DPMgr), the coupon actions and the coupon service. Some tests run in-process after
 * CustomerJobsTest.gui(). Several of these replace static collaborators (FiscalMgr's instance, the
 * GUI modal factory) and put them back in finally blocks. Tests that need a real POS working
 * directory go through inPosHome. It starts a separate JVM inside a temporary folder and runs one
 * of the nested test classes there, so relative files such as P_REGAS.XML, bmp and
 * coupon-secuence.dat land in that folder. Rewards are added to DPMgr with a promotion code, and
 * that same code is then passed to parseMessage or onTokenEvent.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import jpos.JposConst;
import jpos.events.ErrorEvent;

/** Digital promotions: promo vars, the promo-var tender, loyalty points and DP coupon tokens. */
public class PromotionJobsTest
{
	/** Promo vars of the DP engine add up, are announced, and their tender is kept from the operator. */
	@Test
	public void promoVarsAddUpAndTheirTenderIsInternal() throws Exception
	{
		CustomerJobsTest.gui();
		CustomerJobsTest.configure("<DigitalPromotion><Active>true</Active></DigitalPromotion>"
				+ "<Actions><Action Name=\"PromoTender\" ClassName=\"com.norsarel.asr.ActionTenderPromoVar\" EventListener=\"true\"/>"
				+ "<ItemConstructor ClassName=\"com.norsarel.asr.ItemCla\"/></Actions>"
				+ "<Customer><T ClassName=\"com.norsarel.asr.ActionTenderPromoVar\"/><PromoVarList>5;6</PromoVarList><TenderCode>9</TenderCode></Customer>");
		// The engine is created and initialized before listeners and promo vars are added.
		DPMgr dp = DPMgr.getInstance();
		dp.create();
		dp.init();
		final List<String> events = new ArrayList<String>();
		dp.addPropertyListener(new IPropertyListener()
		{
			public void onPropertyEvent(Object panel, String key, Object value)
			{
				// Only the event keys are recorded, in the order they arrive.
				events.add(key);
			}
		});
		// Two additions to promo var 5 give 300 + 200 = 500. Each addition fires one event, so two
		// keys are expected.
		dp.addPromoVar(5, 300);
		dp.addPromoVar(5, 200);
		assertEquals(500, dp.getPromoVarValue(5));
		assertEquals(2, events.size());
		assertEquals("DP.addPromoVar", events.get(0));

		ActionTenderPromoVar tender = (ActionTenderPromoVar) Action.get(ActionTenderPromoVar.class);
		Item t = Item.create();
		t.tnd = 9;
		// Tender 9 is the configured TenderCode, so the operator is refused. Tender 1 is not
		// listed and passes.
		assertEquals("MEDIO DE PAGO NO PERMITIDO", tender.onEvent(RunTime.get(), null, ActionEvent.VALIDATE_TENDER, t).getMessage());
		t.tnd = 1;
		assertTrue(EventResponse.isOk(tender.onEvent(RunTime.get(), null, ActionEvent.VALIDATE_TENDER, t)));
	}

	/** An Open of the DP service that throws on every try (no service to reach) is a failed Open. */
	@Test
	public void openWithoutTheDpServiceFails()
	{
		// Open reports failure as any non-zero result.
		assertTrue(new DPClient(true).Open(1, 0) != 0);
	}

	/** A discount line that the fiscal printer keeps refusing is given up after three tries. */
	@Test(timeout = 30000)
	public void discountRefusedByTheFiscalPrinterIsGivenUp() throws Exception
	{
		CustomerJobsTest.gui();
		// FiscalMgr's private static instance is swapped by reflection, and the finally block
		// restores the saved one even when an assertion fails.
		Field f = FiscalMgr.class.getDeclaredField("instance");
		f.setAccessible(true);
		Object fiscal = f.get(null);
		final int[] tries = new int[1];
		// This fiscal printer refuses every discount line by returning 1, and counts each attempt.
		f.set(null, new FiscalDefault()
		{
			public int printRecItem(long discount)
			{
				tries[0]++;
				return 1;
			}
		});
		try
		{
			// initVariables is invoked on the singleton before the private printItemDiscount is
			// called.
			Method init = DPMgr.class.getDeclaredMethod("initVariables");
			init.setAccessible(true);
			init.invoke(DPMgr.getInstance());
			Method m = DPMgr.class.getDeclaredMethod("printItemDiscount", int.class, long.class, long.class, Reward.class, boolean.class, int.class);
			m.setAccessible(true);
			// A discount of -199 with a fresh reward. The timeout guards the test against a retry
			// loop that never stops.
			m.invoke(DPMgr.getInstance(), 0, -199L, 0L, DPMgr.getInstance().createReward(0), true, 0);
			// Exactly three attempts are expected, no more and no fewer.
			assertEquals(3, tries[0]);
		}
		finally
		{
			f.set(null, fiscal);
		}
	}

	/** A PRINT_COUPON token of a promotion is held and printed on the coupon printer at commit. */
	@Test
	public void couponTokenIsPrintedAtCommit() throws Exception
	{
		CustomerJobsTest.gui();
		CustomerJobsTest.configure("<Actions><Action Name=\"Coupon\" ClassName=\"com.norsarel.asr.ActionCoupon\" EventListener=\"true\"/>"
				+ "<Action Name=\"PrinterCoupon\" ClassName=\"com.norsarel.asr.ActionPrinterCoupon\" EventListener=\"true\"/></Actions>"
				+ "<Customer><P ClassName=\"com.norsarel.asr.ActionPrinterCoupon\"/><FiscalPrinterJposName>FiscalPrinter.1</FiscalPrinterJposName></Customer>");
		Reward reward = DPMgr.getInstance().createReward(0);
		reward.promotionCode = 77;
		// The reward carries promotion code 77, the same code passed to parseMessage.
		DPMgr.getInstance().rewards.add(reward);
		ActionPrinterCoupon printer = (ActionPrinterCoupon) Action.get(ActionPrinterCoupon.class);
		RunTime rt = RunTime.get();
		printer.onEvent(rt, null, ActionEvent.INIT_POS, null);
		try
		{
			// parseMessage may end in CancelValidationException. The test ignores it, because the
			// token is kept for the commit event.
			DPMgr.getInstance().parseMessage("<PRINT_COUPON:1:3:C:2X1 CAFE:2:1234567890123:B:A0003456000155>", 77);
		}
		catch (DPMgr.CancelValidationException held)
		{
		}
		printer.onEvent(rt, null, ActionEvent.COMMITED_TRANSACTION, null);
		String coupon = new String(Files.readAllBytes(new File(CustomerJobsTest.devices, "FiscalPrinter.1-coupon.txt").toPath()));
		// The coupon text must start with the logo and store values taken from the token's first
		// two fields, 1 and 3.
		assertTrue(coupon, coupon.startsWith("COUPON logo 1 store 3"));
	}

	/** An off-line coupon printer is told as off-line, not as out of paper. */
	@Test
	public void offlineCouponPrinterIsToldAsSuch() throws Exception
	{
		CustomerJobsTest.gui();
		ModalFactory factory = Action.gui.modalFactory;
		// Dialogs are redirected to Shown for the duration of the test, and the original factory
		// is restored in the finally block.
		Action.gui.modalFactory = (ModalFactory) RegistrationJobsTest.unsafe(Shown.class);
		try
		{
			// The event carries error code JPOS_E_OFFLINE. The message passed to the dialog must
			// name the off-line state.
			FiscalCouponHeper.getInstance().errorOccurred(new ErrorEvent(this, JposConst.JPOS_E_OFFLINE, 0, JposConst.JPOS_EL_OUTPUT, JposConst.JPOS_ER_CLEAR));
			assertEquals("CUPONERA FUERA DE LINEA REINTENTAR", Shown.message);
		}
		finally
		{
			Action.gui.modalFactory = factory;
		}
	}

	/** Dialogs that keep the message shown and close at once. */
	public static class Shown extends ModalFactory
	{
		/**
		 * This static field holds the first argument of the last dialog created. It is shared by
		 * every use and never cleared.
		 */
		static String message;

		/**
		 * The first argument is recorded through String.valueOf, and a Closed dialog is returned.
		 * Any exception from building that dialog is rethrown unchecked.
		 */
		@Override
		public IModal create(String c, Object[] arguments, GuiModalId id)
		{
			message = String.valueOf(arguments[0]);
			try
			{
				return (IModal) RegistrationJobsTest.unsafe(Closed.class);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * A dialog whose show does nothing, so the code under test never blocks waiting for input.
	 */
	public static class Closed extends ShowDlg
	{
		Closed() { super(null, null, null); }

		@Override
		public void show(String sin) { }
	}

	/** Points chosen at an earlier total are taken back when the sale resumes. */
	@Test
	public void loyaltyPointsAreResetWhenTheSaleResumes() throws Exception
	{
		CustomerJobsTest.gui();
		CustomerJobsTest.configure("<Actions><Action Name=\"Points\" ClassName=\"com.norsarel.asr.ActionLoyaltyPoints\" EventListener=\"true\"/></Actions>"
				+ "<Customer><L ClassName=\"com.norsarel.asr.ActionLoyaltyPoints\"/><PromoVar>7</PromoVar></Customer>");
		DPMember member = new DPMember();
		// The member starts with 300 points in promo var 7, the var named in the configuration.
		member.setPromoVar(7, 300, "LoyaltyEnteredPoints");
		DPMgr.getInstance().setDPMember(member);
		Struc.tra = Transact.create();
		((ActionLoyaltyPoints) Action.get(ActionLoyaltyPoints.class)).onEvent(RunTime.get(), null, ActionEvent.RESUME_AFTER_TOTAL, null);
		// After RESUME_AFTER_TOTAL, the points chosen earlier must be back at 0.
		assertEquals(0, DPMgr.getInstance().getDPMember().getPromoVar(7));
	}

	/** Runs a test class in its own process in a POS home made of pos/ files (and empty folders). */
	private static void inPosHome(Class<?> test, String... folders) throws Exception
	{
		// Only the four listed files are copied from the pos folder, and each folder name given is
		// created empty.
		java.nio.file.Path home = Files.createTempDirectory("poshome");
		for (String entry : new String[] { "event.xml", "P_REGTHEMES.XML", "GdPos.env", "jpos.xml" })
			Files.copy(new File("pos", entry).toPath(), home.resolve(entry));
		for (String folder : folders)
			Files.createDirectories(home.resolve(folder));
		StringBuilder cp = new StringBuilder();
		// Classpath entries are made absolute, because the child runs with the temporary home as
		// its working directory and relative entries would not resolve there.
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
			cp.append(new File(e).getAbsolutePath()).append(File.pathSeparator);
		// The child runs JUnitCore on the given class, with stderr merged into stdout.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp.toString(),
				"org.junit.runner.JUnitCore", test.getName()).directory(home.toFile()).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot stall the child. The output
		// becomes the failure message when the exit code is non-zero.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
	}

	/** Coupon status query, run in a POS home (the query asks the current theme). */
	@Test(timeout = 60000)
	public void couponStatusQueryInPosHome() throws Exception
	{
		inPosHome(CouponInPosHome.class);
	}

	/** A composed coupon token becomes a coupon picture at commit, removed when the sale is finalized. */
	@Test(timeout = 60000)
	public void composedCouponInPosHome() throws Exception
	{
		// The bmp folder must exist, because the composed coupon picture is written there.
		inPosHome(ComposerInPosHome.class, "bmp");
	}

	public static class ComposerInPosHome
	{
		@Test
		public void tokenIsComposedAtCommit() throws Exception
		{
			CustomerJobsTest.gui();
			CustomerJobsTest.configure("<Actions><Action Name=\"Composer\" ClassName=\"com.norsarel.asr.ActionCouponComposer\" EventListener=\"true\"/></Actions>");
			Reward reward = DPMgr.getInstance().createReward(0);
			reward.promotionCode = 78;
			DPMgr.getInstance().rewards.add(reward);
			ActionCouponComposer composer = (ActionCouponComposer) Action.get(ActionCouponComposer.class);
			RunTime rt = RunTime.get();
			composer.onEvent(rt, null, ActionEvent.INIT_POS, null);
			try
			{
				DPMgr.getInstance().parseMessage("<COMPOSE_COUPON:BD:2X1 CAFE:C:VALIDO HOY:K:0001020304>", 78);
			}
			catch (DPMgr.CancelValidationException held)
			{
			}
			composer.onEvent(rt, null, ActionEvent.COMMITED_TRANSACTION, null);
			// Commit writes exactly one picture into bmp, and finalizing the sale deletes it.
			assertEquals(1, new File("bmp").list().length);
			composer.onEvent(rt, null, ActionEvent.FINALIZED_TRANSACTION, null);
			assertEquals(0, new File("bmp").list().length);
		}
	}

	/** A delayed local coupon is created for the customer of its sale, though another is current when it is saved. */
	@Test(timeout = 60000)
	public void delayedLocalCouponInPosHome() throws Exception
	{
		inPosHome(LocalCouponInPosHome.class);
	}

	public static class LocalCouponInPosHome
	{
		/** The CouponSaf component of the authorization service, its queue sent on demand. */
		static void couponSaf() throws Exception
		{
			// The file is written into the current working directory, the temporary POS home. Its
			// saf queue keeps pending and history files and is set to send on init.
			Files.write(new File("P_REGAS.XML").toPath(), ("<authorization-service><persistent-queues>"
					+ "<queue name=\"saf\" pending-file-name=\"as-pending.dat\" historical-file-name=\"as-history.dat\"><policy name=\"sendOnInit\" value=\"true\"/></queue>"
					+ "</persistent-queues><connections><connection name=\"method\" type=\"com.norsarel.asr.MethodConnection\"/></connections>"
					+ "<authorization-component name=\"CouponSaf\"><operation factory=\"com.norsarel.asr.AFObject\"/><connection-instance name=\"method\"/>"
					+ "<persistens name=\"saf\"/></authorization-component></authorization-service>").getBytes("UTF-8"));
			// A new service instance replaces the static one, then create(true) builds it from the
			// file just written.
			AuthorizationService.INSTANCE = new AuthorizationService();
			AuthorizationService.INSTANCE.create(true);
		}

		@Test
		public void delayedCouponKeepsItsCustomer() throws Exception
		{
			CustomerJobsTest.gui();
			couponSaf();
			String url = "http://localhost:8080/cem/services/Coupon";
			CustomerJobsTest.configure("<Actions><Action Name=\"Coupon\" ClassName=\"com.norsarel.asr.ActionCoupon\" EventListener=\"true\"/>"
					+ "<Action Name=\"Loyalty\" ClassName=\"com.norsarel.asr.ActionLoyalty\" EventListener=\"true\"/></Actions>"
					+ "<Customer><C ClassName=\"com.norsarel.asr.ActionCoupon\"/><Url>" + url + "</Url><DelayCoupons>true</DelayCoupons></Customer>");
			ActionCoupon coupon = (ActionCoupon) Action.get(ActionCoupon.class);
			RunTime rt = RunTime.get();
			coupon.onEvent(rt, null, ActionEvent.INIT_POS, null);
			/* an invoice sale: the coupon's customer is the sale's */
			Struc.tra.code = 4;
			rt.transaction.setCustomerNumber("20111");
			// Token id 91 ties the generated coupon to the later saveCoupon call.
			String id = coupon.onTokenEvent("<GENERATE_LOCAL_COUPON:24053:10>", 91).value;
			// The current customer changes before the save. The coupon must still be created for
			// 20111.
			rt.transaction.setCustomerNumber("20222");
			coupon.saveCoupon(91);
			// The pending store-and-forward queue is sent at once, so the service can be queried
			// right away.
			AuthorizationService.INSTANCE.getComponent("CouponSaf").sendPendingSynch("sendOnInit", false);
			assertEquals(0, CouponConnectionFactory.getCouponConnection(url, 3000).query(id, 0, "20111").getErrorCode());
		}
	}

	public static class CouponInPosHome
	{
		@Test
		public void statusOfAHandedOutCoupon() throws Exception
		{
			CustomerJobsTest.gui();
			String url = "http://localhost:8080/cem/services/Coupon";
			// The coupon is first created in the service so that there is a real id to query.
			String id = CouponConnectionFactory.getCouponConnection(url, 3000).createId(24053, 1, "20111", 10).getIdCoupon();
			CustomerJobsTest.configure("<Actions><Action Name=\"Coupon\" ClassName=\"com.norsarel.asr.ActionCoupon\" EventListener=\"true\"/></Actions>"
					+ "<Customer><C ClassName=\"com.norsarel.asr.ActionCoupon\"/><Url>" + url + "</Url></Customer>");
			ActionCoupon coupon = (ActionCoupon) Action.get(ActionCoupon.class);
			assertTrue(EventResponse.isOk(coupon.queryCouponStatus(id, RunTime.get())));
			assertTrue(CustomerJobsTest.status(), CustomerJobsTest.status().startsWith("CUPON: ") && CustomerJobsTest.status().endsWith("ESTADO: ACTIVO"));
			// An unknown id such as 000 must give a non-zero status.
			assertTrue(coupon.queryCouponStatus("000", RunTime.get()).getStatus() != 0);
		}

		/** A coupon whose answer carries no promo variable is accepted. */
		@Test
		public void couponWithoutPromoVarsIsAccepted() throws Exception
		{
			CustomerJobsTest.gui();
			String url = "http://localhost:8080/cem/services/Coupon";
			// The promo var array has one element, and that element is null.
			CouponConnectionFactory.getCouponConnection(url, 3000).createWithPromoVars("7700009", 24053, 0, null, 10,
					new com.norsarel.cem.coupon.PromoVarData[] { null });
			// The EmptyInput of data entry 30 supplies the coupon id 7700009, so action0 needs no
			// operator input.
			CustomerJobsTest.configure("<DataEntries><DataEntry Code=\"30\"><EmptyInput IDDataEntry=\"COUPON\" Order=\"1\" Result=\"7700009\"/></DataEntry></DataEntries>"
					+ "<Actions><Action Name=\"Coupon\" ClassName=\"com.norsarel.asr.ActionCoupon\" EventListener=\"true\"/>"
					+ "<Action Name=\"Loyalty\" ClassName=\"com.norsarel.asr.ActionLoyalty\" EventListener=\"true\"/></Actions>"
					+ "<Customer><C ClassName=\"com.norsarel.asr.ActionCoupon\"/><Url>" + url + "</Url><DataEntryId>30</DataEntryId></Customer>");
			ActionCoupon coupon = (ActionCoupon) Action.get(ActionCoupon.class);
			assertTrue(coupon.action0(new Event(Struc.event), RunTime.get(), 0).isOk());
			assertTrue(coupon.isAnyCouponEntered());
		}

		/** A referenced void whose subcode RevertCouponOnVoidTx lists deactivates the coupons its sale activated. */
		@Test
		public void listedVoidSubcodeDeactivatesTheSaleCoupons() throws Exception
		{
			CustomerJobsTest.gui();
			LocalCouponInPosHome.couponSaf();
			String url = "http://localhost:8080/cem/services/Coupon";
			String id = CouponConnectionFactory.getCouponConnection(url, 3000).createId(24053, 0, null, 10).getIdCoupon();
			CustomerJobsTest.configure("<Actions><Action Name=\"Coupon\" ClassName=\"com.norsarel.asr.ActionCoupon\" EventListener=\"true\"/></Actions>"
					+ "<Customer><C ClassName=\"com.norsarel.asr.ActionCoupon\"/><Url>" + url + "</Url><RevertCouponOnVoidTx>3</RevertCouponOnVoidTx></Customer>");
			ActionCoupon coupon = (ActionCoupon) Action.get(ActionCoupon.class);
			// The sale is marked as a referenced credit note with a free subcode, and
			// RevertCouponOnVoidTx is set to 3 in the configuration.
			Struc.tra.spf1 |= 0x04;
			Struc.tra.setCreditNoteReferenced(true);
			Struc.tra.setSubCode(Transaction.CREDIT_NOTE_TYPE_FREE);
			// Each record is 32 spaces, then a fixed marker, then a key padded to 6 characters and
			// its value. For example, "ID.0" becomes "ID.0  " followed by the coupon id.
			String entry = "%32sc  01 %-6s %s";
			coupon.revertCoupon(RunTime.get(), new com.norsarel.idcreader.TransactionArray(new String[] { String.format(entry, "", "CPNACT", "1"),
					String.format(entry, "", "PROVAR", "24053"), String.format(entry, "", "ID.0", id) }));
			// The deactivation is queued at END_TRANSACTION and reaches the service when the queue
			// is sent.
			coupon.onEvent(RunTime.get(), null, ActionEvent.END_TRANSACTION, null);
			AuthorizationService.INSTANCE.getComponent("CouponSaf").sendPendingSynch("sendOnInit", false);
			assertEquals("CUPON NO ACTIVO", CouponConnectionFactory.getCouponConnection(url, 3000).query(id, 0, null).getErrorMessage());
		}

		/** An EAN13 coupon id keeps its 13 digits once the sequence has passed 9999. */
		@Test
		public void ean13CouponIdKeepsThirteenDigitsPastSequence9999() throws Exception
		{
			CustomerJobsTest.gui();
			// The sequence file already holds 10000 when INIT_POS runs, so the id is built from a
			// five-digit sequence.
			Files.write(new File("coupon-secuence.dat").toPath(), "secuence:10000".getBytes("UTF-8"));
			CustomerJobsTest.configure("<Actions><Action Name=\"Coupon\" ClassName=\"com.norsarel.asr.ActionCoupon\" EventListener=\"true\"/></Actions>"
					+ "<Customer><C ClassName=\"com.norsarel.asr.ActionCoupon\"/><ean13>true</ean13></Customer>");
			ActionCoupon coupon = (ActionCoupon) Action.get(ActionCoupon.class);
			coupon.onEvent(RunTime.get(), null, ActionEvent.INIT_POS, null);
			assertEquals(13, coupon.createCouponId(RunTime.get()).length());
		}
	}
}
