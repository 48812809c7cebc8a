// Stand-in for a JavaPOS BillAcceptor device service: during a deposit each line written to the
// input file <deviceDir>/<logicalName>.in is an inserted bill (its value); it is held in escrow
// and reported by a data event (DepositAmount grows by it; data events stay enabled, as the
// program enables them once and reads each bill as the rise of DepositAmount); directIO 1001
// rejects the bill in escrow (it leaves the deposit; DepositAmount keeps it, so the next bill's
// rise is that bill), 1000 accepts it. endDeposit adds the deposit to the cash counts, kept per
// denomination in <deviceDir>/<logicalName>.counts (";value:count,..."). A status event
// BACC_STATUS_FULL is sent when the bills reach the entry's prop Capacity.
package com.norsarel.jposstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import jpos.BillAcceptorConst;
import jpos.JposException;
import jpos.config.JposEntry;

public class BillAcceptorService extends StubService implements BillAcceptorConst
{
	private static final int ACCEPT = 1000;
	private static final int REJECT = 1001;

	private final Map<Integer, Integer> counts;
	private final Map<Integer, Integer> deposit = new TreeMap<Integer, Integer>();
	private boolean depositing;
	private int depositAmount;
	private int escrow;

	public BillAcceptorService(String logicalName, JposEntry entry)
	{
		super(logicalName, entry);
		counts = loadCounts(this);
	}

	public synchronized void beginDeposit() throws JposException
	{
		requireEnabled();
		deposit.clear();
		depositAmount = 0;
		escrow = 0;
		depositing = true;
	}

	public synchronized void fixDeposit() throws JposException
	{
		requireEnabled();
		depositing = false;
	}

	public synchronized void pauseDeposit(int control) throws JposException
	{
		requireEnabled();
		depositing = control == BACC_DEPOSIT_RESTART;
	}

	/** Ends the deposit: the deposited bills go to the cash counts. */
	public synchronized void endDeposit(int success) throws JposException
	{
		requireEnabled();
		depositing = false;
		escrow = 0;
		for (Map.Entry<Integer, Integer> e : deposit.entrySet())
			addCount(counts, e.getKey().intValue(), e.getValue().intValue());
		saveCounts(this, counts);
		checkFull();
	}

	public synchronized int getDepositAmount() throws JposException
	{
		requireOpen();
		return depositAmount;
	}

	public synchronized String getDepositCounts() throws JposException
	{
		requireOpen();
		return format(deposit);
	}

	public synchronized void readCashCounts(String[] cashCounts, boolean[] discrepancy) throws JposException
	{
		requireEnabled();
		cashCounts[0] = format(counts);
		// Always false here. In JavaPOS the device can report through discrepancy that its counts
		// may be wrong.
		discrepancy[0] = false;
	}

	/** Sets the counts of the denominations given. */
	public synchronized void adjustCashCounts(String cashCounts) throws JposException
	{
		requireEnabled();
		counts.putAll(parse(cashCounts));
		saveCounts(this, counts);
		checkFull();
	}

	public synchronized void directIO(int command, int[] data, Object object) throws JposException
	{
		requireEnabled();
		if (command == REJECT)
		{
			if (escrow > 0)
			{
				addCount(deposit, escrow, -1);
				if (deposit.get(Integer.valueOf(escrow)).intValue() == 0)
					deposit.remove(Integer.valueOf(escrow));
				escrow = 0;
			}
		}
		else if (command == ACCEPT)
			escrow = 0;
		else
			super.directIO(command, data, object);
	}

	protected void input(String line) throws JposException
	{
		Integer value = number(line, "bill value");
		if (value == null)
			return;
		final int bill = value.intValue();
		synchronized (this)
		{
			if (!depositing)
			{
				log.warn("Bill " + bill + " returned: no deposit");
				return;
			}
		}
		queueData(0, new Runnable()
		{
			public void run()
			{
				synchronized (BillAcceptorService.this)
				{
					addCount(deposit, bill, 1);
					depositAmount += bill;
					escrow = bill;
				}
			}
		});
	}

	protected boolean keepsDataEventEnabled()
	{
		return true;
	}

	private void checkFull()
	{
		int capacity = getInt("Capacity");
		int bills = 0;
		for (Integer n : counts.values())
			bills += n.intValue();
		if (capacity > 0 && bills >= capacity)
			fireStatus(BACC_STATUS_FULL);
	}

	// ------------------------------------------------------------ cash counts ";value:count,..."

	static Map<Integer, Integer> parse(String s)
	{
		Map<Integer, Integer> m = new TreeMap<Integer, Integer>();
		if (s == null)
			return m;
		String bills = s.indexOf(';') >= 0 ? s.substring(s.indexOf(';') + 1) : s;
		for (String part : bills.split(","))
		{
			String[] vc = part.trim().split(":");
			if (vc.length == 2)
				m.put(Integer.valueOf(vc[0].trim()), Integer.valueOf(vc[1].trim()));
		}
		return m;
	}

	static String format(Map<Integer, Integer> m)
	{
		StringBuilder sb = new StringBuilder(";");
		for (Map.Entry<Integer, Integer> e : m.entrySet())
			sb.append(sb.length() > 1 ? "," : "").append(e.getKey()).append(':').append(e.getValue());
		return sb.toString();
	}

	static void addCount(Map<Integer, Integer> m, int value, int n)
	{
		Integer old = m.get(Integer.valueOf(value));
		m.put(Integer.valueOf(value), Integer.valueOf((old == null ? 0 : old.intValue()) + n));
	}

	/** Counts from the counts file, else from the entry's prop InitialCounts. */
	static Map<Integer, Integer> loadCounts(StubService s)
	{
		File f = new File(s.dir(), s.logicalName + ".counts");
		try
		{
			if (f.isFile())
				return parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim());
		}
		catch (IOException e)
		{
			s.log.error("Cannot read " + f + ": " + e);
		}
		Object init = s.entry.getPropertyValue("InitialCounts");
		return parse(init == null ? null : init.toString());
	}

	static void saveCounts(StubService s, Map<Integer, Integer> m) throws JposException
	{
		File f = new File(s.dir(), s.logicalName + ".counts");
		try
		{
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), format(m).getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new JposException(JPOS_E_FAILURE, "Cannot write " + f, e);
		}
	}
}
