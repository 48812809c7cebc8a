package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Register actions: opening of a transaction (action code control, transaction top), trailer
 * line and end of the transaction record, tender accumulators.
 */
class GdRegis extends Action
{
	/** Set when the configured taxes contain an internal tax. */
	public static boolean configHasInternalTax = false;

	/** Rounding items by action code, applied at the end of the transaction. */
	public static List<TransactionRoundingByAC> configRoundingEan = new ArrayList<TransactionRoundingByAC>();

	/** False when the terminal works without cash drawer. */
	public static boolean hasCashDrawer = true;

	/** A transaction number was taken and the transaction has not ended yet. */
	private static boolean tranTaken = false;

	/** The receipt header of the next transaction is printed at the end of the previous one. */
	private static boolean prePrintHeader = false;

	public static void setPrePrintHeader(Boolean value)
	{
		// Null counts as false.
		prePrintHeader = value != null && value.booleanValue();
	}

	/**
	 * Sets the action code of the transaction and takes the next transaction number. With begin
	 * the transaction is opened too: BEGIN_TRANSACTION is published and its start time is set.
	 */
	static void set_ac_ctl(int spec)
	{
		set_ac_ctl(spec, false);
	}

	static void set_ac_ctl(int spec, boolean begin)
	{
		tra.code = spec;

		// Opening a transaction whose code was already set keeps the number taken then.
		if (!(begin && tranTaken))
			ctl.tran = nextTran();

		tranTaken = !begin;

		Log.group(GdRegis.class).info("Action code " + spec + ", transaction " + ctl.tran);

		if (!begin)
			return;

		// A start time already set stays; prt_trailer puts it back to 0.
		if (tra.tim == 0)
			tra.tim = sec_time();

		DPMgr.getInstance().startTransaction();
		publishEvent(null, ActionEvent.BEGIN_TRANSACTION, null);
	}

	/**
	 * Takes the next transaction number, 1 to 9999. Record 1 of the terminal counters keeps the
	 * number of the next transaction (set to 1 by the end of day when numbering restarts).
	 */
	private static int nextTran()
	{
		// Wraps in 1..9999: 9999 is followed by 1, and 0 by 1.
		int nbr = ctl.tran % 9999 + 1;

		if (lPOS != null)
		{
			lPOS.read(1);

			// A positive stored number wins; the counter keeps the one after it, e.g. stored 9999
			// gives 9999 and stores 1.
			if (lPOS.trans > 0)
				nbr = lPOS.trans;

			lPOS.trans = nbr % 9999 + 1;
			lPOS.rewrite(1);
		}

		return nbr;
	}

	/**
	 * Opens the transaction on its first line: action code control, fiscal document, title and
	 * the opening validations. A cancel raised by a listener or the fiscal printer leaves the
	 * transaction inactive.
	 */
	static void set_tra_top()
	{
		// Amounts and lines start from zero; code, head, number and flags stay as the caller set them.
		tra.amt = tra.bal = tra.chg_amt = tra.dsc_amt = tra.dsc_sls = tra.pnt_sls = 0;
		tra.localChangeDue = tra.foreignChangeDue = 0;
		tra.cnt = tra.chg_cnt = tra.dsc_cnt = tra.pnt = tra.pnt_cnt = tra.itemsCount = 0;
		tra.vItems.clear();
		tra.vTrans.clear();

		// A cancel replaces tra, so comparing with top shows whether this transaction is still the
		// one being opened.
		Transact top = tra;

		set_ac_ctl(tra.code, true);
		ctl.current_tran = ctl.tran;

		// A listener or the fiscal printer may cancel the transaction, which clears it.
		if (tra != top || top.isInternalAbort())
			return;

		// The fiscal document opens only for action codes 0, 3 and 4.
		if (tra.code == 0 || tra.code == 3 || tra.code == 4)
			FiscalMgr.getInstance().beginFiscal();

		// beginFiscal may cancel too, so the check is repeated before anything is printed.
		if (tra != top || top.isInternalAbort())
			return;

		// The receipt header is printed here unless it was pre-printed at the end of the
		// previous transaction.
		if (!prePrintHeader)
			prtBlock(2, head_txt, 0, head_txt.length);

		prtTitle(tra.head);

		ValidationMgr.getInstance().printValidations(1);
		GdSales.initRecoveryItems();
	}

