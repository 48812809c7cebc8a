package com.norsarel.asr;

import com.norsarel.jutils.Log;

/**
 * Transaction actions: balance, total, resume from total, end, cancel and suspend of the
 * transaction, salesperson entry and the clearing of item and transaction.
 */
class GdTrans extends Action
{
	public static boolean configComputeQuantityinRandomPrice = false;

	public static boolean configPrintCleanTicketOnSuspend = false;

	public static boolean configPrintCleanTicketOnVoid = false;

	/** Shows the discount of the transaction at the total. */
	public static boolean configShowDiscount = false;

	/** Validation printed for a suspended transaction, 0 for none. */
	public static int configSuspendValidationCode = 0;

	public static boolean disableErrorCorrectInResumeFromTenders = false;

	public static boolean disableMultiplicationInDecimalItems = false;

	public static boolean unitPriceOverriteInWeightItems = false;

	private static boolean configLinkedItemAfter = false;

	private static boolean configLinkedListOfItemsInSaleResume = false;

	/** False while the transaction must not go back from total to item entry. */
	private static boolean resumeEnabled = true;

	/** False while the tenders of the transaction must not be cleared. */
	private static boolean clearTendersEnabled = true;

	/** Transaction in the total state (between the total and its end or resume), else null. */
	private static Transact totalOf = null;

	/** True between the total and the end (or the resume) of the transaction. */
	static boolean isInTotal()
	{
		// Identity with tra, so a transaction created by tra_clear is never in the total state.
		return totalOf != null && totalOf == tra;
	}

	static boolean isConfigLinkedItemAfter()
	{
		return configLinkedItemAfter;
	}

	static void setConfigLinkedItemAfter(boolean value)
	{
		configLinkedItemAfter = value;
	}

	static boolean isManagingLinkedListOfItems()
	{
		return configLinkedListOfItemsInSaleResume;
	}

	static void setConfigLinkedListOfItemsInSaleResume(boolean value)
	{
		configLinkedListOfItemsInSaleResume = value;
	}

	static void setResumeEnabled(boolean value)
	{
		resumeEnabled = value;
	}

	static boolean isClearTendersEnabled()
	{
		return clearTendersEnabled;
	}

	static void setClearTendersEnabled(boolean value)
	{
		clearTendersEnabled = value;
	}

	/**
	 * Total of the transaction: items plus the surcharges of the tenders and the subtotal
	 * donation accepted but not yet taken by a tender, the promotions discount not yet booked, the
	 * transaction modifiers and the perceptions the fiscal printer has not printed into the items'
	 * amount.
	 */
	static long getTotalTransaction()
	{
		// The tender surcharges count in the total, so a surcharge raises the balance instead of
		// being taken from the tenders.
		return tra.amt + GdTndrs.getTotalTenderSurcharge() + TenderMgr.getInstance().getSubtotalDonation()
				+ DPMgr.getInstance().getTotalDiscount()
				+ TransactionModifier.getTotal(tra.transactionModifiers)
				+ AdditionalTransactionTaxes.getInstance().getTotal(true);
	}

	/**
	 * Discounts of the transaction as a positive amount: credits, new prices below the override
	 * price and rebates.
	 */
	static long getTotalDiscount()
	{
		long total = 0;

		for (int i = 0; i < GdSales.items.size(); i++)
			total += GdSales.items.get(i).pos + GdSales.items.get(i).dsc;

		for (int i = 0; i < GdSales.itemsCredits.size(); i++)
			total += GdSales.itemsCredits.get(i).amt;

		for (int i = 0; i < GdSales.transactionCredits.size(); i++)
			total += GdSales.transactionCredits.get(i).amt;

		// Items, item credits and transaction credits are summed with their signs; only the sum is
		// made positive.
		return Math.abs(total);
	}

	static void tra_balance()
	{
		tra_balance(true);
	}

	/**
	 * Balance of the transaction: the total less the tenders. A negative balance is the change
	 * due. With show the new total is sent to the screen.
	 */
	static void tra_balance(boolean show)
	{
		// A balance of 0 means fully paid.
		tra.bal = getTotalTransaction() - GdTndrs.getTotalTenders();

		if (show)
			GuiEventManager.get().publishGuiEvent(new GuiStateTrxTotal((Transaction) tra));
	}

