package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tender actions: tender entry with change, tender list of the transaction, surcharges,
 * rounding, void of tenders and the end of the paid transaction.
 */
class GdTndrs extends Action
{
	/** Register record for the cash back of a sub tender. */
	public static class SregCashBack
	{
		public int code;
		public int subCode;
		public int subTender;
	}

	public static boolean configCheckCashRoundingBalanceDue = false;

	public static boolean configPermitNegativeSale = false;

	/** Register record (code/subcode) accumulating the donations of the tenders. */
	public static int configSregcDonation = 0;
	public static int configSregscDonation = 0;

	/** Register record (code/subcode) accumulating the cash back of the tenders. */
	public static int configSregCodeCashBack = 0;
	public static int configSregSubCodeCashBack = 0;

	/** Tenders are authorized when they are entered instead of at the end. */
	public static boolean configSynchronicTenderization = false;

	/** Key posted once a tender covers the balance; 0 ends the transaction at once. */
	public static int configTenderAutomaticTotalizeKey = 0;

	/** A failed tender authorization is kept in the tender type state. */
	public static boolean configTenderFailedInTenderType = false;

	public static Map<Integer, SregCashBack> sregCashBackMap = new HashMap<Integer, SregCashBack>();

	/** The change is always given in home currency (tender 1). */
	private static boolean configAlwaysTenderCodeChangeHomeCurrency = false;

	/** Tenders of the transaction, in entry order. */
	private static List<Itemdata> tenders = new ArrayList<Itemdata>();

	/** Change of the last paid transaction, shown after the end. */
	static long lastChange = 0;

	static void setConfigAlwaysTenderCodeChangeHomeCurrency(boolean value)
	{
		configAlwaysTenderCodeChangeHomeCurrency = value;
	}

	static List<Itemdata> getTenders()
	{
		return tenders;
	}

	static void setTenders(List list)
	{
		// A new list is built, so later changes to the argument are not seen; null leaves it
		// empty.
		tenders = new ArrayList<Itemdata>();

		if (list != null)
			for (int ind = 0; ind < list.size(); ind++)
				tenders.add((Itemdata) list.get(ind));
	}

	static int getTenderSize()
	{
		return tenders.size();
	}

	static Itemdata getTenderElement(int ind)
	{
		return tenders.get(ind);
	}

	/** Sum of the tenders in home currency. */
	static long getTotalTenders()
	{
		long total = 0;

		for (int ind = 0; ind < tenders.size(); ind++)
			total += tenders.get(ind).amt;

		return total;
	}

	static long getTotalTenderSurcharge()
	{
		long total = 0;

		for (int ind = 0; ind < tenders.size(); ind++)
			total += tenders.get(ind).tenderSurcharge;

		return total;
	}

	/** Change rounding of the tenders. */
	static long getTenderRounding()
	{
		long total = 0;

		for (int ind = 0; ind < tenders.size(); ind++)
			total += tenders.get(ind).tenderRounding;

		return total;
	}

	/** All roundings of the tenders: change, internal and basic rounding. */
	static long getTotalRounding()
	{
		long total = 0;

		for (int ind = 0; ind < tenders.size(); ind++)
		{
			Itemdata tender = tenders.get(ind);
			total += tender.tenderRounding + tender.internalRounding + tender.defaultRounding;
		}

		return total;
	}

	/**
	 * Amount offered for the tender in its own currency: the preset tender amount, otherwise the
	 * balance due. A null item means the tender in entry.
	 */
	static long getDefaultTenderAmount(Item item)
	{
		Itemdata tender = item == null ? itm : item;
		// An invalid or unset tender falls back to index 0.
		int ind = tender.tnd > 0 && tender.tnd < tnd.length && tnd[tender.tnd] != null ? tender.tnd : 0;

		if (tender.tenderAmount != 0)
			return tnd[ind].hc2fc(tender.tenderAmount);

		// Nothing due, or a refund, offers 0.
		if (tra.bal <= 0)
			return 0;

		long amount = tnd[ind].hc2fc(tra.bal);

		// Cash rounding of the offered balance applies only to tender 1.
		if (configCheckCashRoundingBalanceDue && ind == 1)
			amount = tnd[ind].round(amount);

		return amount;
	}

