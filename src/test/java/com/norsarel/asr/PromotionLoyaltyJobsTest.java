package com.norsarel.asr;

import static com.norsarel.asr.PosProcess.edit;
import static org.junit.Assert.assertTrue;
import static com.norsarel.asr.DeviceHelper.ENTER;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Promotions and loyalty end to end from Main: the DP engine replacement with the
 * shipped promotions file pos/dp/DPFILE, the deposit voucher, coupons, promo variables and the
 * loyalty member.
 */
public class PromotionLoyaltyJobsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PosProcess pos;

	@After
	public void stop() throws Exception
	{
		if (pos != null)
			pos.stop();
	}

	/** Adds the configuration snippet of the test resources to the copy's P_REGCONF.XML and the actions to the given event state. */
	static void configure(File home, String snippet, String state, String actions) throws Exception
	{
		String text = new String(Files.readAllBytes(Paths.get("src/test/resources/com/norsarel/asr/jobs/promoloyalty", snippet)), StandardCharsets.UTF_8);
		edit(home, "P_REGCONF.XML", "</Configuration>", text + "</Configuration>");
		if (state != null)
			edit(home, "event.xml", "<event name=\"" + state + "\" flag=\"01\" max=\"20\" title=\"81\">",
					"<event name=\"" + state + "\" flag=\"01\" max=\"20\" title=\"81\">" + actions);
	}

	/** The item promotion (2x1 chocolate) and the sale promotion (5% over 30.00) lower the total and are booked at the end. */
	@Test
	public void promotedItemsGetTheirDiscounts() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos")).start().signOn();
		pos.keys("4000417025005", ENTER, "4000417025005", ENTER, "13", 'X', "4712", ENTER, 'T', "40.00", 'C');
		String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "CHANGE");
		assertTrue(receipt, receipt.matches("(?s).*TOTAL +31\\.53.*CHANGE +8\\.47\\s+2X1 CHOCOLATE +-1\\.99\\s+5% OVER 30\\.00 +-1\\.66.*"));
		String idc = pos.read("data/S_IDC001.DAT");
		assertTrue(idc, idc.contains(":C::49:0000:   2X1 CHOCOLATE+01000010-000000199"));
		assertTrue(idc, idc.matches("(?s).*:F::00:0001: +00001001:00\\+00015\\+000003153.*"));
	}

	/**
	 * A deposit voucher (code + I, 1.00) lowers the total of a sale of deposit
	 * items (4711 as a deposit item, PLU flag 0x40): its manual reward lowers the total.
	 */
	@Test
	public void depositVoucherLowersTheTotal() throws Exception
	{
		File home = tmp.newFolder("pos");
		pos = new PosProcess(home);
		configure(home, "deposit.xml", "afterItem", "<action name=\"depositVoucher\" key=\"49\" flag=\"0f\" next=\"afterItem\""
				+ " action-class=\"com.norsarel.asr.ActionDepositRefundByPrice\" action-code=\"0\"/>");
		edit(home, "inq/S_HSHPLU.DAT", "47110001000100PC", "47110001400100PC");
		pos.start().signOn();
		pos.keys("4711", ENTER, "4711", ENTER, "4712", ENTER, 'I');
		pos.keys("2213456001005", ENTER, 'T', "10.00", 'C');
		String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "CHANGE");
		assertTrue(receipt, receipt.matches("(?s).*TOTAL +3\\.90.*CHANGE +6\\.10\\s+DEPOSIT VOUCHER +-1\\.00.*"));
		assertTrue(pos.read("log/asr.log"), !pos.read("log/asr.log").contains("DPEngine Not active"));
	}

	/**
	 * The chocolate's promotions hand their coupon tokens to the coupon actions: the
	 * coupon created in the CEM coupon service (GENERATE_COUPON) is printed on the coupon printer
	 * (PRINT_COUPON), the composed coupon is printed as a picture.
	 */
	@Test
	public void promotionCouponsArePrinted() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos")).start().signOn();
		pos.keys("4000417025005", ENTER, "4712", ENTER, 'T', "10.00", 'C');
		String coupon = pos.waitFor("devices/FiscalPrinter.1-coupon.txt", "CHOCOLATE 10% OFF NEXT VISIT");
		assertTrue(coupon, coupon.matches("(?s).*\n2@@9\\d{11}\n.*"));
		String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "[bitmap bmp/cpn_");
		assertTrue(receipt, receipt.matches("(?s).*TOTAL +4\\.39.*CHANGE +5\\.61.*"));
	}

	/**
	 * The chocolate sold in a cancelled and in a suspended sale prints no coupon, there
	 * nor later; a paid sale of it prints its own coupon and composed coupon only.
	 */
	@Test
	public void onlyPaidSalesPrintCoupons() throws Exception
	{
		File home = tmp.newFolder("pos");
		pos = new PosProcess(home);
		edit(home, "event.xml", "<action name=\"total\"", "<action name=\"suspend\" key=\"57\" flag=\"0f\" next=\"ckrReadyState\""
				+ " action-class=\"com.norsarel.asr.GdTrans\" action-code=\"5\" action-spec=\"1\"/><action name=\"total\"");
		pos.start().signOn();
		pos.keys("4000417025005", ENTER, 27);
		pos.keys("4000417025005", ENTER, 'W');
		pos.keys("4000417025005", ENTER, 'T', "10.00", 'C');
		String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "[bitmap bmp/cpn_");
		String coupon = pos.waitFor("devices/FiscalPrinter.1-coupon.txt", "CHOCOLATE 10% OFF NEXT VISIT");
		Thread.sleep(2000);
		receipt = pos.read("devices/PosPrinter.1-rec.txt");
		coupon = pos.read("devices/FiscalPrinter.1-coupon.txt");
		assertTrue(receipt, receipt.matches("(?s).*TRANSACTION CANCELED.*TRANSACTION SUSPENDED.*CHANGE.*") && receipt.split("\\[bitmap").length == 2);
		assertTrue(coupon, coupon.split("COUPON logo").length == 2);
	}

	/**
	 * The chocolate's promotion raises promo variable 5 by 0.50; paid in full, the promo
	 * variable becomes the discount tender 2 (ActionTenderPromoVar), handed back as change.
	 */
	@Test
	public void promoVariableBecomesTheDiscountTender() throws Exception
	{
		File home = tmp.newFolder("pos");
		pos = new PosProcess(home);
		configure(home, "promotender.xml", null, null);
		edit(home, "P_REGPAR.DAT", "TND:2:H:2:0:1:1:0:$:RECYCLER", "TND:2:C:2:0:1:1:0:$:PROMO BONUS");
		pos.start().signOn();
		pos.keys("4000417025005", ENTER, "4712", ENTER, 'T', 'C');
		String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "CHANGE");
		assertTrue(receipt, receipt.matches("(?s).*CASH +4\\.39\\s+PROMO BONUS +0\\.50\\s+CHANGE +0\\.50.*"));
		assertTrue(pos.read("data/S_IDC001.DAT").contains(":T::00:0000:                :02+00001+000000050"));
	}

	/**
	 * An unknown member number + J shows CLIENTE INEXISTENTE, then the new member's name is
	 * asked and the member is created and entered; the sale's promotion (1 point each 1.00) earns
	 * the member 9 points (9.60), which the next entry of the member shows.
	 */
	@Test
	public void loyaltyMemberIsCreatedEnteredAndEarnsPoints() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos")).start().signOn();
		pos.keys("4712", ENTER, "30111", 'J');
		pos.keys(383);
		pos.keys("ANA", ENTER);
		pos.waitFor("log/asr.log", "Loyalty member 1/30111 ANA points 0");
		pos.keys("3", 'X', "4712", ENTER, 'T', "10.00", 'C');
		pos.waitFor("log/asr.log", "Loyalty member 1/30111 earns 9");
		pos.keys("4712", ENTER, "30111", 'J');
		pos.waitFor("log/asr.log", "Loyalty member 1/30111 ANA points 9");
	}

	/**
	 * The loyalty service (simulator) refuses the member update of the sale: the log shows the
	 * failure and does not say the member earned the points.
	 */
	@Test
	public void refusedMemberUpdateIsNotLoggedAsEarned() throws Exception
	{
		File home = tmp.newFolder("pos");
		pos = new PosProcess(home);
		edit(home, "P_REGCONF.XML", "http://localhost:8080/cem/Loyalty?wsdl", "http://localhost:8080/simulator");
		Files.write(home.toPath().resolve("servers/cem-json/loyaltyAndPointsUpdate.1"),
				"{\"errorCode\":1,\"errorMessage\":\"CLIENTE INEXISTENTE\"}".getBytes(StandardCharsets.UTF_8));
		pos.start().signOn();
		pos.keys("4712", ENTER, "20111", 'J');
		pos.keys("3", 'X', "4712", ENTER, 'T', "10.00", 'C');
		String log = pos.waitFor("log/asr.log", "Transaction 2 ended");
		assertTrue(log, log.contains("Points update failed: CLIENTE INEXISTENTE") && !log.contains("earns"));
	}

	/**
	 * Starts the program; member 30111 (ANA), created in a first sale, earns 9 points there and is
	 * entered in the next sale.
	 */
	private void memberWithNinePoints() throws Exception
	{
		pos.start().signOn();
		pos.keys("4712", ENTER, "30111", 'J');
		pos.keys(383);
		pos.keys("ANA", ENTER);
		pos.keys("3", 'X', "4712", ENTER, 'T', "10.00", 'C');
		pos.waitFor("log/asr.log", "Loyalty member 1/30111 earns 9");
		pos.keys("4712", ENTER, "30111", 'J');
		pos.waitFor("log/asr.log", "Loyalty member 1/30111 ANA points 9");
	}

	/**
	 * With LoyaltyPointsTender: the new member earns 9 points in a first sale; in the next
	 * sale 5 of them pay 0.05 (tender 3, A; the member asked by data entry 30) and the points go
	 * store-and-forward to the member's account: 9 - 5 + 2 earned = 6 at the next entry.
	 */
	@Test
	public void loyaltyPointsPayPartOfASale() throws Exception
	{
		File home = tmp.newFolder("pos");
		pos = new PosProcess(home);
		configure(home, "points.xml", null, null);
		Files.copy(Paths.get("src/test/resources/com/norsarel/asr/jobs/promoloyalty/P_REGAS.XML"), home.toPath().resolve("P_REGAS.XML"));
		edit(home, "P_REGPAR.DAT", "TND:1:C:2:0:1:1:0:$:CASH\n", "TND:1:C:2:0:1:1:0:$:CASH\nTND:3:C:2:0:1:1:0:$:POINTS\n");
		edit(home, "event.xml", "<event name=\"tenderization\" flag=\"01\" max=\"10\" dec=\"99\" title=\"84\">",
				"<event name=\"tenderization\" flag=\"01\" max=\"10\" dec=\"99\" title=\"84\"><action name=\"pointsTender\" key=\"41\" flag=\"0f\""
				+ " max=\"10\" dec=\"99\" next=\"ckrReadyState\" alt=\"tenderization\" action-class=\"com.norsarel.asr.GdTndrs\" action-code=\"1\" action-spec=\"3\"/>");
		memberWithNinePoints();
		pos.keys('T', "0.05", 'A');
		pos.keys("1", ENTER);
		pos.keys("30111", ENTER);
		pos.keys('C');
		String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "0001 001 0003 001");
		assertTrue(receipt, receipt.matches("(?s).*TOTAL +2\\.40\\s+POINTS +0\\.05\\s+CASH +2\\.35.*"));
		pos.waitFor("log/asr.log", "points -5");
		pos.keys("4712", ENTER, "30111", 'J');
		pos.waitFor("log/asr.log", "Loyalty member 1/30111 ANA points 6");
	}

	/**
	 * At the total the member with 9 points is asked to use them (ActionLoyaltyPoints); the
	 * 9 points chosen pay 0.09 (REDEEM promotion of promo variable 7), and the account keeps the 2
	 * points the sale earns.
	 */
	@Test
	public void loyaltyPointsChosenAtTheTotalLowerIt() throws Exception
	{
		File home = tmp.newFolder("pos");
		pos = new PosProcess(home);
		configure(home, "loyaltypoints.xml", null, null);
		memberWithNinePoints();
		pos.keys('T');
		pos.keys(ENTER);
		pos.keys(ENTER);
		pos.keys('C');
		String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "0001 001 0003 001");
		assertTrue(receipt, receipt.matches("(?s).*CASH +2\\.31\\s+POINTS REDEEMED +-0\\.09.*"));
		pos.keys("4712", ENTER, "30111", 'J');
		pos.waitFor("log/asr.log", "Loyalty member 1/30111 ANA points 2");
	}
}
