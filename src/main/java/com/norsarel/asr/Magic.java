package com.norsarel.asr;

/**
 * Search and parse of the data collect (IDC) records of a transaction, for resuming it. Record
 * layout (as written by Itmdc): store(4) reg(3) date(6) time(6) tran(4) ... type at 32, code at
 * 35, subcode at 36, data from 38 on.
 */
class Magic extends Basis
{
	/** Current IDC position of the search. */
	private static int rec;
	/**
	 * -1 reads the local IDC file, a terminal number reads through the network.
	 */
	private static int sel = -1;

	/**
	 * Finds the header record of transaction tran (searching backwards from the end; sel -1
	 * local file, else through the network). Returns its record number, 0 when not found, -1
	 * when the file cannot be read.
	 */
	static int src_hrec(int tran, int select)
	{
		sel = select;
		int size = lIDC.getSize();
		// The local size is unknown, so the search starts at a high record number and skips
		// records the server does not have (read gives 0).
		if (size < 1 && select >= 0)
			size = 999999;
		for (rec = size; rec > 0; rec--)
		{
			int sts = lIDC.read(rec, sel);
			if (sts < 0)
				return -1;
			if (sts == 0)
				continue;
			String pb = lIDC.pb;
			// Only header records ('H' at 32) count; the length check keeps charAt and substring
			// inside the record.
			if (pb.length() > 36 && pb.charAt(32) == 'H' && number(pb, 23, 4) == tran)
				return rec;
		}
		return 0;
	}

	private static int number(String pb, int off, int len)
	{
		try
		{
			return Integer.parseInt(pb.substring(off, off + len).trim());
		}
		catch (RuntimeException e)
		{
			// A blank or non-numeric field gives -1.
			return -1;
		}
	}

	private static long signed(String pb, int off, int len)
	{
		try
		{
			String s = pb.substring(off, off + len).trim();
			if (s.startsWith("+"))
				s = s.substring(1);
			return Long.parseLong(s);
		}
		catch (RuntimeException e)
		{
			// A blank or non-numeric field gives 0, so a bad count or amount adds nothing.
			return 0;
		}
	}

	/** Parses the current IDC record: header into dct, item records into dci. */
	static void IDC_scan(FileAccessIDC io)
	{
		String pb = io.pb;
		// Too short for type and data: dct and dci stay as they are.
		if (pb == null || pb.length() < 38)
			return;
		char type = pb.charAt(32);
		if (type == 'H')
		{
			dct.number = pb.substring(43, 59).trim();
			dct.code = number(pb, 60, 2);
			dct.mode = 1;
			dct.spf3 = number(pb, 36, 1);
			dct.cnt = (int) signed(pb, 62, 6);
			dct.amt = signed(pb, 68, 10);
			return;
		}
		if (dci == null)
			return;
		dci.stat = number(pb, 36, 1);
		try
		{
			// The department is hex text; blank or bad gives 0.
			dci.dpt_nbr = Integer.parseInt(pb.substring(38, 42).trim(), 16);
		}
		catch (RuntimeException e)
		{
			dci.dpt_nbr = 0;
		}
		dci.number = pb.substring(43, 59);
		if ("SILRXC".indexOf(type) >= 0)
		{
			// As Itmdc.scan_IDC reads an item: the line's code in spf1, the sign in spec, the
			// quantity without sign (the re-entry applies the directions) and the signed count.
			dci.spf1 = number(pb, 35, 1);
			dci.spec = pb.charAt(59);
			// The sign sits at 59, the first position of the quantity field: "-0003" gives spec
			// '-', qty 3, cnt -3.
			dci.qty = (int) Math.abs(signed(pb, 59, 5));
			dci.cnt = dci.spec == '-' ? -dci.qty : dci.qty;
			// '*' marks a unit price in 69..77 instead of an amount; dci.amt then keeps its
			// previous value.
			if (pb.charAt(68) == '*')
				dci.price = number(pb, 69, 9);
			else
				dci.amt = signed(pb, 68, 10);
		}
	}

	/**
	 * Record that belongs to the item before it (points, promotion, deposit refund, and the
	 * item data entries), so a resume keeps it with that item.
	 */
	static boolean isItemRelated(FileAccessIDC io)
	{
		if (io.pb == null || io.pb.length() < 33)
			return false;
		return "GKZcei".indexOf(io.pb.charAt(32)) >= 0;
	}

	/** Steps to the next record of the box after the item was processed with the code. */
	static void nxt_item(int code)
	{
		// Any non-zero code ends the walk, and once rec is 0 it stays 0.
		if (code != 0)
			rec = 0;
		else if (rec > 0)
			rec++;
	}
}