	/**
	 * Surcharge of the tender in entry from its percentage (with tenderSurchargeDecimalPlaces
	 * decimals); the tender amount keeps the surcharge included.
	 */
	static int computeSurcharge(boolean addAdditionalTax)
	{
		Itemdata tender = itm;
		// The tender amount already holds the previous surcharge, so it is taken out to get the
		// base; repeated calls replace the surcharge instead of adding to it.
		long base = tender.amt - tender.tenderSurcharge;

		if (!addAdditionalTax)
			base -= tender.additionalTaxTender;

		long surcharge = 0;

		if (tender.tenderPercentSurcharge != 0)
		{
			int unit = 1;

			// unit is 10 to the power of decimals+2, the 2 being for the percent: with 2 decimal
			// places unit is 10000, so a percentage held as 1250 means 12.50%.
			for (int ind = tender.tenderSurchargeDecimalPlaces + 2; ind > 0; ind--)
				unit *= 10;

			surcharge = roundBy(base * tender.tenderPercentSurcharge, unit);
		}

		// Swaps the old surcharge for the new one, e.g. amt 1100 with surcharge 100 and a new
		// surcharge of 120 gives amt 1120; pos follows in the tender currency.
		tender.amt = tender.amt - tender.tenderSurcharge + surcharge;
		tender.tenderSurcharge = surcharge;
		tender.pos = tnd[tender.tnd].hc2fc(tender.amt);
		return (int) surcharge;
	}

	/** Prints the surcharge lines of the tenders. */
	static void printTenderSurcharge(boolean fiscal)
	{
		for (int ind = 0; ind < tenders.size(); ind++)
		{
			Itemdata tender = tenders.get(ind);

			if (tender.tenderSurcharge != 0)
				totalizeTenderSurcharge(tender);
		}
	}

	/** Prints the surcharge of the tender with the text of its surcharge item. */
	static void totalizeTenderSurcharge(Itemdata tender)
	{
		if (tender.tenderSurcharge == 0)
			return;

		Itemdata surcharge = TenderMgr.getInstance().getItemSurcharge(tender.tnd, tender);
		String text = surcharge != null ? surcharge.text : tnd[tender.tnd].text;

		publishEvent(null, ActionEvent.TENDER_SURCHARGE_BEFORE_PRINT, tender);
		prtLine.init(text).upto(40, editMoney(0, tender.tenderSurcharge)).book(3);
	}

	/** Writes the data collect record of the tender in itm. */
	static void tnd_wridc(IdcType type, int code, int subc, int cnt, long amt)
	{
		Itmdc.IDC_write(type, code, subc, itm.number, cnt, amt);

		// A sub tender also writes its code, as 4 digits, in a separate record.
		if (itm.subTenderCode > 0)
			Itmdc.IDC_write(IdcType.NUMBER, itm.tnd, 3, editNum(itm.subTenderCode, 4), cnt, amt);
	}

	/** Selects the tender view of the screen. */
	static void activeTenderPanel()
	{
		gui.dataViewSelect(IGdPos.T_DATA_VIEWER_TENDER, null);
	}

	static void clearPanel()
	{
		gui.dataViewClear(IGdPos.T_DATA_VIEWER_TENDER, null);
	}

	/** Adds a line to the tender view. */
	void addLinePanelTender(String text)
	{
		gui.dataViewAddData(IGdPos.T_DATA_VIEWER_TENDER, new IGdPos.StringDataView(text), false);
	}

	static void _tnd_clear(boolean reverse)
	{
		_tnd_clear(reverse, true);
	}

