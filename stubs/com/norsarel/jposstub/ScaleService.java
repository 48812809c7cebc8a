// Stand-in for a JavaPOS Scale device service: the weight (in the scale's units, e.g. grams) is
// read from the file <deviceDir>/<logicalName>.weight, else from the entry's prop Weight. A
// synchronous readWeight waits up to its timeout for a weight above 0 (else JPOS_E_TIMEOUT); in
// asynchronous mode the weight comes as a data event whose status is the weight. directIO 604
// (the program's read-weight command) gives the weight in data[0].
package com.norsarel.jposstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jpos.JposException;
import jpos.config.JposEntry;

public class ScaleService extends StubService
{
	private static final int READ_WEIGHT = 604;

	private int asyncRequest;

	public ScaleService(String logicalName, JposEntry entry)
	{
		super(logicalName, entry);
	}

	/** The weight on the scale now. */
	protected int weight()
	{
		File f = new File(dir(), logicalName + ".weight");
		if (f.isFile())
		{
			try
			{
				String s = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
				return s.length() == 0 ? 0 : Integer.parseInt(s);
			}
			catch (IOException e)
			{
				log.warn("Cannot read " + f + ": " + e);
			}
			catch (NumberFormatException e)
			{
				log.warn("Not a weight in " + f + ": " + e.getMessage());
			}
			return 0;
		}
		return entry.hasPropertyWithName("Weight") ? Integer.parseInt(entry.getPropertyValue("Weight").toString().trim()) : 0;
	}

	public void readWeight(final int[] weightData, final int timeout) throws JposException
	{
		requireEnabled();
		if (!getBool("AsyncMode"))
		{
			int w = waitWeight(timeout);
			if (w <= 0)
				throw new JposException(JPOS_E_TIMEOUT, "No weight");
			weightData[0] = w;
			return;
		}
		final int request;
		synchronized (this)
		{
			request = ++asyncRequest;
		}
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				final int w = waitWeight(timeout);
				synchronized (ScaleService.this)
				{
					if (request != asyncRequest)
						return;
				}
				if (w > 0)
					queueData(w, new Runnable()
					{
						public void run()
						{
							put("ScaleLiveWeight", Integer.valueOf(w));
						}
					});
				else
					fireError(JPOS_E_TIMEOUT, 0, JPOS_EL_INPUT);
			}
		}, "jposstub-" + logicalName + "-read");
		t.setDaemon(true);
		t.start();
	}

	/** Cancels a pending asynchronous read. */
	public synchronized void clearInput() throws JposException
	{
		super.clearInput();
		asyncRequest++;
	}

	public void displayText(String text) throws JposException
	{
		requireEnabled();
		put("DisplayText", text);
	}

	public void directIO(int command, int[] data, Object object) throws JposException
	{
		requireEnabled();
		if (command == READ_WEIGHT && data != null && data.length > 0)
			data[0] = weight();
		else
			super.directIO(command, data, object);
	}

	/** Waits up to timeout ms (-1 = no limit) for a weight above 0; 0 when none came. */
	private int waitWeight(int timeout)
	{
		long end = System.currentTimeMillis() + timeout;
		for (;;)
		{
			int w = weight();
			if (w > 0 || (timeout >= 0 && System.currentTimeMillis() >= end))
				return w;
			try
			{
				synchronized (this)
				{
					if (state == JPOS_S_CLOSED)
						return 0;
				}
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				return 0;
			}
		}
	}
}
