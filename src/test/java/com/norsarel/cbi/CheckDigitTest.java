/*
 * Checks DvAmex on one 26-digit voucher: it passes as written, fails when position 25 changes, and
 * fails when the string is one digit short.
 */
package com.norsarel.cbi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The check-digit self tests of the voucher verifiers. */
public class CheckDigitTest {

	@Test
	public void amexWeightsTheFirst24DigitsAndComparesPosition25() {
		DvAmex dv = new DvAmex();
		assertTrue(dv.verify("22055723607555055518895315", ' '));
		assertFalse(dv.verify("22055723607555055518895325", ' '));
		assertFalse(dv.verify("2205572360755505551889531", ' '));
	}
}