	/**
	 * Voids all tenders of the transaction. With reverse their authorizations are reverted; with
	 * print the void lines are printed and TENDER_CLEAR is published.
	 */
	static void _tnd_clear(boolean reverse, boolean print)
	{
		if (tenders.isEmpty())
			return;

		if (reverse)
			publishEvent(null, ActionEvent.REVERT_TENDER_TOTAL, new ArrayList<Itemdata>(tenders));

		Itemdata sav = itm;

		// void_tender changes itm and removes from tra.vItems but not from tenders, so itm is
		// restored and the list is cleared only after the loop. The loop voids in reverse entry
		// order.
		for (int ind = tenders.size(); ind-- > 0;)
			void_tender(tenders.get(ind), print);

		itm = sav;
		tenders.clear();
		clearPanel();

		if (print)
			publishEvent(null, ActionEvent.TENDER_CLEAR, null);

		// Runs after the list is cleared, so the balance goes back to the full total.
		GdTrans.tra_balance();
	}

	/** Takes back the accumulators and data collect of a tender and prints its void. */
	private static void void_tender(Itemdata tender, boolean print)
	{
		itm = tender;
		DPMgr.getInstance().tenderEvent(true, tra.bal);

		// Mirrors tnd_book with a negative count and amount. Data collect uses code 1 for a void
		// and code 0 for a booking.
		GdRegis.accumTnd(tender, 1, -tender.cnt, -tender.pos);

		accumDonationAndCashBack(tender, -1);

		tnd_wridc(IdcType.TENDER, 1, 0, -tender.cnt, -tender.amt);
		tra.vItems.remove(tender);

		if (print)
			prtLine.init(tnd[tender.tnd].text).onto(20, Mnemo.getText(7))
				.upto(40, editMoney(0, -tender.amt)).book(3);
	}

	/** Books (sign 1) or takes back (sign -1) a tender's donation and cash back in their registers. */
	private static void accumDonationAndCashBack(Itemdata tender, int sign)
	{
		if (tender.donation != 0 && configSregcDonation > 0)
			accumReg(configSregcDonation, configSregscDonation, sign, sign * tender.donation);

		if (tender.cashBack != 0)
		{
			// A register defined for the sub tender comes before the general cash back register.
			// The general one is booked only when its code is above 0.
			SregCashBack cb = sregCashBackMap.get(new Integer(tender.subTenderCode));

			if (cb != null)
				accumReg(cb.code, cb.subCode, sign, sign * tender.cashBack);
			else if (configSregCodeCashBack > 0)
				accumReg(configSregCodeCashBack, configSregSubCodeCashBack, sign, sign * tender.cashBack);
		}
	}

	/** Voids the tender at the given position of the list. */
	ErrorCode revertTender(int index)
	{
		if (index < 0 || index >= tenders.size())
			return ErrorCode.invalidData();

		if (!GdTrans.isClearTendersEnabled())
			return ErrorCode.unavailable();

		Itemdata tender = tenders.get(index);
		List<Itemdata> list = new ArrayList<Itemdata>();
		list.add(tender);

		TenderMgr.getInstance().reverseAll(list);
		publishEvent(this, ActionEvent.REVERT_TENDERS, list);

		// void_tender leaves the voided tender in itm, so the tender in entry is restored.
		Itemdata sav = itm;
		void_tender(tender, true);
		itm = sav;

		// The tender is removed before the balance is computed again, so its amount no longer
		// counts as paid.
		tenders.remove(index);
		GdTrans.tra_balance();
		showTotal(24);
		return ErrorCode.ok();
	}

	void revertLastTender()
	{
		if (!tenders.isEmpty())
			revertTender(tenders.size() - 1);
	}

	/**
	 * Tender entry. spec 1..99 selects the tender, spec above 100 is a tender prepared by the
	 * program (tender spec-100, amount in itm.tenderAmount), spec 0 keeps itm.tnd. The amount is
	 * the number keyed in the tender currency, the preset amount or the balance. When the balance
	 * is covered the change is shown and the transaction ends (or the automatic totalize key is
	 * posted); otherwise the event goes to its alternate line to take the next tender.
	 */
	@Override
	ErrorCode action1(int spec)
	{
		ErrorCode sts = tnd_entry(spec);

		// A refused keyed try drops the data entries it took (card, its key's row's), so the next try has only its own.
		if (sts.isFailed() && spec <= 100)
			itm.clearDataEntries();

		return sts;
	}

