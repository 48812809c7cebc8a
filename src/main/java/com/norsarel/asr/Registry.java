/*
 * Posts amounts into shared static totals and reads them back. Tender postings go through
 * GdRegis.accumTnd. Lookups use Table.reg.find, whose result is a 1-based row index, with values
 * below 1 meaning the row is absent. Reads return immutable Record snapshots taken from the sales
 * table, or from the lREG and lPOT blocks filled by a read call.
 */
package com.norsarel.asr;

public class Registry {

	static final int S_REG_C_ROA = 5;
	static final int S_REG_C_PAIDOUT = 6;

	public void addEffective(long total) {
		Itemdata itmEffective = Item.create();
		// The effective amount is posted as tender 1 with a count of one.
		itmEffective.pos = total;
		itmEffective.tnd = 1;
		itmEffective.cnt = 1;
		GdRegis.accumTnd(itmEffective, 1, itmEffective.cnt, itmEffective.pos);
	}

	public void addRingTime(int cnt) {
		// Looks up record 9 with sub-record 4 when the transaction mode exceeds 1, and 5
		// otherwise; for example, mode 2 selects sub-record 4.
		int rec = Table.reg.find(9, ((Struc.tra.mode > 1) ? 4 : 5));

		if (rec > 0) {
			Table.reg.sales[rec-1][0].set(cnt, Basis.sec_diff(Struc.tra.tim));
		}
	}

	public void voidEffective(long total) {
		Itemdata itmEffective = Item.create();
		// Same posting as addEffective with the sign flipped, so voiding 500 posts -500.
		itmEffective.pos = -total;
		itmEffective.tnd = 1;
		itmEffective.cnt = 1;
		GdRegis.accumTnd(itmEffective, 1, itmEffective.cnt, itmEffective.pos);
	}

	public void addTender(Item tender) {
		GdRegis.accumTnd(tender, 1, tender.cnt, tender.pos);
	}

	public void voidTender(Item tender) {
		// Reverses addTender(Item) by negating the amount while keeping the count positive.
		GdRegis.accumTnd(tender, 1, tender.cnt, - tender.pos);
	}

	public void addTender(int tender, long amount) {
		Itemdata itm = Item.create();
		itm.pos = amount;
		itm.tnd = tender;
		itm.cnt = 1;
		GdRegis.accumTnd(itm, 1, itm.cnt, itm.pos);
	}

	public void add(int code, int subCode, int size, long total) {
		GdRegis.accumReg(code, subCode, size, total);
	}

	public boolean isZero(int record, int subRecord) {
		int rec = 0;
		// A missing record reports false rather than zero.
		if ((rec = Table.reg.find(record, subRecord)) < 1) {
			return false;
		}
		Sales sls = Table.reg.sales[rec-1][0];
		if (sls.isZero()) {
			return true;
		}
		return sls.total == 0;
	}

	public static class Record {
		public final int items;
		public final int trans;
		public final long total;

		Record(int items, long total, int trans) {
			this.items = items;
			this.trans = trans;
			this.total = total;
		}

		@Override
		public String toString() {
			return "(tran=" + trans + ",items=" + items + ",total=" + total + ")";
		}

		Record add(Record other) {
			if (other == null) {
				return this;
			}
			// Returns a new Record and leaves the receiver unchanged; a null argument returns the
			// receiver itself.
			return new Record(items + other.items, total + other.total, trans + other.trans);
		}

		Record subtract(Record other) {
			if (other == null) {
				return this;
			}
			return new Record(items - other.items, total - other.total, trans - other.trans);
		}
	}

	public Record getRecord(int record, int subRecord) {
		int rec = 0;
		if ((rec = Table.reg.find(record, subRecord)) < 1) {
			return null;
		}
		// The sales table supplies no transaction count, so trans is always 0 here.
		return new Record(Table.reg.sales[rec-1][0].items, Table.reg.sales[rec-1][0].total, 0);
	}

	public Record getRecordFromSREG(int record, int subRecord, int sel) {
		int rec = 0;
		if ((rec = Table.reg.find(record, subRecord)) < 1) {
			return null;
		}
		// A positive read result means block 0 is used for the Record; otherwise null is returned.
		if (Table.lREG.read(rec, sel) > 0) {
			return new Record(Table.lREG.block[0].items, Table.lREG.block[0].total, Table.lREG.block[0].trans);
		}
		return null;
	}

	public Record getRecordFromSREG(int record, int subRecord) {
		return getRecordFromSREG(record, subRecord, -1);
	}

	public Record getRecordFromSPOT(int record, int subRecord) {
		return getRecordFromSPOT(record, subRecord, -1);
	}

	public Record getRecordFromSPOT(int record, int subRecord, int selection) {
		int rec = 0;
		if ((rec = Table.reg.find(record, subRecord)) < 1) {
			return null;
		}
		if (Table.ckrRead(rec, selection) > 0) {
			return new Record(Table.lPOT.block[0].items, Table.lPOT.block[0].total, Table.lPOT.block[0].trans);
		}
		return null;
	}

	public void initServerChecker(int sel, int checker, int ac) {
		Basis.netio.regckr(sel, checker, ac);
	}

	public void reset() {
		Table.act.reset();
		Table.dpt.reset();
		Table.reg.reset();
		Table.slm.reset();
	}

	public void addDpt(int dpt, int blk, int items, long total) {
		// Table.accumDpt reads the global Struc.itm, so a fresh item carrying the department is
		// swapped in. The previous item is restored in finally even if accumulation throws.
		Itemdata item = Struc.itm;
		try {
			Struc.itm = Item.create();
			Struc.itm.dpt = dpt;
			Table.accumDpt(blk, items, total);
		} finally {
			Struc.itm = item;
		}
	}

}
