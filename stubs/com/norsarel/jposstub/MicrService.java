// Stand-in for a JavaPOS MICR (cheque reader) device service: each line written to the input file
// <deviceDir>/<logicalName>.in is the code line of a cheque read (e.g. "t021000021t 1234567890o
// 0101"); it is delivered as a data event with RawData. Insertion and removal end at once.
package com.norsarel.jposstub;

import jpos.JposException;
import jpos.config.JposEntry;

public class MicrService extends StubService
{
	public MicrService(String logicalName, JposEntry entry)
	{
		super(logicalName, entry);
	}

	protected void input(final String line) throws JposException
	{
		queueData(0, new Runnable()
		{
			public void run()
			{
				put("RawData", line);
			}
		});
	}
}