	/** The tender entry of action1. */
	private ErrorCode tnd_entry(int spec)
	{
		ErrorCode sts;
		// A program tender skips the nothing-due check and the keyed amount, and it is not ended
		// here unless it is a loan.
		boolean program = spec > 100;

		if (program)
			itm.tnd = spec - 100;
		else if (spec > 0)
			itm.tnd = spec;

		int ind = itm.tnd;

		if (ind < 1 || ind >= tnd.length || tnd[ind] == null)
			return ErrorCode.invalidData();

		if (!tra.isActive())
			return ErrorCode.inputError();

		// Outside the total state the total is entered first; if the total fails, the tender fails
		// too.
		if (!GdTrans.isInTotal() && (sts = get(GdTrans.class).action3(0)).isFailed())
			return sts;

		GdTrans.tra_balance(false);
		long balance = tra.bal;

		// Nothing due; a negative balance (refund) only in returns or with negative sales allowed.
		if (!program && (balance == 0 || balance < 0 && !configPermitNegativeSale
				&& !tra.isAnyVoidTransaction() && (tra.spf1 & 8) == 0))
			return ErrorCode.inputError();

		if (TenderMgr.getInstance().isTenderExcluded(ind, itm.subTenderCode, true))
			return ErrorCode.createNoMessage();

		if (TenderMgr.getInstance().isTenderRepetitionRestricted(ind))
			return ErrorCode.unavailable();

		// The amount keyed with the tender key is kept over the data entries, whose dialogs reset the input.
		String keyedEntry = input.getNum() > 0 ? input.pb : "";

		if (!TenderMgr.getInstance().proccessDataEntry(itm, TenderMgr.DataEntryPlace.BEFORE_AMOUNT))
			return ErrorCode.createNoMessage();
		if (!keyedEntry.equals(input.getNum() > 0 ? input.pb : ""))
			input.reset(keyedEntry);

		if ((sts = TenderMgr.getInstance().validateBeforeAmountAuthorization(tenders.size(), itm)).isFailed())
			return sts;

		/* amount: keyed in tender currency; a program tender: preset in home currency, else the balance */
		boolean keyed = input.getNum() > 0 && !program;
		// A keyed amount is in the tender currency and is converted to home currency; otherwise
		// the home amount is converted to the tender currency.
		if (keyed)
		{
			itm.pos = input.scanLong(input.getNum());
			itm.amt = tnd[ind].fc2hc(itm.pos);
		}
		else
		{
			itm.amt = itm.tenderAmount != 0 ? itm.tenderAmount : balance;
			itm.pos = tnd[ind].hc2fc(itm.amt);
		}

		// A refund pays out: the keyed amount takes the sign of the balance and may not exceed it.
		if (balance < 0 && itm.amt > 0 && keyed)
		{
			itm.pos = -itm.pos;
			itm.amt = -itm.amt;
		}

		// A refund may not pay out more than is due: with a balance of -500, a keyed 600 becomes
		// -600 and is refused.
		if (itm.amt == 0 || balance < 0 && itm.amt < balance)
			return ErrorCode.invalidData();

		itm.id = 'T';
		itm.cnt = 1;
		itm.tenderDescription = tnd[ind].getTenderName(itm.subTenderCode);

		if (TenderMgr.getInstance().isTenderRestrictionByAmount(ind, itm.subTenderCode, itm.amt, itm.pos))
			return ErrorCode.createNoMessage();

		/* the Tenders block's restrictions (they show their own message), first tender, media change */
		if (TenderMgr.getInstance().isTenderInRestrictionAmount(itm)
				|| tenders.isEmpty() && TenderMgr.getInstance().isTenderInFirstRestriction(itm))
			return ErrorCode.createNoMessage();

		if (!TenderMgr.getInstance().isTenderMediaChangeEnabled(itm))
			return ErrorCode.unavailable();

		if ((sts = TenderMgr.getInstance().validateTenderEntry(ind, itm.subTenderCode, itm.amt)).isFailed())
			return sts;

		/* change: only tenders that allow it, within the change due limits */
		if (itm.amt > balance && balance >= 0)
		{
			// Change only arises when the tender exceeds a balance that is not negative.
			if (!TenderMgr.getInstance().isTenderChangeAllowed(itm))
				return ErrorCode.invalidData();

			if (!TenderMgr.getInstance().validateTenderChangeDueLimit(balance, itm))
				return ErrorCode.createNoMessage();
		}

		if (!TenderMgr.getInstance().proccessDataEntry(itm, TenderMgr.DataEntryPlace.AFTER_AMOUNT))
			return ErrorCode.createNoMessage();

		if ((sts = publishEvent(this, ActionEvent.VALIDATE_TENDER, itm)).isFailed())
			return sts;

		DPMgr.getInstance().tenderEvent(false, balance);

		if (!TenderMgr.getInstance().proccessDataEntry(itm, TenderMgr.DataEntryPlace.BEFORE_DP))
			return ErrorCode.createNoMessage();

		if ((sts = publishEvent(this, ActionEvent.VALIDATE_TENDER_AFTER_DP, itm)).isFailed())
			return sts;

		if ((sts = TenderMgr.getInstance().validateAuthorization(tenders.size(), itm)).isFailed()
			|| (sts = TenderMgr.getInstance().validateWithFinalAmountAuthorization(tenders.size(), itm)).isFailed())
		{
			publishEvent(this, ActionEvent.TENDER_AUTHORIZATION_FAILED, itm);

			// Stays in the tender type state instead of going back, so the tender can be tried
			// again.
			if (configTenderFailedInTenderType)
				event.nxt = event.alt;

			return sts;
		}

		// With synchronic tenderization each tender is authorized here, and tnd_end then skips
		// authorizeAll.
		if (configSynchronicTenderization && !itm.skipAuthorization)
		{
			List<Itemdata> list = new ArrayList<Itemdata>();
			list.add(itm);

			if (!TenderMgr.getInstance().authorizeAll(list))
			{
				publishEvent(this, ActionEvent.TENDER_FAILED, itm);
				return ErrorCode.createNoMessage();
			}
		}

		// Change rounding and the donation are set only after authorization and before booking, so
		// they are in the booked tender and in the balance.
		TenderMgr.getInstance().roundChange(itm, balance);
		TenderMgr.getInstance().askForDonation(itm, balance);
		TenderMgr.getInstance().proccessDataEntry(itm, TenderMgr.DataEntryPlace.AFTER_DONATION);

		publishEvent(this, ActionEvent.TENDER_VALIDATED, itm);

		tnd_book();

		// Still due: a positive balance, or a refund whose negative total is not yet paid out.
		if (tra.bal > 0 || tra.bal < 0 && GdTrans.getTotalTransaction() < 0)
		{
			/* balance still due: next tender */
			showTotal(24);
			event.nxt = event.alt;
			return ErrorCode.ok();
		}

		// A negative balance is the change, adjusted by the change rounding of the tenders.
		showChange(-tra.bal + getTenderRounding());

		// A program tender goes back to its caller, which ends the transaction (totalizeTenders);
		// a loan (code 10: ActionAutomaticLoan) has no step after its tender and ends here.
		if (program && tra.code != 10)
			return ErrorCode.ok();

		if (configTenderAutomaticTotalizeKey > 0)
		{
			Engine.getInstance().postKey(configTenderAutomaticTotalizeKey);
			return ErrorCode.ok();
		}

		return tnd_end();
	}

