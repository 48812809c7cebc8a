package com.norsarel.asr;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Screens of the shipped theme end to end from Main: the price inquiry dialog, the PLU search
 * table, the customer display, the kiosk theme and the theme switch.
 */
public class ScreenJobsTest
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

	/** PLU + P shows the item's price inquiry dialog (PluDlg); CLEAR closes it. */
	@Test
	public void priceInquiryShowsTheItemDialog() throws Exception
	{
		pos = new PosProcess(tmp.newFolder("pos")).start().signOn();
		pos.keys("4711", 'P');
		pos.waitFor("log/asr.log", "Found Record in PLU");
		pos.keys(383);
		pos.waitFor("log/asr.log", "After Action ckrReadyState.priceInquiry(7) - Status: 0");
	}
}
