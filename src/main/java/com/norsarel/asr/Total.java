package com.norsarel.asr;

/**
 * One totals block of a sales record (S_REG, S_POT ...): transactions, items and amount.
 * Edited into the record as trans(4) items(6) total(14), signed amounts with a leading '-'.
 */
class Total
{
	int trans;
	int items;
	long total;

	/** Adds a delta (one more transaction). */
	void update(int items, long total)
	{
		// Every update counts one transaction, whatever the number of items.
		this.trans++;
		this.items += items;
		this.total += total;
	}

	/** Appends this block to the record being built. */
	void edit(LocalPOT io)
	{
		// These widths must match the parsing in Table.ckrRead (4, 6, 14).
		io.push(FmtIo.editNum(trans, 4));
		io.push(FmtIo.editNum(items, 6));
		io.push(FmtIo.editNum(total, 14));
	}
}