	/** Registers the validated tender in itm: list, accumulators, data collect, print. */
	private void tnd_book()
	{
		Itemdata tender = itm;

		// From here on this object is in the list; itm is replaced at the end so the next entry
		// does not change it.
		tenders.add(tender);
		tra.vItems.addElement('T', tender);

		GdRegis.accumTnd(tender, 1, tender.cnt, tender.pos);
		TenderMgr.getInstance().proccessSRegAccumulate(tender);

		accumDonationAndCashBack(tender, 1);

		tnd_wridc(IdcType.TENDER, 0, 0, tender.cnt, tender.amt);

		if (tender.cashBack != 0)
			Itmdc.IDC_write(IdcType.NUMBER, tender.tnd, 3, "", 1, tender.cashBack);

		tender.writeDataEntryValuesToIDC();

		String text = tender.tenderDescription == null || tender.tenderDescription.trim().length() == 0
			? tnd[tender.tnd].text : tender.tenderDescription;

		// A foreign currency tender also prints its own amount at column 28.
		if (tnd[tender.tnd].unit > 0)
			prtLine.init(text).upto(28, editMoney(tender.tnd, tender.pos))
				.upto(40, editMoney(0, tender.amt)).book(3);
		else
			prtLine.init(text).upto(40, editMoney(0, tender.amt)).book(3);

		// Reads the line just booked, before prtLine is used again.
		addLinePanelTender(prtLine.toString(0, 40));
		FiscalMgr.getInstance().printRecTotal(false);

		ValidationMgr.getInstance().addTenderValidation(tender);
		ValidationMgr.getInstance().addTenderCustomValidation(tender);

		publishEvent(this, ActionEvent.TENDER_ADDED, tender);

		// Computed after the tender is in the list, so the caller's check on tra.bal sees this
		// tender.
		GdTrans.tra_balance();
		Log.group(GdTndrs.class).info("Tender " + tender.tnd + " amount " + tender.amt + " balance " + tra.bal);

		itm = Itemdata.create();
	}

