package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.IOException;

/**
 * Static file handles of the terminal (control, LAN, register and checker totals, PLU and other
 * look-up files) and the in-memory sales tables with their accumulators. The handles are created
 * by open(); Struc/Basis and all actions use them unqualified.
 */
public class Table extends FmtIo
{
	/** Terminal record (shared with Struc). */
	static Terminal ctl;

	/* ---------------------------------------------------------------- files */

	/** Local checker control file. */
	static LocalCTL lCTL;
	/** Second checker control handle used only for look-ups (names). */
	static LocalCTL lCTLReadOnly;
	/** Local LAN status file. */
	static LocalLAN lLAN;
	/** Data collect (IDC) file. */
	static FileAccessIDC lIDC;
	/** Transaction journal (TRA) file. */
	static DatIo lTRA;
	/** Password file (compatibility 2). */
	static LocalPasswordFile lPAS;
	/** Password profiles. */
	static LocalPasswordProfile lPROPAS;
	/** PLU hash file. */
	static HshIo lPLU;
	/** PLU hash file on the server (read through the network). */
	static HshIo lServerPLU;
	/** Customer hash file updated by customer maintenance. */
	static HshIo lUpdateCLU;
	/** Reason codes. */
	static HshIo lRCD;
	/** Register totals (S_REG). */
	static LocalREG lREG;
	/** Checker totals (S_POT). */
	static LocalPOT lPOT;
	/** Terminal counters (S_POS): transaction number and grand total per record. */
	static LocalPOS lPOS;
	/** Pointer record of the last maintenance (LAN update) applied. */
	static LocalUpd lUpdateLAN;
	/** Counter of the printed lines. */
	static LocalCnt cntLine;
	/** Maintenance record: recno > 0 when look-ups go to the server first. */
	static LocalCnt rMNT;

	/* ---------------------------------------------------------------- tables */

	static TableReg reg;
	static TableDpt dpt;
	static TableSls slm;
	static TableSls act;

	/**
	 * Totals buffer shared by every block of lREG and lPOT: a read of a register or checker
	 * record leaves its totals in lREG.block[0] (== lPOT.block[n]).
	 */
	static final Total sharedTotal = new Total();

	/**
	 * Opens the terminal files (data/S_xxx<REG>.DAT, inq/...). A missing file is reported by the
	 * file object and gives an empty table.
	 */
	static void openFiles()
	{
		boolean v2 = Engine.isVersionCompatibility2();

		lCTL = new LocalCTL();
		lCTLReadOnly = new LocalCTL();
		lLAN = new LocalLAN();
		lIDC = new FileAccessIDC("IDC", "[IDC]", 0, 80);
		lTRA = new SeqIo("TRA", 0, 80);
		lREG = new LocalREG("REG", 1);
		// The checker file gets one block per checker record, and at least one when the control
		// file is empty. It shares sharedTotal with lREG, so reading either one overwrites the
		// totals the other left behind.
		lPOT = new LocalPOT("POT", Math.max(1, lCTLReadOnly.getSize()), sharedTotal);
		lPOS = new LocalPOS();
		lUpdateLAN = new LocalUpd();
		cntLine = new LocalCnt("CNT");
		rMNT = new LocalCnt("MNT");
		lPLU = new HshIo("PLU", 16, 80, 0, true);
		// The server PLU handle is the same object as the local one, not a second file.
		lServerPLU = lPLU;
		lUpdateCLU = new HshIo("CLU", 16, 80, 1, false);
		lRCD = new HshIo("RCD", 4, 30, 0, false);
		// The password file is opened only in compatibility 2; otherwise lPAS stays null. The
		// profile record length depends on the same switch.
		if (v2)
			lPAS = new LocalPasswordFile("PAS");
		lPROPAS = new LocalPasswordProfile("PROPAS", v2 ? 42 : 49);

		reg = new TableReg(lREG);
		// Departments and salespersons have three blocks (sales, discount, credit) and activities
		// have one. Each gets its own Total, so their reads do not touch sharedTotal.
		dpt = new TableDpt(new LocalPOT("DPT", 3, new Total()));
		slm = new TableSls(new LocalPOT("SLM", 3, new Total()));
		act = new TableSls(new LocalPOT("ACT", 1, new Total()));
		Log.group(Table.class).info("Files open: REG=" + REG + " reg=" + reg.key.length + " dpt=" + dpt.key.length);
	}

	/* ---------------------------------------------------------------- accumulators */

	/** Adds items/total to register record ic*100+sc (all its blocks). */
	static void accumReg(int ic, int sc, int items, long total)
	{
		if (reg == null)
			return;
		int rec = reg.find(ic, sc);
		// find gives 0 for a code that is not in the table, and the amounts are then dropped
		// without notice.
		if (rec > 0)
			reg.add(rec, -1, items, total);
	}

