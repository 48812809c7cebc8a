package com.norsarel.asr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BcrIoTest {

	/** Counts are found by value in "coins;bills"; decimal values count in hundredths. */
	@Test
	public void countsByDenominationValue() {
		// Value 5 appears twice among the bills, so the counts add: 3 + 1 = 4. The coin 0.50 is
		// found as 50.
		String counts = "0.50:10,1:4;5:3,10:2,5:1";
		assertEquals(4, BcrIo.count(counts, 1));
		assertEquals(10, BcrIo.count(counts, 50));
		assertEquals(4, BcrIo.count(counts, 5));
		assertEquals(0, BcrIo.count(counts, 20));
		assertEquals(0, BcrIo.count(null, 1));
	}
}