	/** Shows the change on the displays. */
	private static void showChange(long change)
	{
		lastChange = change;

		dspLine.init(Mnemo.getText(27)).upto(20, editMoney(0, change)).show(IGdPos.DSP_DISPLAY_1);
		cusLine.init(Mnemo.getText(27)).show(IGdPos.DSP_DISPLAY_10);
		cusLine.init(tnd[0].symbol).upto(20, editMoney(0, change)).show(IGdPos.DSP_DISPLAY_11);
	}

	/**
	 * Ends the paid transaction: authorization of the tenders, change, fiscal totals, drawer,
	 * trailer and data collect, clear.
	 */
	ErrorCode tnd_end()
	{
		ErrorCode sts;

		GdTrans.tra_balance(false);

		// Still due: a positive balance, or a refund (negative total) not paid out entirely.
		if (tra.bal > 0 || tra.bal < 0 && GdTrans.getTotalTransaction() < 0)
			return ErrorCode.inputError();

		if ((sts = publishEvent(this, ActionEvent.AUTHORIZE_TRANSACTION_BEFORE_TENDERS, null)).isFailed())
			return tnd_revert(sts);

		/* items whose group authorizer runs before the tenders are authorized, then those after */
		if (!ItemMgr.getInstance().authorizeAllItem(false))
			return tnd_revert(ErrorCode.createNoMessage());

		// Order: items authorized before the tenders, the tenders, then items authorized after
		// them. Any failure reverts through tnd_revert.
		if (!configSynchronicTenderization && !TenderMgr.getInstance().authorizeAll(tenders))
			return tnd_revert(ErrorCode.createNoMessage());

		if (!ItemMgr.getInstance().authorizeAllItem(true))
			return tnd_revert(ErrorCode.createNoMessage());

		if ((sts = publishEvent(this, ActionEvent.AUTHORIZE_TRANSACTION_AFTER_TENDERS, new ArrayList<Itemdata>(tenders))).isFailed())
			return tnd_revert(sts);

		if ((sts = publishEvent(this, ActionEvent.AUTHORIZE_TRANSACTION, null)).isFailed())
			return tnd_revert(sts);

		// Taken before tra_clear, which replaces tra.
		long change = tra.bal < 0 ? -tra.bal + getTenderRounding() : 0;

		if (change > 0)
			tnd_change(change);

		// The promotions' discounts, counted in the balance until now, are booked in the sale.
		DPMgr.getInstance().processDiscount();

		for (int ind = 0; ind < GdRegis.configRoundingEan.size(); ind++)
			GdRegis.configRoundingEan.get(ind).addDataEntryEan();

		publishEvent(this, ActionEvent.ALMOST_COMMITED_TRANSACTION, Boolean.FALSE);
		publishEvent(this, ActionEvent.ALMOST_COMMITED_TRANSACTION_1, Boolean.FALSE);

		FiscalMgr.getInstance().printRecTotal(true);
		FiscalMgr.getInstance().endFiscal();

		// The drawer opens only when cash was taken or change is given.
		if (GdRegis.hasCashDrawer && tnd_cash())
			DevIo.drwPulse(0);

		ValidationMgr.getInstance().addTransactionValidation(Itemdata.create());
		GdRegis.prt_trailer(2);

		Log.group(GdTndrs.class).info("Transaction " + ctl.tran + " ended, change " + change);

		// tra_clear resets the displays, so the change is shown only afterwards to stay visible.
		GdTrans.tra_clear();

		if (change > 0)
			showChange(change);

		return ErrorCode.ok();
	}