	/** Adds to block blk (0 sales, 1 discount, 2 credit) of the item department and its groups. */
	static void accumDpt(int blk, int items, long total)
	{
		if (dpt == null || Struc.itm == null)
			return;
		int level = 0;
		// Walks up the group chain: the department, then its group, then that group's group. For
		// example, dpt 5 with grp 2 and dpt 2 with grp 0 adds to records 5 and 2. The level
		// counter caps the walk at the table size, so a cyclic grp chain still ends.
		for (int rec = Struc.itm.dpt; rec > 0 && rec <= dpt.key.length && level++ < dpt.key.length; rec = dpt.grp[rec - 1])
			dpt.add(rec, blk, items, total);
	}

	/** Adds to block blk of the salesperson of the item (of the transaction when the item has none). */
	static void accumSlm(int blk, int items, long total)
	{
		if (slm == null || Struc.tra == null)
			return;
		// The item's own salesperson takes precedence; otherwise the transaction's salesperson is
		// used.
		int nbr = Struc.itm != null && Struc.itm.slm > 0 ? Struc.itm.slm : Struc.tra.slm;
		int rec = slm.find(nbr);
		if (rec > 0)
			slm.add(rec, blk, items, total);
	}

	/**
	 * Reads the totals of the checker block lPOT.blk of record rec (sel &lt; 0: local file, else
	 * from the store server); the totals are left in the shared block (lREG.block[0]).
	 */
	static int ckrRead(int rec, int sel)
	{
		if (sel < 0)
			return lPOT.readSls(rec, lPOT.blk);
		// The server reply is left in lPOT's buffer. The fields are parsed at the block position
		// using the same widths Total.edit writes: trans(4), items(6), total(14).
		int len = DatIo.net.readSls(rec, sel, lPOT);
		if (len > 0)
			try
			{
				lPOT.index = lPOT.blockPos(lPOT.blk);
				sharedTotal.trans = lPOT.scanNum(4);
				sharedTotal.items = lPOT.scanNum(6);
				sharedTotal.total = Long.parseLong(lPOT.scan(14).trim());
			}
			catch (RuntimeException e)
			{
				// A parse failure is reported and returns 0 as if nothing was read. Fields already
				// parsed stay in sharedTotal.
				lPOT.error(e, false);
				return 0;
			}
		return len;
	}

	/** Thousands-grouped integer, e.g. 1234567 gives "1,234,567". */
	static String editInt(long value)
	{
		// %,d groups with the separator of the default locale, so the comma in the example holds
		// only for locales that use it.
		return String.format("%,d", value);
	}

	/* ---------------------------------------------------------------- record files */

	/** Register totals file; text, rate and flags come from the register table. */
	static class LocalREG extends LocalPOT
	{
		String text;
		int rate, tflg, flag;

		LocalREG(String f, int n)
		{
			super(f, n, sharedTotal);
		}

		int read(int rec, int sel)
		{
			int len = readSls(rec, sel);
			// For a record outside the register table, text, flag, tflg and rate keep the values
			// of the previous record read.
			if (reg != null && rec > 0 && rec <= reg.key.length)
			{
				text = reg.text[rec - 1];
				flag = reg.flag[rec - 1];
				// tflg is the flag shifted down by 8 bits; for example, flag 0x1234 gives tflg
				// 0x12.
				tflg = flag >> 8;
				rate = reg.rate[rec - 1];
			}
			return len;
		}
	}

	/** Terminal counters: record 1 current, record 2 after end of day. key:trans:total */
	static class LocalPOS extends DatIo
	{
		int trans;
		long total;

		LocalPOS()
		{
			super("POS", 0, 24);
			open("data", "S_POS" + REG + ".DAT", 1);
		}

		public int read(int rec)
		{
			// Cleared first, so a missing record reads as 0 transactions and 0 total.
			trans = 0;
			total = 0;
			int len = super.read(rec);
			if (len > 0)
				try
				{
					trans = scanNum(4);
					scan(':');
					total = Long.parseLong(scan(14).trim());
				}
				catch (NumberFormatException e)
				{
					error(e, false);
				}
			return len;
		}

		void rewrite(int rec)
		{
			// Layout is trans(4) ':' total(14). It must stay in step with the scans in read().
			init("");
			push(editNum(trans, 4));
			push(':');
			push(editNum(total, 14));
			rewrite(rec, 0);
		}

		long getTotal()
		{
			return total;
		}
	}

	/** Single-record pointer file (recno = value stored in record 1). */
	static class LocalCnt extends DatIo
	{
		LocalCnt(String name)
		{
			super(name, 0, 10);
			open("data", "S_" + name + REG + ".DAT", 1);
			// recno stays 0 when record 1 is missing or its number does not parse.
			recno = 0;
			if (super.read(1) > 0)
				try
				{
					recno = scanNum(8);
				}
				catch (NumberFormatException e)
				{
					error(e, false);
				}
		}
	}

	/** Last LAN maintenance record applied. */
	static class LocalUpd extends LocalCnt
	{
		long mnt;

		LocalUpd()
		{
			super("UPD");
			// mnt takes recno only at construction; later changes to recno do not reach it.
			mnt = recno;
		}
	}

	/** Reports an I/O problem of a record file. */
	static void error(DatIo io, IOException e)
	{
		io.error(e, false);
	}
}
