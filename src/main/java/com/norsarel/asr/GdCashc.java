package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Checker cash count: loans, pickups and counts of the drawer by tender and denomination. The
 * count walks the tenders from 1; tenders with denominations take a count per denomination,
 * the others an amount.
 */
class GdCashc extends Action
{
	/** Tenders without denominations are skipped instead of asking an amount. */
	public static boolean configDontInputAmountOnCashCount = false;

	/** Cleared by a caller that printed the title itself; set again at the start of the count. */
	public static boolean printTitle = true;

	/** One data collect record per tender and denomination at the end instead of per entry. */
	private static boolean configConsolidateDataCollectRecordsInCashCount = false;

	/** Entries of the count in progress (tender items with tnd, dpt, cnt, amt, pos). */
	private static List<Itemdata> counts = new ArrayList<Itemdata>();

	static void setConfigConsolidateDataCollectRecordsInCashCount(boolean value)
	{
		configConsolidateDataCollectRecordsInCashCount = value;
	}

	/** Register subcode of the tender totals for the action code: loan 2, pickup 3, count 4. */
	private static int count_sc()
	{
		// Action code 10 is a loan, 11 a pickup; any other code books as a count.
		return tra.code == 10 ? 2 : tra.code == 11 ? 3 : 4;
	}

	private static boolean hasDenominations(int ind)
	{
		return tnd[ind].dnom != null && tnd[ind].dnom.length > 0;
	}

	/** Denomination value of the entry, 0 when the tender has none. */
	private static long denomination(Itemdata ptr)
	{
		// An index outside the denominations, or a missing denomination, gives 0, so the entry's
		// amount becomes 0 instead of failing.
		if (!hasDenominations(ptr.tnd) || ptr.dpt < 0 || ptr.dpt >= tnd[ptr.tnd].dnom.length
				|| tnd[ptr.tnd].dnom[ptr.dpt] == null)
			return 0;

		return tnd[ptr.tnd].dnom[ptr.dpt].value;
	}

	/** Shows the tender or denomination that is asked for. */
	private static void count_prompt()
	{
		String text = tnd[itm.tnd].text;

		if (hasDenominations(itm.tnd))
			text = text.trim() + " " + editMoney(itm.tnd, denomination(itm));

		dspLine.init(text);
		input.setPrompt(text);
		gui.dspDisplay(IGdPos.DSP_DISPLAY_1, text);
	}

	/**
	 * Moves itm to the first tender at or after ind that is counted; past the last tender itm.tnd
	 * becomes 0. itm is changed in place, since callers keep it as their tender.
	 */
	private static boolean count_tender(int ind)
	{
		itm.id = 'T';
		itm.cnt = 0;
		itm.amt = 0;
		itm.pos = 0;

		for (; ind < tnd.length; ind++)
		{
			// Tenders without text are not in use and are skipped.
			if (tnd[ind] == null || tnd[ind].text == null || tnd[ind].text.trim().length() == 0)
				continue;

			if (!hasDenominations(ind) && configDontInputAmountOnCashCount)
				continue;

			itm.tnd = ind;
			itm.dpt = hasDenominations(ind) ? 0 : -1;
			count_prompt();
			return true;
		}

		// Tender 0 marks the end of the count; action3 and action5 then refuse input.
		itm.tnd = 0;
		itm.dpt = -1;
		return false;
	}

	private static void count_idc(Itemdata ptr)
	{
		// tnd_wridc works on the shared itm, so the entry is swapped in and the tender in count is
		// restored afterwards.
		Itemdata sav = itm;

		itm = ptr;
		GdTndrs.tnd_wridc(IdcType.TENDER, count_sc(), 0, ptr.cnt, ptr.amt);
		itm = sav;
	}

	/**
	 * Start of the count. spec: subcode*10000 + action code*100 + count type, e.g. 31103 is a
	 * pickup (11) with subcode 3, 1002 a loan (10).
	 */
	@Override
	ErrorCode action1(int spec)
	{
		ErrorCode sts;
		// 31103 % 10000 / 100 gives action code 11; 31103 / 10000 gives subcode 3.
		int ac = spec % 10000 / 100;

		// A count cannot start while a transaction is open.
		if (tra.isActive())
			return ErrorCode.inputError();

		if ((sts = publishEvent(this, ActionEvent.VALIDATE_CASH_COUNT, new Integer(ac))).isFailed())
			return sts;

		counts.clear();

		GdRegis.set_ac_ctl(ac, true);
		tra.setSubCode(spec / 10000);
		tra.mode = 0;
		tra.number = editNum(ctl.ckr_nbr, 4);
		ctl.current_tran = ctl.tran;

		if (printTitle)
			prtTitle(event.getDec());

		// Reset whether or not the title was printed, so a caller's skip applies to one count
		// only.
		printTitle = true;

		// Tender 0 is never counted; the walk starts at 1.
		count_tender(1);
		Log.group(GdCashc.class).info("Cash count " + spec + " started");
		return ErrorCode.ok();
	}

	/**
	 * Clears the entries of the tender in count.
	 */
	@Override
	ErrorCode action2(int spec)
	{
		// Walks backwards so remove(ind) does not shift entries not yet visited.
		for (int ind = counts.size(); ind-- > 0;)
		{
			Itemdata ptr = counts.get(ind);

			if (ptr.tnd != itm.tnd)
				continue;

			publishEvent(this, ActionEvent.CASH_ITEM_CLEAR, new Tender(ptr));
			GdRegis.accumTnd(ptr, count_sc(), -ptr.cnt, -ptr.pos);

			if (!configConsolidateDataCollectRecordsInCashCount)
			{
				// Negated in place to book the reversing record; the entry is removed right after.
				ptr.cnt = -ptr.cnt;
				ptr.amt = -ptr.amt;
				count_idc(ptr);
			}

			counts.remove(ind);
		}

		count_prompt();
		return ErrorCode.ok();
	}

