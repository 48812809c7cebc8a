// Stand-in for a JavaPOS CashDrawer device service: openDrawer opens the drawer, which closes
// again after the entry's prop closeAfterMs (default 3000 ms); both changes are reported as
// status update events (CASH_SUE_DRAWEROPEN / CASH_SUE_DRAWERCLOSED).
package com.norsarel.jposstub;

import jpos.CashDrawerConst;
import jpos.JposException;
import jpos.config.JposEntry;

public class DrawerService extends StubService implements CashDrawerConst
{
	private boolean opened;

	public DrawerService(String logicalName, JposEntry entry)
	{
		super(logicalName, entry);
	}

	public synchronized boolean getDrawerOpened() throws JposException
	{
		requireEnabled();
		return opened;
	}

	public synchronized void openDrawer() throws JposException
	{
		requireEnabled();
		if (opened)
			return;
		opened = true;
		append("", "open\n");
		fireStatus(CASH_SUE_DRAWEROPEN);
		final long delay = entry.hasPropertyWithName("closeAfterMs") ? Long.parseLong(entry.getPropertyValue("closeAfterMs").toString()) : 3000;
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Thread.sleep(delay);
				}
				catch (InterruptedException e)
				{
				}
				synchronized (DrawerService.this)
				{
					opened = false;
					DrawerService.this.notifyAll();
				}
				try
				{
					append("", "closed\n");
				}
				catch (JposException e)
				{
					log.warn(e.getMessage());
				}
				fireStatus(CASH_SUE_DRAWERCLOSED);
			}
		}, "jposstub-" + logicalName + "-close");
		t.setDaemon(true);
		t.start();
	}

	/** Waits until the drawer is closed. */
	public synchronized void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay) throws JposException
	{
		requireEnabled();
		while (opened)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				throw new JposException(JPOS_E_FAILURE, "Interrupted", e);
			}
		}
	}
}
