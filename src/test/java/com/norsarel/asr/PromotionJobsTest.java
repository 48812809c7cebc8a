package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Digital promotions: promo vars, the promo-var tender, loyalty points and DP coupon tokens. */
public class PromotionJobsTest
{
	/** Jobs 57/61: promo vars of the DP engine add up, are announced, and their tender is kept from the operator. */
	@Test
	public void promoVarsAddUpAndTheirTenderIsInternal() throws Exception
	{
		CustomerJobsTest.gui();
		CustomerJobsTest.configure("<DigitalPromotion><Active>true</Active></DigitalPromotion>"
				+ "<Actions><Action Name=\"PromoTender\" ClassName=\"com.norsarel.asr.ActionTenderPromoVar\" EventListener=\"true\"/>"
				+ "<ItemConstructor ClassName=\"com.norsarel.asr.ItemCla\"/></Actions>"
				+ "<Customer><T ClassName=\"com.norsarel.asr.ActionTenderPromoVar\"/><PromoVarList>5,6</PromoVarList><TenderCode>9</TenderCode></Customer>");
		DPMgr dp = DPMgr.getInstance();
		dp.create();
		dp.init();
		final List<String> events = new ArrayList<String>();
		dp.addPropertyListener(new IPropertyListener()
		{
			public void onPropertyEvent(Object panel, String key, Object value)
			{
				events.add(key);
			}
		});
		dp.addPromoVar(5, 300);
		dp.addPromoVar(5, 200);
		assertEquals(500, dp.getPromoVarValue(5));
		assertEquals(2, events.size());
		assertEquals("DP.addPromoVar", events.get(0));

		ActionTenderPromoVar tender = (ActionTenderPromoVar) Action.get(ActionTenderPromoVar.class);
		Item t = Item.create();
		t.tnd = 9;
		assertEquals("MEDIO DE PAGO NO PERMITIDO", tender.onEvent(RunTime.get(), null, ActionEvent.VALIDATE_TENDER, t).getMessage());
		t.tnd = 1;
		assertTrue(EventResponse.isOk(tender.onEvent(RunTime.get(), null, ActionEvent.VALIDATE_TENDER, t)));
	}

	/** Job 60: a PRINT_COUPON token of a promotion is held and printed on the coupon printer at commit. */
	@Test
	public void couponTokenIsPrintedAtCommit() throws Exception
	{
		CustomerJobsTest.gui();
		CustomerJobsTest.configure("<Actions><Action Name=\"Coupon\" ClassName=\"com.norsarel.asr.ActionCoupon\" EventListener=\"true\"/>"
				+ "<Action Name=\"PrinterCoupon\" ClassName=\"com.norsarel.asr.ActionPrinterCoupon\" EventListener=\"true\"/></Actions>"
				+ "<Customer><P ClassName=\"com.norsarel.asr.ActionPrinterCoupon\"/><FiscalPrinterJposName>FiscalPrinter.1</FiscalPrinterJposName></Customer>");
		Reward reward = DPMgr.getInstance().createReward(0);
		reward.promotionCode = 77;
		DPMgr.getInstance().rewards.add(reward);
		ActionPrinterCoupon printer = (ActionPrinterCoupon) Action.get(ActionPrinterCoupon.class);
		RunTime rt = RunTime.get();
		printer.onEvent(rt, null, ActionEvent.INIT_POS, null);
		try
		{
			DPMgr.getInstance().parseMessage("<PRINT_COUPON:1:3:C:2X1 CAFE:2:1234567890123:B:A0003456000155>", 77);
		}
		catch (DPMgr.CancelValidationException held)
		{
		}
		printer.onEvent(rt, null, ActionEvent.COMMITED_TRANSACTION, null);
		String coupon = new String(Files.readAllBytes(new File(CustomerJobsTest.devices, "FiscalPrinter.1-coupon.txt").toPath()));
		assertTrue(coupon, coupon.startsWith("COUPON logo 1 store 3"));
	}

	/** Job 55: points chosen at an earlier total are taken back when the sale resumes. */
	@Test
	public void loyaltyPointsAreResetWhenTheSaleResumes() throws Exception
	{
		CustomerJobsTest.gui();
		CustomerJobsTest.configure("<Actions><Action Name=\"Points\" ClassName=\"com.norsarel.asr.ActionLoyaltyPoints\" EventListener=\"true\"/></Actions>"
				+ "<Customer><L ClassName=\"com.norsarel.asr.ActionLoyaltyPoints\"/><PromoVar>7</PromoVar></Customer>");
		DPMember member = new DPMember();
		member.setPromoVar(7, 300, "LoyaltyEnteredPoints");
		DPMgr.getInstance().setDPMember(member);
		Struc.tra = Transact.create();
		((ActionLoyaltyPoints) Action.get(ActionLoyaltyPoints.class)).onEvent(RunTime.get(), null, ActionEvent.RESUME_AFTER_TOTAL, null);
		assertEquals(0, DPMgr.getInstance().getDPMember().getPromoVar(7));
	}
}