	/**
	 * Count entry: the number in the input is the count of the current denomination, or the
	 * amount of a tender without denominations.
	 */
	@Override
	ErrorCode action3(int spec)
	{
		ErrorCode sts;

		if (itm.tnd < 1)
			return ErrorCode.inputError();

		if (input.getNum() < 1)
			return ErrorCode.tooFewDigits();

		long value = input.scanLong(input.getNum());
		// A copy, so the stored entry keeps its values when itm moves on.
		Itemdata ptr = itm.copy();

		if (ptr.dpt >= 0)
		{
			ptr.cnt = (int) value;
			// Amount is count times denomination: 3 × 500 gives 1500.
			ptr.pos = value * denomination(ptr);

			if ((sts = publishEvent(this, ActionEvent.CASH_COUNT_COUNT, new Tender(ptr))).isFailed())
				return sts;
		}
		else
		{
			// An amount entry counts as one piece.
			ptr.cnt = 1;
			ptr.pos = value;

			if ((sts = publishEvent(this, ActionEvent.CASH_AMOUNT_ENTRY, new Tender(ptr))).isFailed())
				return sts;

			if ((sts = publishEvent(this, ActionEvent.CASH_COUNT_AMOUNT, new Tender(ptr))).isFailed())
				return sts;
		}

		// pos stays in the tender's currency; amt is converted to home currency and feeds the
		// grand total.
		ptr.amt = tnd[ptr.tnd].fc2hc(ptr.pos);
		counts.add(ptr);

		GdRegis.accumTnd(ptr, count_sc(), ptr.cnt, ptr.pos);

		// Written per entry here, or at the end of the count when records are consolidated.
		if (!configConsolidateDataCollectRecordsInCashCount)
			count_idc(ptr);

		if (ptr.dpt >= 0)
			prtLine.init(' ').upto(6, editInt(ptr.cnt)).onto(7, 'x')
				.upto(20, editMoney(ptr.tnd, denomination(ptr))).upto(40, editMoney(ptr.tnd, ptr.pos)).book(3);
		else
			prtLine.init(tnd[ptr.tnd].text).upto(40, editMoney(ptr.tnd, ptr.pos)).book(3);

		stsLine.init(tnd[ptr.tnd].text).upto(20, editMoney(ptr.tnd, ptr.pos)).show(IGdPos.DSP_DISPLAY_2);
		return ErrorCode.ok();
	}

	/**
	 * Next tender: skips the rest of the denominations of the current tender.
	 */
	@Override
	ErrorCode action4(int spec)
	{
		count_tender(itm.tnd + 1);
		return ErrorCode.ok();
	}

	/**
	 * Next denomination, or the next tender after the last one.
	 */
	@Override
	ErrorCode action5(int spec)
	{
		if (itm.tnd < 1)
			return ErrorCode.inputError();

		// Only tenders with denominations step on; past the last one the count moves to the next
		// tender.
		if (itm.dpt >= 0 && ++itm.dpt < tnd[itm.tnd].dnom.length)
		{
			count_prompt();
			return ErrorCode.ok();
		}

		count_tender(itm.tnd + 1);
		return ErrorCode.ok();
	}

	/**
	 * End of the count: totals per tender, data collect, trailer.
	 */
	@Override
	ErrorCode action6(int spec)
	{
		ErrorCode sts;
		long total = 0;

		if (!tra.isActive())
			return ErrorCode.inputError();

		if ((sts = publishEvent(this, ActionEvent.CASH_COUNT_VALIDATE_TOTAL, counts)).isFailed())
			return sts;

		for (int ind = 1; ind < tnd.length; ind++)
		{
			Itemdata sum = null;

			for (int rec = 0; rec < counts.size(); rec++)
			{
				Itemdata ptr = counts.get(rec);

				if (ptr.tnd != ind)
					continue;

				// Data collect records for the remaining entries are written now, tender by
				// tender.
				if (configConsolidateDataCollectRecordsInCashCount)
					count_idc(ptr);

				if (sum == null)
				{
					sum = ptr.copy();
					sum.cnt = 0;
					sum.pos = 0;
					sum.amt = 0;
					sum.dpt = 0;
				}

				sum.cnt += ptr.cnt;
				sum.pos += ptr.pos;
				sum.amt += ptr.amt;
			}

			if (sum == null)
				continue;

			// The total adds home-currency amounts, while each tender line prints its own
			// currency.
			total += sum.amt;
			publishEvent(this, ActionEvent.CASH_COUNT_TOTAL, new Tender(sum));
			prtLine.init(tnd[ind].text).upto(40, editMoney(ind, sum.pos)).book(3);
		}

		tra.amt = total;
		// The number of entries, not of pieces counted.
		tra.cnt = counts.size();
		prtLine.init(Mnemo.getText(24)).upto(40, editMoney(0, total)).book(3);

		if (GdRegis.hasCashDrawer)
			DevIo.drwPulse(0);

		counts.clear();
		ValidationMgr.getInstance().addTransactionValidation(Itemdata.create());
		GdRegis.prt_trailer(2);
		Log.group(GdCashc.class).info("Cash count ended, total " + total);
		return GdTrans.tra_clear();
	}
}