	/** Books the change in the change tender: accumulators, data collect and print. */
	private void tnd_change(long change)
	{
		// The change is booked against the last tender entered; the list is never empty here,
		// because the tenders cover the balance.
		Itemdata last = tenders.get(tenders.size() - 1);
		Itemdata sav = itm;

		itm = Item.create();
		itm.id = 'T';
		// Change in home currency (tender 1) when configured or when the last tender has no
		// foreign unit; otherwise in the last tender's currency.
		itm.tnd = configAlwaysTenderCodeChangeHomeCurrency || tnd[last.tnd].unit == 0 ? 1 : last.tnd;
		// Count 0: the change is booked as an amount but not as a tender.
		itm.cnt = 0;
		itm.amt = -change;
		itm.pos = tnd[itm.tnd].hc2fc(itm.amt);

		last.change = change;
		tra.localChangeDue = change;
		// Foreign change is 0 when the change is paid in home currency.
		tra.foreignChangeDue = itm.tnd == 1 ? 0 : -itm.pos;

		GdRegis.accumTnd(itm, 1, 0, itm.pos);
		tnd_wridc(IdcType.TENDER, 0, 1, 0, itm.amt);

		prtLine.init(Mnemo.getText(27)).upto(40, editMoney(0, change)).book(3);

		itm = sav;
	}

	/** True when a tender of the transaction is cash (tender 1) or gives change. */
	private static boolean tnd_cash()
	{
		for (int ind = 0; ind < tenders.size(); ind++)
			if (tenders.get(ind).tnd == 1 || tenders.get(ind).change > 0)
				return true;

		return false;
	}

	/** A failed end authorization reverts the authorizations and keeps the tender state. */
	private ErrorCode tnd_revert(ErrorCode sts)
	{
		publishEvent(this, ActionEvent.REVERT_TENDER_TOTAL, new ArrayList<Itemdata>(tenders));
		publishEvent(this, ActionEvent.TENDER_AUTHORIZATION_FAILED, null);
		// A failure status is always returned, even if sts passed.
		return sts.isFailed() ? sts : ErrorCode.unavailable();
	}

	/**
	 * Void of all tenders: back to the balance of the total.
	 */
	@Override
	ErrorCode action4(int spec)
	{
		if (!GdTrans.isClearTendersEnabled())
			return ErrorCode.unavailable();

		_tnd_clear(true, true);
		publishEvent(this, ActionEvent.REVERT_TENDERS, null);
		showTotal(24);
		return ErrorCode.ok();
	}

	/**
	 * Void of the last tender.
	 */
	@Override
	ErrorCode action5(int spec)
	{
		// Unlike revertLastTender, an empty list is reported as an input error.
		if (tenders.isEmpty())
			return ErrorCode.inputError();

		return revertTender(tenders.size() - 1);
	}

	/**
	 * Totalize tenders: ends the transaction once the tenders cover its total.
	 */
	@Override
	ErrorCode action8(int spec)
	{
		if (!tra.isActive())
			return ErrorCode.inputError();

		return tnd_end();
	}
}
