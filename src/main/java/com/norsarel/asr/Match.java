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
		// Terminals numbered 900 and above are taken as self-checkout lanes; compatibility 2 lifts
		// the restriction.
		if (spec == 'S' && !Engine.isVersionCompatibility2() && ctl.getReg_nbr() < 900)
			return ErrorCode.unavailable();
		return ErrorCode.ok();
	}

	/** Item list command: key must be a number; returns the function code. */
	static int chk_item(String key, int code)
	{
		try
		{
			// Parsing and printing again normalises the key: " 0042 " goes into the input as "42".
			// A non-number leaves the input alone and gives 0.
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
		// ages indexes cus_age; class 0 or out of range is not checked.
		if (ptr.ages > 0 && ptr.ages < cus_age.length && cus_age[ptr.ages] > 0 && cus == null)
			return ErrorCode.invalidData();
		return ErrorCode.ok();
	}

	/**
	 * Reason for the special code sc (void, return, price override ...): when the reason file has
	 * reasons for it (header key sc*100, then records sc+reason), the operator selects one, which
	 * is kept in rcd_tbl[sc-1]; 0 when there are none.
	 */
	static ErrorCode chk_reason(int sc)
	{
		if (sc < 1 || sc > rcd_tbl.length)
			return ErrorCode.ok();
		// Cleared first, so a reason from an earlier entry never remains when there are no reasons
		// or the selection fails.
		rcd_tbl[sc - 1] = 0;
		// Header key in 4 digits: sc 3 looks for "0300".
		if (lRCD == null || lRCD.find(editNum(sc * 100, 4)) < 1)
			return ErrorCode.ok();
		String title = lRCD.skip(8).scan(20).trim();
		ModalSelection dlg = Action.gui.modalFactory.createModalSelection("com.norsarel.asr.SelDlg",
				new Object[] { title }, GuiModalId.REASON_CODE);
		int n = 0;
		try
		{
			// The records after the header are taken while their first two digits equal sc; a
			// non-numeric code ends the list with what was collected.
			while (lRCD.read(++lRCD.recno) > 0 && lRCD.scanNum(2) == sc)
			{
				String key = lRCD.scan(2);
				dlg.add(2, key, " " + lRCD.skip(4).scan(20).trim());
				n++;
			}
		}
		catch (NumberFormatException e)
		{
			lRCD.error(e, false);
		}
		if (n == 0)
			return ErrorCode.ok();
		input.init(0, 2, 1, 0);
		dlg.block = false;
		dlg.show("RCD");
		// A dialog code above 0 is passed on as the result, and rcd_tbl stays 0.
		if (dlg.code > 0)
			return ErrorCode.create(dlg.code);
		if (input.getNum() < 1)
			return ErrorCode.invalidData();
		rcd_tbl[sc - 1] = input.scanNum(input.getNum());
		return ErrorCode.ok();
	}

	/** Short (direct) key ind: puts its PLU number into the input; code &lt; 0 = price needed. */
	static ErrorCode chk_short(int ind)
	{
		if (ind < 0 || ind >= plu_tbl.length || plu_tbl[ind] == null || plu_tbl[ind].trim().length() == 0)
			return ErrorCode.invalidData();
		String nbr = plu_tbl[ind].trim();
		// A trailing '*' marks an item that needs a price; the star is dropped from the number and
		// -1 is returned.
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

	/**
	 * Mix-match pass over the items of the transaction: items of the same mix-match group (mmt)
	 * as the current item are counted; the rebate group of the item (sit) gets the count in its
	 * pending item sales so the group discount rate applies to the whole group.
	 */
	static void mix_match()
	{
		if (itm == null || itm.mmt < 1 || itm.sit < 1 || itm.sit >= rbt.length)
			return;
		int cnt = 0;
		for (int ind = 0; ind < tra.vItems.size(); ind++)
		{
			Itemdata ptr = tra.vItems.getElement(ind);
			// Counts are added as they are, so negative counts lower the total.
			if (ptr != null && ptr.mmt == itm.mmt)
				cnt += ptr.cnt;
		}
		// Overwritten, not added, on every pass.
		rbt[itm.sit].dsc_sls.items = cnt;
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
				// The group is the one digit after the 16-character key; values outside
				// 1..rbt.length-1 leave itm.sit unchanged.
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
