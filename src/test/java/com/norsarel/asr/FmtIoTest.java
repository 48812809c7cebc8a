/*
 * Checks FmtIo's fixed-width number and text edits, half-away-from-zero rounding, weighted check
 * digits and YYMMDD date arithmetic against worked values.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Edit, rounding and check-digit rules of the fixed-format records. */
public class FmtIoTest
{
	@Test
	public void editNumRightAlignsWithZerosAndKeepsTheLastDigits()
	{
		assertEquals("0042", FmtIo.editNum(42, 4));
		// 12345 does not fit four places, so only the low digits "2345" are kept.
		assertEquals("2345", FmtIo.editNum(12345, 4));
		// The sign takes one of the four places: -42 becomes "-042".
		assertEquals("-042", FmtIo.editNum(-42, 4));
	}

	@Test
	public void editKeyIsHexSoTerminalIdsReadBack()
	{
		// REG "012" parsed as hex is 18; editKey gives "012" again (Terminal.getTerminalNumber)
		assertEquals("012", FmtIo.editKey(Integer.parseInt("012", 16), 3));
		assertEquals("00FF", FmtIo.editKey(255, 4));
	}

	@Test
	public void editDecAndEditTxt()
	{
		assertEquals("123.45", FmtIo.editDec(12345, 2));
		// -5 with two decimals keeps the leading zero as "-0.05"; with zero decimals no point is
		// written.
		assertEquals("-0.05", FmtIo.editDec(-5, 2));
		assertEquals("7", FmtIo.editDec(7, 0));
		// A number is right-aligned with spaces, while a string longer than the width is cut on
		// the right.
		assertEquals("   12", FmtIo.editTxt(12, 5));
		assertEquals("ab", FmtIo.editTxt("abc", 2));
		assertEquals("**ab**", FmtIo.center("ab", 6, '*'));
	}

	@Test
	public void roundByRoundsTheQuotientHalfAwayFromZero()
	{
		// rate 200 (20.0%) on 1000 gives 200, as TaxRates.collect relies on
		assertEquals(200, FmtIo.roundBy(200L * 1000, 1000));
		// 1250/100 is 12.5 and rounds up to 13, 1249/100 is 12.49 and gives 12, and -12.5 goes to
		// -13.
		assertEquals(13, FmtIo.roundBy(1250, 100));
		assertEquals(12, FmtIo.roundBy(1249, 100));
		assertEquals(-13, FmtIo.roundBy(-1250, 100));
	}

	@Test
	public void eanCheckDigit()
	{
		String weights = "3131313131313131313131";
		// The weights alternate 3 and 1 with modulus 10. A zero result means the check digit
		// holds, and a positive one means it does not.
		assertEquals(0, FmtIo.cdgCheck("4006381333931", weights, 10));
		assertEquals(true, FmtIo.cdgCheck("4006381333932", weights, 10) > 0);
		// cdgSetup replaces the last digit with the computed check digit.
		assertEquals("4006381333931", FmtIo.cdgSetup("4006381333930", weights, 10));
	}

	@Test
	public void datesAreYymmdd()
	{
		assertEquals(240301, FmtIo.incDates(240228, 2));
		assertEquals(-1, FmtIo.cmpDates(231231, 240101));
		// The YYMMDD value is edited as DD/MM/YY.
		assertEquals("05/03/24", FmtIo.editDate(240305));
	}
}