	/**
	 * Builds the trailer line in prtLine: store, terminal, transaction, operator, date and time.
	 */
	static void set_trailer()
	{
		// Columns: store at 0, terminal at 5, transaction at 9, operator at 14, date at 20, time
		// at 30; ctl.time / 100 drops its last two digits.
		prtLine.init(' ')
			.onto(0, editNum(ctl.sto_nbr, 4))
			.onto(5, editKey(ctl.reg_nbr, 3))
			.onto(9, editNum(ctl.tran, 4))
			.onto(14, editNum(ctl.ckr_nbr, 3))
			.onto(20, editDate(ctl.date))
			.onto(30, editTime(ctl.time / 100));
	}

	static ErrorCode prt_trailer(int station)
	{
		return prt_trailer(station, true);
	}

	/**
	 * Ends the transaction record: trailer line on the given stations, END_TRANSACTION, the data
	 * collect finalization, the totals and FINALIZED_TRANSACTION. The transaction is left
	 * inactive with action code and mode 0 for the next one; its other data stay until cleared.
	 */
	static ErrorCode prt_trailer(int station, boolean writeFooter)
	{
		ValidationMgr.getInstance().printValidations(2);

		if (writeFooter)
		{
			set_trailer();
			prtLine.book(station);
		}

		DPMgr.getInstance().writeICDInformation();
		DPMgr.getInstance().endTransaction();
		publishEvent(null, ActionEvent.END_TRANSACTION, null);
		publishEvent(null, ActionEvent.AFTER_END_TRANSACTION_BEFORE_DATA_ENTRIES, null);

		tra.writeDataEntryValuesToIDC();
		// The amount includes the transaction modifiers; the flag is 1 only when the input key is
		// above 255.
		Itmdc.IDC_write(IdcType.FINALIZATION, input.getKey() > 255 ? 1 : 0, 0, tra.number,
				tra.cnt, tra.amt + TransactionModifier.getTotal(tra.transactionModifiers));
		tblWrite();

		// After the F record: the data collect holds the finished record set. A cancelled or
		// suspended transaction is not committed.
		boolean cancel = tra.mode == Transaction.M_CANCEL || tra.mode == Transaction.M_SUSPND;
		// A cancelled or suspended transaction is still finalized; FINALIZED_TRANSACTION carries
		// true for it.
		if (!cancel)
			publishEvent(null, ActionEvent.COMMITED_TRANSACTION, null);

		ValidationMgr.getInstance().printValidations(3);
		ValidationMgr.getInstance().clearValidations(true);

		publishEvent(null, ActionEvent.FINALIZED_TRANSACTION, Boolean.valueOf(cancel));

		// The header of the next transaction goes out only after the finalization of this one.
		if (prePrintHeader)
			prtBlock(2, head_txt, 0, head_txt.length);

		ctl.current_tran = ctl.tran;
		// Cleared so that the next set_ac_ctl takes a new number.
		tranTaken = false;
		tra.tim = 0;
		tra.code = 0;
		tra.mode = 0;
		return ErrorCode.ok();
	}

	/**
	 * Adds items/total to the register record of the tender: record 10+tender, subcode sc (1
	 * tenders, 2 loans, 3 pickups, 4 counts).
	 */
	static void accumTnd(Itemdata ptr, int sc, int items, long total)
	{
		// Money of the checker by tender, as summed at sign on: tenders (1) and loans (2) in,
		// pickups (3) out.
		if (sc >= 1 && sc <= 3 && tnd != null && ptr.tnd >= 0 && ptr.tnd < tnd.length && tnd[ptr.tnd] != null)
			tnd[ptr.tnd].alert += sc == 3 ? -total : total;

		// Without register records only the checker money above is updated; counts (4) never touch
		// it.
		if (reg == null)
			return;

		int rec = reg.findTnd(ptr.tnd, sc);

		// A record number of 0 or less means the tender has no record for this subcode.
		if (rec > 0)
			reg.add(rec, -1, items, total);

		// Sub tenders also accumulate on the subcode above 10.
		if (ptr.subTenderCode > 0 && (rec = reg.findTnd(ptr.tnd, 10 + ptr.subTenderCode)) > 0)
			reg.add(rec, -1, items, total);
	}
}
