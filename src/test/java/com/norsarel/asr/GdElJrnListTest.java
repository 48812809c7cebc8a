package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GdElJrnListTest {

	/** Lines added down scroll the window up; the oldest line leaves when it is full. */
	@Test
	public void windowKeepsTheLastRowsLines() {
		// Window of 3 rows, so the fourth line added pushes L1 out.
		GdElJrnList list = new GdElJrnList(42, 3);
		for (int i = 1; i <= 4; i++)
			list.add("L" + i, true);
		assertEquals(3, list.getListCount());
		assertEquals("L2", list.getLine(0));
		assertEquals("L4", list.getLine(2));
		// With false the line goes in at the top, and the bottom line leaves.
		list.add("L0", false);
		assertEquals("L0", list.getLine(0));
		assertEquals("L3", list.getLine(2));
		// An index past the last row gives null.
		assertNull(list.getLine(3));
		list.clear();
		assertEquals(0, list.getListCount());
	}

	/** The scrollable journal rolls back through its history and stops at the first line. */
	@Test
	public void scrollableRollsThroughHistory() {
		GdElJrnList list = new GdElJrnScrollable(42, 2);
		for (int i = 1; i <= 4; i++)
			list.add("L" + i, true);
		assertEquals("L3", list.getLine(0));
		// Each roll(false) moves the window back one line: L3, then L2, then L1.
		list.roll(false);
		list.roll(false);
		assertEquals("L1", list.getLine(0));
		assertEquals("L2", list.getLine(1));
		list.roll(false); // already at the first line
		assertEquals("L1", list.getLine(0));
		// roll(true) moves forward one line.
		list.roll(true);
		assertEquals("L2", list.getLine(0));
	}
}
