// Stand-in for a JavaPOS MICR (cheque reader) device service: each line written to the input file
// <deviceDir>/<logicalName>.in is the code line of a cheque read (e.g. "t021000021t 1234567890o
// 0101"); it is delivered as a data event with RawData. beginInsertion waits (up to its timeout)
// for the cheque's line and endInsertion delivers it; a line outside an insertion is delivered at
// once. Removal ends at once.
package com.norsarel.jposstub;

import jpos.JposException;
import jpos.config.JposEntry;

public class MicrService extends StubService
{
	private boolean inserting;
	private String cheque;

	public MicrService(String logicalName, JposEntry entry)
	{
		super(logicalName, entry);
	}

	protected synchronized void input(final String line) throws JposException
	{
		if (inserting)
		{
			cheque = line;
			notifyAll();
		}
		else
			read(line);
	}

	private void read(final String line)
	{
		queueData(0, new Runnable()
		{
			public void run()
			{
				put("RawData", line);
			}
		});
	}

	/** Waits for a cheque line, timeout ms (below 0: without limit). */
	public synchronized void beginInsertion(int timeout) throws JposException
	{
		requireEnabled();
		inserting = true;
		long end = System.currentTimeMillis() + timeout;
		try
		{
			while (cheque == null && (timeout < 0 || System.currentTimeMillis() < end))
				wait(timeout < 0 ? 0 : Math.max(1, end - System.currentTimeMillis()));
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		if (cheque == null)
		{
			inserting = false;
			throw new JposException(JPOS_E_TIMEOUT, "No cheque inserted");
		}
	}

	/** Reads the cheque inserted. */
	public synchronized void endInsertion() throws JposException
	{
		requireEnabled();
		inserting = false;
		if (cheque != null)
			read(cheque);
		cheque = null;
	}
}
