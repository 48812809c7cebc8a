package com.norsarel.asr;

/**
 * Static helpers of every action (Action, FiscalId, HoCus, Itmdc ...): money/time/text editing,
 * reason and price helpers, the points/tax accumulators, checker totals and print titles.
 */
public class Basis extends Struc
{
	/* ---------------------------------------------------------------- edit */

	/** Amount of tender ind with its decimals, e.g. (0, 12345) gives "123.45". */
	static String editMoney(int ind, long value)
	{
		// A tender index out of range takes the decimals of tender 0.
		int dec = ind >= 0 && ind < tnd.length ? tnd[ind].dec : tnd[0].dec;
		return editDec(value, dec);
	}

	/** Price in home currency. */
	static String editPrice(long price)
	{
		return editMoney(0, price);
	}

	/** Rate in tenths of percent as "21.0%". */
	static String editRate(int rate)
	{
		return editDec(rate, 1) + '%';
	}

	/** Time HHMM as "HH:MM". */
	static String editTime(int hhmm)
	{
		String s = editNum(hhmm, 4);
		return s.substring(0, 2) + ':' + s.substring(2);
	}

	/** Reason selected for the special code sc (rcd_tbl) as "R99", "" when none. */
	static String editReason(int sc)
	{
		// rcd_tbl is indexed from sc 1; sc 0 or out of range gives "".
		int ind = sc > 0 && sc <= rcd_tbl.length ? rcd_tbl[sc - 1] : 0;
		return ind > 0 ? "R" + editNum(ind, 2) : "";
	}

	/** Points, with sign in front when signed. */
	static String editPoints(int points, boolean signed)
	{
		// Zero and negative points get no plus sign.
		return signed && points > 0 ? "+" + editInt(points) : editInt(points);
	}

	/**
	 * Item identification for the receipt: leading zeros and blanks removed; a hidden number
	 * shows only its last 4 characters.
	 */
	static String editIdent(String number, boolean hidden)
	{
		String s = number == null ? "" : number.trim();
		int ind = 0;
		// At least one character is kept, so "000" gives "0".
		while (ind < s.length() - 1 && s.charAt(ind) == '0')
			ind++;
		s = s.substring(ind);
		// Only the last 4 characters stay visible; the rest of the stripped length is filled with
		// '*'.
		if (hidden && s.length() > 4)
			s = leftFill(s.substring(s.length() - 4), s.length(), '*');
		return s;
	}

	/** Version number in tenths as "10.0" (dotted) or "100". */
	static String editVersion(int version, boolean dotted)
	{
		return dotted ? editDec(version, 1) : String.valueOf(version);
	}

	/* ---------------------------------------------------------------- time */

	/** Seconds of the day (0..86399) of the local clock; the callers take it as such. */
	static int sec_time()
	{
		java.util.Calendar c = java.util.Calendar.getInstance();
		return c.get(java.util.Calendar.HOUR_OF_DAY) * 3600 + c.get(java.util.Calendar.MINUTE) * 60 + c.get(java.util.Calendar.SECOND);
	}

	/** Seconds passed since the time taken by sec_time(), across midnight too; 0 when unset. */
	static int sec_diff(int since)
	{
		// 0 means unset, so a time taken exactly at midnight counts as unset too.
		if (since == 0)
			return 0;
		int diff = sec_time() - since;
		// Across midnight: since 86000 and now 100 gives 500; a span longer than a day is not
		// seen.
		return diff < 0 ? diff + 24 * 60 * 60 : diff;
	}

	/* ---------------------------------------------------------------- rules */

	/**
	 * Subcode of a flag byte, counted from its top bit: 0x80 gives 1 ... 0x01 gives 8 (the flag
	 * bit is 256 &gt;&gt; sc), 0 when no bit is set.
	 */
	static int sc_value(int flags)
	{
		// Only the highest set bit counts, e.g. 0x90 gives 1; a value above 0xFF gives 0 or less.
		int sc = 0;
		while (flags != 0 && sc < 32)
		{
			flags >>>= 1;
			sc++;
		}
		return sc == 0 ? 0 : 9 - sc;
	}

