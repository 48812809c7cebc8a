package com.norsarel.asr;

/**
 * Sales-total table over a sales file (SlsIo): one entry per record of the file, keyed by the
 * 4-digit record key, with one pending Sales per block. The pending amounts of the current
 * transaction are written to the file by write() and then cleared.
 */
class TableSls
{
	final SlsIo io;
	/** Record keys (record n has key[n-1]). */
	int[] key;
	/** Record number of the parent group (0 = none). */
	int[] grp;
	/** Record texts. */
	String[] text;
	/** Record flags. */
	int[] flag;
	/** Record rates. */
	int[] rate;
	/** Pending amounts: sales[rec-1][blk]. */
	Sales[][] sales;
	/** Log of the amounts written (logger sales_total_&lt;id&gt;). */
	final TableSalesLogger logger;

	/**
	 * Loads the record keys of the file. Record layout before the totals blocks:
	 * key [':' text(20) [':' group(4) [':' flag(hex 4) [':' rate(4)]]]], as far as the
	 * room before the totals blocks goes.
	 */
	TableSls(SlsIo parent)
	{
		io = parent;
		int n = 0;
		// Records are counted until the first read that fails, so a gap ends the table.
		while (parent.read(n + 1) > 0)
			n++;
		key = new int[n];
		grp = new int[n];
		text = new String[n];
		flag = new int[n];
		rate = new int[n];
		// At least one block per record, so add and write always have a block 0 slot.
		int blocks = parent.block == null || parent.block.length < 1 ? 1 : parent.block.length;
		sales = new Sales[n][blocks];
		for (int rec = 0; rec < n; rec++)
		{
			text[rec] = "";
			for (int blk = 0; blk < blocks; blk++)
				sales[rec][blk] = new Sales();
			if (parent.read(rec + 1) < 1)
				continue;
			try
			{
				key[rec] = parent.scanNum(parent.fixSize);
				// hdr is the room between the key and the first block. The text needs 21 (':' plus
				// 20), the group 26 (plus ':' and 4), the flag 31, and the rate 36.
				int hdr = parent.blockPos(0) - parent.fixSize;
				if (hdr >= 21 && parent.pb.charAt(parent.fixSize) == ':')
				{
					parent.scan(':');
					text[rec] = parent.scan(20).trim();
					if (hdr >= 26)
						grp[rec] = parent.scan(':').scanNum(4);
					if (hdr >= 31)
						flag[rec] = parent.scan(':').scanHex(4);
					if (hdr >= 36)
						rate[rec] = parent.scan(':').scanNum(4);
				}
			}
			catch (NumberFormatException e)
			{
				parent.error(e, false);
			}
		}
		// The logger is given the column of the text, just after the key and ':', when the header
		// holds one; otherwise it gets 0.
		logger = new TableSalesLogger(parent, parent.blockPos(0) - parent.fixSize >= 21 ? parent.fixSize + 1 : 0, 20);
	}

	/** 1-based record number of the key, 0 when not in the table. */
	int find(int k)
	{
		for (int rec = 0; rec < key.length; rec++)
			if (key[rec] == k)
				return rec + 1;
		return 0;
	}

	/** Adds to one block of record rec, or to all its blocks when blk &lt; 0. */
	void add(int rec, int blk, int items, long total)
	{
		// rec is 1-based and must be within 1..key.length. A blk beyond the row is ignored.
		Sales[] row = sales[rec - 1];
		if (blk < 0)
			for (Sales s : row)
				s.add(items, total);
		else if (blk < row.length)
			row[blk].add(items, total);
	}

	/** Writes the pending amounts of block 0 into block blk of another file of the same records. */
	void writeTo(SlsIo other, int blk)
	{
		for (int rec = 0; rec < sales.length; rec++)
			if (!sales[rec][0].isZero())
				sales[rec][0].write(rec + 1, blk, other);
	}

	/** Writes the pending amounts to the file and clears them. */
	void write()
	{
		for (int rec = 0; rec < sales.length; rec++)
			for (int blk = 0; blk < sales[rec].length; blk++)
				if (!sales[rec][blk].isZero())
				{
					sales[rec][blk].write(rec + 1, blk, io);
					logger.add(rec, key[rec], blk, sales[rec][blk].items, sales[rec][blk].total);
				}
		logger.write();
		// Cleared only after everything was written and logged; reset() also empties the logger.
		reset();
	}

	void reset()
	{
		logger.reset();
		for (Sales[] row : sales)
			for (Sales s : row)
				s.set(0, 0L);
	}
}
