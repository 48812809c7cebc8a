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

	/** The program opens its drawers without claiming them (shared with other applications). */
	protected boolean sharable()
	{
		return true;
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
		later("closeAfterMs", 3000, "close", new Runnable()
		{
			public void run()
			{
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
		});
	}

	/** Waits until the drawer is closed. */
	public synchronized void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay) throws JposException
	{
		// The beep arguments are ignored; in JavaPOS the device beeps once beepTimeout passes with
		// the drawer still open.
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
