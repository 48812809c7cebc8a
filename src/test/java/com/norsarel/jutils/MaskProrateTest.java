/*
 * Checks Mask's digit masks, pattern filling and date/time formatting, and that Prorate splits a
 * total over weights so the shares add up exactly.
 */
package com.norsarel.jutils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MaskProrateTest {

	@Test
	public void numericMaskFillsDigitPlacesFromTheRight() {
		assertEquals("0042", Mask.applyNumericMask(42, "0000"));
		// A 9 place stays blank once the digits run out, a 0 place prints a digit, and # is copied
		// as is.
		assertEquals("    12#34", Mask.applyNumericMask(1234, "999990#00"));
		assertEquals("       -12.34", Mask.applyNumericMask(-1234, "-9,999,990.00"));
		assertEquals("-1,234,567.89", Mask.applyNumericMask(-123456789, "-9,999,990.00"));
		assertEquals("012345678-9", Mask.applyPattern("123456789", '0', "#########-#"));
		assertEquals("2026-12-05 13:45", Mask.applyYYMMDDDateMask(261205, "YYYY-MM-DD") + " " + Mask.applyTimeMask(134501, "hh:mm"));
	}

	@Test
	public void prorateSharesSumToTotalByLargestRemainder() {
		assertEquals(Arrays.asList(17L, 33L, 50L), Prorate.create(Arrays.asList(100L, 200L, 300L), 100).get());
		// Each exact share is 33.33; the floors add up to 99, and the leftover unit goes to the
		// first of the tied shares.
		assertEquals(Arrays.asList(34L, 33L, 33L), Prorate.create(Arrays.asList(1L, 1L, 1L), 100).get());
		assertEquals(Arrays.asList(3L, 2L), Prorate.create(Arrays.asList(0L, 0L), 5).get());
	}
}