	/** Register subcode of the points record of the type. */
	static int sc_points(int type)
	{
		return 20 + type;
	}

	/**
	 * Amount limit of a halo byte 0xMN: M * 10^N, e.g. 0x53 gives 5000.
	 */
	static int limitBy(int halo)
	{
		// Only the low byte is read: the high nibble is the digit, the low nibble the power of
		// ten.
		int limit = (halo >> 4) & 15;
		for (int exp = halo & 15; exp-- > 0;)
			limit *= 10;
		return limit;
	}

	/** Price of the item for its quantity: decimal (weighed) items price * dec / 1000. */
	static long set_price(Itemdata ptr, long price)
	{
		if (ptr.ext > 0)
		{
			// Quantity in thousandths: price 199 for 1500 is 298.5, rounded by roundBy, or 298
			// when weighed items are truncated.
			long amt = roundBy(price * ptr.dec, 1000);
			return configTrunkWeigtedItems != null && configTrunkWeigtedItems.booleanValue()
					? price * ptr.dec / 1000 : amt;
		}
		return price;
	}

	/** Discount of the current item from its rebate group rate. */
	static long getDiscount()
	{
		if (itm.sit < 1 || itm.sit >= rbt.length)
			return 0;
		// Negative amount; group 0 and indexes outside rbt give no discount.
		return -roundBy(itm.amt * rbt[itm.sit].rate, 1000);
	}

	/** Code digit of the transaction in the data collect: 1 ordinary, 3 training, bit 0x08 suspended. */
	static int trx_pres()
	{
		int code = ctl.mode == 3 ? 3 : 1;
		// Training gives 3, suspended adds 8: 9 or 11.
		return tra.mode == Transaction.M_SUSPND ? code | 8 : code;
	}

	/**
	 * Check digit of the 4-digit price embedded after position ind of an EAN (GS1 weights 2- 2- 3
	 * 5-, check = sum * 3 mod 10): 0 when it matches the digit at ind.
	 */
	static int cdgPrice(String ean, int ind)
	{
		final String[] w = { "0246891357", "0246891357", "0369258147", "0516273849" };
		// Needs five digits from ind: the check digit and the four price digits after it; -1 when
		// they are missing or not digits, 1 when the check differs.
		if (ind < 0 || ind + 5 > ean.length())
			return -1;
		int sum = 0;
		for (int i = 0; i < 4; i++)
		{
			int d = Character.digit(ean.charAt(ind + 1 + i), 10);
			if (d < 0)
				return -1;
			// w[i] gives the weighted value of digit d at price position i.
			sum += w[i].charAt(d) - '0';
		}
		return Character.digit(ean.charAt(ind), 10) == sum * 3 % 10 ? 0 : 1;
	}

	/** UPC-E (6 digits + check) spread to UPC-A (12 digits). */
	static String upcSpreadE(String e)
	{
		String s = e.trim();
		// 8 characters: number system, 6 digits, check; 7: 6 digits and check. Input with fewer
		// than 6 digits is returned unchanged.
		if (s.length() == 8)
			s = s.substring(1, 7);
		else if (s.length() >= 7)
			s = s.substring(0, 6);
		if (s.length() < 6)
			return e;
		char c = s.charAt(5);
		String body;
		switch (c)
		{
		case '0': case '1': case '2':
			// The last digit places the zeros, e.g. "123450" gives body "1200000345".
			body = s.substring(0, 2) + c + "0000" + s.substring(2, 5);
			break;
		case '3':
			body = s.substring(0, 3) + "00000" + s.substring(3, 5);
			break;
		case '4':
			body = s.substring(0, 4) + "00000" + s.charAt(4);
			break;
		default:
			body = s.substring(0, 5) + "0000" + c;
		}
		// Number system 0; the trailing 0 takes the check digit's place for cdgSetup.
		return cdgSetup("0" + body + "0", ean_weights, 10);
	}

	/** Copies the department data of table record rec into the department look-up record. */
	static void getMemdpt(int rec)
	{
		if (rec < 1 || rec > dpt.key.length)
			return;
		if (dpt.text[rec - 1].length() > 0)
			dlu.text = dpt.text[rec - 1];
		if (dpt.flag[rec - 1] != 0)
			dlu.flag = dpt.flag[rec - 1];
	}

