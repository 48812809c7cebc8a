package com.norsarel.asr;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Promotions and loyalty end to end from Main (issue 28): the DP engine replacement with the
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

	/** Job 57: the item promotion (2x1 chocolate) and the sale promotion (5% over 30.00) are booked at the total. */
	@Test
	public void promotedItemsGetTheirDiscounts() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos")).start().signOn();
		pos.keys("4000417025005", 266, "4000417025005", 266, "13", 'X', "4712", 266, 'T', "40.00", 'C');
		String receipt = pos.waitFor("devices/PosPrinter.1-rec.txt", "CHANGE");
		assertTrue(receipt, receipt.matches("(?s).*2X1 CHOCOLATE +-1\\.99\\s+5% OVER 30\\.00 +-1\\.66\\s+TOTAL +31\\.53.*CHANGE +8\\.47.*"));
		String idc = pos.read("data/S_IDC001.DAT");
		assertTrue(idc, idc.contains(":C::49:0000:   2X1 CHOCOLATE+01000010-000000199"));
		assertTrue(idc, idc.matches("(?s).*:F::00:0001: +00001001:00\\+00015\\+000003153.*"));
	}
}
