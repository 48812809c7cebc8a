/*
 * Fixed input and output pairs for tender conversion and coin rounding, static Basis helpers and
 * Transact mode parsing.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Money, halo and flag rules of the action helpers. */
public class BasisRulesTest
{
	@Test
	public void foreignTenderConvertsAndRoundsToTheCoin()
	{
		TndMedia usd = new TndMedia();
		usd.dec = 2;
		usd.unit = 350; // 350 home units per 1 foreign unit
		usd.value = 1f;
		assertEquals(35000, usd.fc2hc(100)); // 1.00 USD -> 350.00
		assertEquals(100, usd.hc2fc(35000));
		assertEquals("350.00", usd.editXrate(false));
		TndMedia cash = new TndMedia();
		cash.coin = 5;
		// With coin 5, 1233 rounds to 1235 and 1232 to 1230, the nearest multiple of 5 in each
		// case.
		assertEquals(1235, cash.round(1233));
		assertEquals(1230, cash.round(1232));
	}

	@Test
	public void haloLimitAndFlagSubcode()
	{
		assertEquals(5000, Basis.limitBy(0x53));
		assertEquals(0, Basis.sc_value(0));
		assertEquals(2, Basis.sc_value(64));
		assertEquals(1, Basis.sc_value(128));
		// The time is packed as hhmm, so 905 is shown as 09:05.
		assertEquals("09:05", Basis.editTime(905));
	}

	@Test
	public void transactionModesFromConfiguration()
	{
		assertEquals(1, Transact.getModeFromString("Gross"));
		assertEquals(-1, Transact.getModeFromString(null));
		// A numeric string is taken as the mode itself, and null gives -1.
		assertEquals(5, Transact.getModeFromString("5"));
	}
}
