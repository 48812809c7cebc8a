// Stand-in for a JavaPOS BillDispenser device service, and for a CashChanger (cash recycler: the
// same counts, readCashCounts, adjustCashCounts and dispenseCash): keeps the bill counts per
// denomination in <deviceDir>/<logicalName>.counts (first from the entry's prop InitialCounts); dispenseCash takes
// the bills off (JPOS_EBDSP_OVERDISPENSE when short) and records them in
// <deviceDir>/<logicalName>.txt. Status events use the codes the program reads: 2 empty,
// 3 near empty (count at or below prop NearEmpty, default 5), 13 bills taken (prop takeAfterMs,
// default 2000 ms, after dispensing). directIO 1100 gives the last dispensed bills (String[0]),
// 1101 the status per denomination (";s,s,..." with 0 ok, 3 near empty, 2 empty).
package com.norsarel.jposstub;

import java.util.Map;

import jpos.BillDispenserConst;
import jpos.JposException;
import jpos.config.JposEntry;

public class BillDispenserService extends StubService implements BillDispenserConst
{
	private static final int DISPENSED = 1100;
	private static final int LOW_INDICATORS = 1101;
	private static final int EMPTY = 2;
	private static final int NEAR_EMPTY = 3;
	private static final int BILLS_TAKEN = 13;

	private final Map<Integer, Integer> counts;
	private String lastDispensed = ";";

	public BillDispenserService(String logicalName, JposEntry entry)
	{
		super(logicalName, entry);
		counts = BillAcceptorService.loadCounts(this);
	}

	public synchronized void readCashCounts(String[] cashCounts, boolean[] discrepancy) throws JposException
	{
		requireEnabled();
		cashCounts[0] = BillAcceptorService.format(counts);
		// Always false in this stub, while a JavaPOS device may report through discrepancy that
		// its counts may be wrong.
		discrepancy[0] = false;
	}

	/** Sets the counts of the denominations given. */
	public synchronized void adjustCashCounts(String cashCounts) throws JposException
	{
		requireEnabled();
		counts.putAll(BillAcceptorService.parse(cashCounts));
		BillAcceptorService.saveCounts(this, counts);
	}

	public synchronized void dispenseCash(String cashCounts) throws JposException
	{
		requireEnabled();
		Map<Integer, Integer> out = BillAcceptorService.parse(cashCounts);
		for (Map.Entry<Integer, Integer> e : out.entrySet())
		{
			Integer have = counts.get(e.getKey());
			if (have == null || have.intValue() < e.getValue().intValue())
				throw new JposException(JPOS_E_EXTENDED, JPOS_EBDSP_OVERDISPENSE, "Not enough bills of " + e.getKey());
		}
		int status = 0;
		for (Map.Entry<Integer, Integer> e : out.entrySet())
		{
			BillAcceptorService.addCount(counts, e.getKey().intValue(), -e.getValue().intValue());
			int s = slotStatus(counts.get(e.getKey()).intValue());
			if (s == EMPTY || (s == NEAR_EMPTY && status == 0))
				status = s;
		}
		lastDispensed = BillAcceptorService.format(out);
		BillAcceptorService.saveCounts(this, counts);
		append("", "dispensed " + lastDispensed + "\n");
		if (status != 0)
			fireStatus(status);
		later("takeAfterMs", 2000, "take", new Runnable()
		{
			public void run()
			{
				fireStatus(BILLS_TAKEN);
			}
		});
	}

	public synchronized void directIO(int command, int[] data, Object object) throws JposException
	{
		requireEnabled();
		if (command == DISPENSED && object instanceof String[])
			((String[]) object)[0] = lastDispensed;
		else if (command == LOW_INDICATORS && object instanceof String[])
		{
			StringBuilder sb = new StringBuilder(";");
			for (Integer n : counts.values())
				sb.append(sb.length() > 1 ? "," : "").append(slotStatus(n.intValue()));
			((String[]) object)[0] = sb.toString();
		}
		else
			super.directIO(command, data, object);
	}

	private int slotStatus(int count)
	{
		int near = entry.hasPropertyWithName("NearEmpty") ? getInt("NearEmpty") : 5;
		return count <= 0 ? EMPTY : count <= near ? NEAR_EMPTY : 0;
	}
}