	/**
	 * Books the transaction rebate in itm (itm.crd) on the rebate register of its special code.
	 */
	static void rbt_distrib()
	{
		long total = itm.crd;

		// A zero rebate books and prints nothing.
		if (total == 0)
			return;

		accumReg(4, itm.spf3, itm.cnt, total);
		accumDpt(2, itm.cnt, total);
		accumSlm(2, itm.cnt, total);

		Itmdc.IDC_write(IdcType.TRANSACTION_DISCOUNT, itm.spf3, itm.sit, itm.number, itm.cnt, total);

		GdSales.itm_tally(0, total);
		prtLine.init(itm.text).upto(40, editMoney(0, total)).book(3);
		// The rebate enters the transaction amount, so the next balance includes it.
		tra.amt += total;
	}

	/** Clears the item in entry. */
	static ErrorCode itm_clear()
	{
		itm = Itemdata.create();
		rcd_tbl[0] = 0;
		return ErrorCode.ok();
	}

	/** Forgets the supervisor authorization pending to be journaled. */
	static void clearJournalAuth()
	{
		ctl.sup = 0;
		tra.who = 0;
	}

	/**
	 * Clears the transaction: items, tenders, customer, displays. Called when no transaction is
	 * in progress or after its end.
	 */
	static ErrorCode tra_clear()
	{
		publishEvent(null, ActionEvent.TRX_CLEAR, null);

		GdSales.endRecoveryItems();
		GdSales.clearItems();
		GdTndrs.setTenders(null);
		GdTndrs.clearPanel();

		tra = Transact.create();
		cus = Customer.create();
		// No previous item: nothing to repeat or correct.
		pit = Itemdata.create();
		pit.disableErrorCorrect = true;
		itm_clear();

		for (int ind = 0; ind < rcd_tbl.length; ind++)
			rcd_tbl[ind] = 0;

		// Leaving the total state and allowing resume and tender clearing again apply to the next
		// transaction.
		totalOf = null;
		resumeEnabled = true;
		clearTendersEnabled = true;

		mon.total = -1;
		showMinus(false);
		dspBmap = "DPT_0000";
		showHeader(ctl.ckr_nbr > 0);
		return ErrorCode.ok();
	}

	/**
	 * Ends the transaction without taking tenders: trailer, end of the data collect record and
	 * clear.
	 */
	static void tra_finish()
	{
		ValidationMgr.getInstance().addTransactionValidation(Itemdata.create());
		GdRegis.prt_trailer(2);
		tra_clear();
	}

	/**
	 * Resume: goes back from the total state to the entry of items. Not available once resuming
	 * has been disabled for the transaction.
	 */
	@Override
	ErrorCode action0(int spec)
	{
		if (!isInTotal())
			return ErrorCode.ok();

		if (!resumeEnabled)
			return ErrorCode.unavailable();

		if (GdTndrs.getTenderSize() > 0)
		{
			if (!clearTendersEnabled)
				return ErrorCode.unavailable();

			// Tenders are cleared, with their authorizations reverted, before resuming; clearing
			// is refused while disabled.
			GdTndrs._tnd_clear(true, true);
		}

		publishEvent(this, ActionEvent.RESUME_AFTER_TOTAL, null);

		totalOf = null;
		tra_balance();
		showTotal(0);
		dspLine.init(Mnemo.getMenu(event.getDec()));
		return ErrorCode.ok();
	}

	/**
	 * Total: validates the transaction, prints the subtotal and enters the tender state. In the
	 * tender state it only shows the total again.
	 */
	@Override
	ErrorCode action3(int spec)
	{
		ErrorCode sts;

		if (!tra.isActive())
			return ErrorCode.inputError();

		if (isInTotal())
		{
			tra_balance();
			showTotal(24);
			return ErrorCode.ok();
		}

		if ((sts = publishEvent(this, ActionEvent.BEFORE_TOTAL, null)).isFailed())
			return totalCanceled(sts);

		if ((sts = publishEvent(this, ActionEvent.VALIDATE_TOTAL, null)).isFailed())
			return totalCanceled(sts);

		DPMgr.getInstance().computeRewardsAtTotal();

		// Additional taxes (perceptions) of the sale: shown, then printed into the total.
		AdditionalTransactionTaxes.getInstance().compute(true);

		// The fiscal subtotal and the perceptions are printed before the total state is entered; a
		// fiscal error leaves the transaction out of it.
		if (FiscalMgr.getInstance().printRecSubTotal() > 0)
			return totalCanceled(ErrorCode.unavailable());

		if (FiscalMgr.getInstance().printAdditionalTax() > 0)
			return totalCanceled(ErrorCode.unavailable());

		tra_balance();

		publishEvent(this, ActionEvent.BEFORE_PRINT_SUBTOTAL, null);
		prtLine.init(Mnemo.getText(24)).upto(40, editMoney(0, tra.bal)).book(3);

		if (configShowDiscount && getTotalDiscount() != 0)
			stsLine.init(Mnemo.getText(63)).upto(20, editMoney(0, getTotalDiscount()))
				.show(IGdPos.DSP_DISPLAY_2);

		// Set before the BEGIN_TOTAL events, so their listeners already see isInTotal as true.
		totalOf = tra;

		publishEvent(this, ActionEvent.BEGIN_TOTAL_1, null);
		publishEvent(this, ActionEvent.BEGIN_TOTAL, null);
		publishEvent(this, ActionEvent.BEGIN_TENDERS, null);

		if (isMiscTransaccion(tra.code))
			RunTime.get().registry.addRingTime(1);

		// The balance is computed again because the BEGIN events may have changed the total.
		tra_balance();
		showTotal(24);
		GdTndrs.activeTenderPanel();

		Log.group(getClass()).info("Total " + tra.amt + " balance " + tra.bal);
		return ErrorCode.ok();
	}

