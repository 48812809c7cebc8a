// Stand-in for a JavaPOS MSR (card reader) device service: each line written to the input file
// <deviceDir>/<logicalName>.in is a card swiped, "track 2" or "track 1|track 2" (e.g.
// "B4000001234567899^PEREZ/JUAN^2912101|4000001234567899=2912101"); it is delivered as a data
// event with Track1Data / Track2Data.
package com.norsarel.jposstub;

import java.nio.charset.StandardCharsets;

import jpos.JposException;
import jpos.config.JposEntry;

public class MsrService extends StubService
{
	public MsrService(String logicalName, JposEntry entry)
	{
		super(logicalName, entry);
	}

	protected void input(String line) throws JposException
	{
		int bar = line.indexOf('|');
		final String track1 = bar < 0 ? "" : line.substring(0, bar);
		final String track2 = line.substring(bar + 1);
		queueData(0, new Runnable()
		{
			public void run()
			{
				put("Track1Data", track1.getBytes(StandardCharsets.ISO_8859_1));
				put("Track2Data", track2.getBytes(StandardCharsets.ISO_8859_1));
			}
		});
	}
}