	/* ---------------------------------------------------------------- input */

	/**
	 * Asks for a number of min..max digits with the prompt; the entry is left in input.
	 * Returns false when the operator cancels or the entry is out of range.
	 */
	static boolean acceptNbr(String prompt, int msk, int min, int max, int dec, int sel)
	{
		input.init(msk & 0x1C0, max, min, dec);
		Modal dlg = Action.gui.modalFactory.createModal("com.norsarel.asr.DataEntryDlg",
				new Object[] { "NBR" }, GuiModalId.ACCEPT_NUMBER);
		dlg.setAttribute("data.text", prompt);
		dlg.block = false;
		dlg.show("NBR");
		// A positive dialog code means the entry was cancelled.
		if (dlg.code > 0)
			return false;
		return input.getNum() >= min && input.getNum() <= max;
	}

	/* ---------------------------------------------------------------- accumulators */

	/** Adds points to the points record of the subcode. */
	static void accumPts(int sc, int points, long amount)
	{
		accumReg(7, sc, points, amount);
	}

	/** Adds to the tax record 7/sc+1+ind of the tax index (sc 10: sales by VAT, read at 7/11+vat). */
	static void accumTax(int sc, int ind, int items, long total)
	{
		accumReg(7, sc + ind + 1, items, total);
	}

	/**
	 * Block of the checker in the checker totals (S_POT): the position of the checker in the
	 * checker control file; -1 when the checker is not there or has no block.
	 */
	static int ckrBlock(int ckr)
	{
		int rec = lCTLReadOnly.find(ckr);
		// Checker control records count from 1, blocks from 0.
		if (rec < 1 || rec > lPOT.block.length)
			return -1;
		return rec - 1;
	}

	/** Terminal counter record rec of lPOS. */
	static Table.LocalPOS getlPOS()
	{
		return lPOS;
	}

	/** Sets the terminal counter record rec: transaction number and total. */
	static void posWrite(int rec, int trans, long total)
	{
		lPOS.read(rec);
		lPOS.trans = trans;
		lPOS.total = total;
		lPOS.rewrite(rec);
	}

	/**
	 * Writes the pending totals of the sales tables; with accountability the register totals go
	 * to the checker block (lPOT.blk) of the checker totals too.
	 */
	static void tblWrite()
	{
		if (ctl.ability > 0 && lPOT.blk >= 0 && lPOT.blk < lPOT.block.length)
			reg.writeTo(lPOT, lPOT.blk);
		reg.write();
		dpt.write();
		slm.write();
		act.write();
	}

	/* ---------------------------------------------------------------- print */

	/** Prints the lines from..to of the text block on the stations. */
	static void prtBlock(int station, String[] block, int from, int to)
	{
		for (int ind = from; ind < to && ind < block.length; ind++)
			if (block[ind] != null && block[ind].trim().length() > 0)
				prtLine.init(block[ind]).book(station);
	}

	/** Prints the text double wide on the stations. */
	static void prtDwide(int station, String text)
	{
		StringBuilder sb = new StringBuilder();
		String t = text == null ? "" : text.trim();
		// Each letter is followed by a blank ("TOTAL" gives "T O T A L"), stopping at the print
		// line length.
		for (int ind = 0; ind < t.length() && sb.length() < prtLine.dataLen(); ind++)
			sb.append(t.charAt(ind)).append(' ');
		prtLine.init(center(sb.toString().trim(), prtLine.dataLen(), ' ')).book(station);
	}

	/**
	 * Prints the title of a report/transaction: menu text, date, time, terminal, transaction
	 * and checker.
	 */
	static void prtTitle(int menu)
	{
		prtLine.init(Mnemo.getMenu(menu)).book(3);
		// ctl.time / 100 drops the seconds to HHMM for editTime.
		prtLine.init(editDate(ctl.date)).onto(9, editTime(ctl.time / 100))
				.onto(15, editKey(ctl.reg_nbr, 3)).skip().push(editNum(ctl.tran, 4)).skip()
				.push(editNum(ctl.ckr_nbr, 3)).book(3);
	}
}
