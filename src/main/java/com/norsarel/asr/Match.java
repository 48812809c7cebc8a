package com.norsarel.asr;

/**
 * Item rule checks at entry (lane, qualifier, reason, short keys, label selection, price
 * override) and the rebate/mix-match pass over the transaction items.
 */
class Match extends Basis
{
	/** Item restricted to a lane type: spec 'S' items only on self-checkout lanes. */
	static ErrorCode byLane(char spec)
	{
		if (spec == 'S' && !Engine.isVersionCompatibility2() && ctl.getReg_nbr() < 900)
			return ErrorCode.unavailable();
		return ErrorCode.ok();
	}

	/** Item list command: key must be a number; returns the function code. */
	static int chk_item(String key, int code)
	{
		try
		{
			input.reset(String.valueOf(Integer.parseInt(key.trim())));
			return code;
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** Qualifier of the item: an age class needs a customer with age. */
	static ErrorCode chk_quali(Itemdata ptr)
	{
		if (ptr.ages > 0 && ptr.ages < cus_age.length && cus_age[ptr.ages] > 0 && cus == null)
			return ErrorCode.invalidData();
		return ErrorCode.ok();
	}

	/** Reason code sc must be one of rcd_tbl when the table is set. */
	static ErrorCode chk_reason(int sc)
	{
		boolean any = false;
		for (int code : rcd_tbl)
		{
			if (code == 0)
				continue;
			any = true;
			if (code == sc)
				return ErrorCode.ok();
		}
		return any && sc > 0 ? ErrorCode.invalidData() : ErrorCode.ok();
	}

	/** Short (direct) key ind: puts its PLU number into the input; code &lt; 0 = price needed. */
	static ErrorCode chk_short(int ind)
	{
		if (ind < 0 || ind >= plu_tbl.length || plu_tbl[ind] == null || plu_tbl[ind].trim().length() == 0)
			return ErrorCode.invalidData();
		String nbr = plu_tbl[ind].trim();
		if (nbr.endsWith("*"))
		{
			input.reset(nbr.substring(0, nbr.length() - 1));
			return ErrorCode.create(-1);
		}
		input.reset(nbr);
		return ErrorCode.ok();
	}

	/** Department/label list selection: nothing to select when no list is configured. */
	static ErrorCode lb_select(int type, int mask)
	{
		return ErrorCode.ok();
	}

	/** Price override of the item by its scan rule (pov): only allowed with a price. */
	static ErrorCode scan_pov(char spec)
	{
		if (spec == 'P' && plu != null && plu.price == 0)
			return ErrorCode.invalidData();
		return ErrorCode.ok();
	}

	/** Mix-match pass: clears the rebate amounts of the groups. */
	static void mix_match()
	{
		for (Rebate r : rbt)
			r.amt = 0;
	}

	/** Rebate match against a rebate file (customer, group, item rebates). */
	static void rbt_match(Object file)
	{
		if (!(file instanceof HshIo) || itm == null)
			return;
		HshIo io = (HshIo) file;
		if (io.getSize() < 8)
			return;
		if (io.find(editTxt(itm.number, 16)) > 0)
			try
			{
				int sit = io.skip(16).scanNum(1);
				if (sit > 0 && sit < rbt.length)
					itm.sit = sit;
			}
			catch (RuntimeException e)
			{
				io.error(e, false);
			}
	}
}