	/** The total cannot be entered: BEGIN_TOTAL_CANCELED carries the error. */
	private ErrorCode totalCanceled(ErrorCode sts)
	{
		publishEvent(this, ActionEvent.BEGIN_TOTAL_CANCELED, sts);
		return sts;
	}

	/**
	 * Ends the transaction: spec 1 suspends it, spec 2 cancels it (abort). Tenders already
	 * given are reverted first. Both publish CANCEL_TRANSACTION with the mode set (M_SUSPND or
	 * M_CANCEL), by which its listeners tell a suspend; a suspend publishes END_SUSPEND_PRINTING
	 * after its trailer (FINALIZED_TRANSACTION).
	 */
	@Override
	ErrorCode action5(int spec)
	{
		ErrorCode sts;

		// With no active transaction this only clears.
		if (!tra.isActive())
			return tra_clear();

		if (spec == 1)
		{
			if ((sts = publishEvent(this, ActionEvent.VALIDATE_SUSPEND, null)).isFailed())
				return sts;
		}
		else if (!tra.canceling)
		{
			if ((sts = publishEvent(this, ActionEvent.VALIDATE_ABORT, null)).isFailed())
				return sts;

			// Set once, so a cancel repeated after a failure does not ask VALIDATE_ABORT again.
			tra.canceling = true;
		}

		publishEvent(this, ActionEvent.CANCELING, null);

		// Tenders are reverted before the mode is set and CANCEL_TRANSACTION is published.
		if (GdTndrs.getTenderSize() > 0)
			GdTndrs._tnd_clear(true, true);

		tra.mode = spec == 1 ? Transaction.M_SUSPND : Transaction.M_CANCEL;

		if (spec == 1)
		{
			if (lTRA.read(1) > 0)
			{
				lTRA.init(lTRA.pb).onto(35, editNum(trx_pres(), 1));
				lTRA.rewrite(1, 0);
			}
			if (configSuspendValidationCode > 0)
				ValidationMgr.getInstance().addTemporaryValidation(configSuspendValidationCode,
						Itemdata.create(), 0);
		}
		publishEvent(this, ActionEvent.CANCEL_TRANSACTION, null);
		FiscalMgr.getInstance().voidFiscal();

		DPMgr.getInstance().cancelTransaction();
		prtLine.init(Mnemo.getMenu(spec == 1 ? 44 : 43)).book(3);
		ValidationMgr.getInstance().addTransactionValidation(Itemdata.create());
		GdRegis.prt_trailer(2);
		if (spec == 1)
			publishEvent(this, ActionEvent.END_SUSPEND_PRINTING, null);

		Log.group(getClass()).info(spec == 1 ? "Transaction suspended" : "Transaction canceled");
		// Ends with a new empty transaction for both suspend and cancel.
		return tra_clear();
	}

	/**
	 * Salesperson: the number in the input becomes the salesperson of the transaction.
	 */
	@Override
	ErrorCode action6(int spec)
	{
		int nbr = input.scanNum(input.getNum());

		// Numbers below 1 are refused; 0 cannot clear the salesperson.
		if (nbr < 1)
			return ErrorCode.invalidData();

		tra.slm = nbr;
		tra.slm_nbr = nbr;

		// The data collect record is written only inside an active transaction; otherwise the
		// number is kept for the next one.
		if (tra.isActive())
			Itmdc.IDC_write(IdcType.SALESPERSON, trx_pres(), 1, "", 0, 0);

		dspLine.init(Mnemo.getText(5)).upto(20, editNum(nbr, 4));
		return ErrorCode.ok();
	}
}
