package com.norsarel.asr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Customer display agenda: the videos play only within the hours of the first
 * P_REGVID record (HHMM, both ends included), otherwise the images are shown.
 */
public class GdPosCIDTest {

	@Test
	public void videoAgendaPlaysWithinItsHoursOnly() {
		GdPosCID cid = new GdPosCID();

		cid.videoAgendaHourStart = 800;
		cid.videoAgendaHourEnd = 2000;
		// Both ends are included: 800 and 2000 match, and one minute outside either end does not.
		assertTrue(cid.isVideoAgendaAvailable(800));
		assertTrue(cid.isVideoAgendaAvailable(1405));
		assertTrue(cid.isVideoAgendaAvailable(2000));
		assertFalse(cid.isVideoAgendaAvailable(759));
		assertFalse(cid.isVideoAgendaAvailable(2001));

		// a window across midnight never matches
		cid.videoAgendaHourStart = 2200;
		cid.videoAgendaHourEnd = 600;
		// A start after the end leaves no time that matches, on either side of midnight.
		assertFalse(cid.isVideoAgendaAvailable(2300));
		assertFalse(cid.isVideoAgendaAvailable(500));
	}
}
