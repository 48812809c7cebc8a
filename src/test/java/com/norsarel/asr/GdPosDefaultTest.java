package com.norsarel.asr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GdPosDefaultTest {

	/** A transaction view row fills the 42 journal columns: text cut, numbers right aligned. */
	@Test
	public void transViewRowFitsTheJournal() {
		// The description is cut to its column, and a field past the last column ("note") is
		// dropped.
		String row = GdPosDefault.formatRow(new Object[] { "-S", "BREAD WHITE LARGE LOAF", " 1", "2.35", "-2.35", "note" });
		assertEquals(42, row.length());
		assertEquals("-SBREAD WHITE LARG   1      2.35     -2.35", row);
		// Missing columns and null text are still padded to the full width.
		assertEquals(42, GdPosDefault.formatRow(new Object[] { "S", null, "2" }).length());
	}
}
