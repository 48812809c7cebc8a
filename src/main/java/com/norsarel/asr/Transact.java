package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Level;

/**
 * Record of the current transaction (tra): action code and mode, flags (spf1..3), amounts and
 * counters, data-entry values and the status predicates. Transaction (or the class named by
 * Transactions ClassName) extends it; create() makes the configured class.
 *
 * spf1 bits: 0x01 error correct, 0x02 void, 0x04 transaction void, 0x08 transaction return,
 * 0x10 return, 0x20 credit, 0x40 refund, 0x80 expense.
 */
public class Transact extends DataEntryReceptor
{
	private static final long serialVersionUID = 1L;

	/** Class of the transaction objects (Transactions ClassName). */
	static String constructor = null;

	/** Mode names of the configuration, index = mode. */
	private static final String[] MODES = { "NORMAL", "GROSS", "CANCEL", "SCHOOL", "RENTRY", "INVTRY",
			"LEDGER", "LAYWAY", "SUSPND" };

	/** Name given by the subclass. */
	final String name;

	/** Action code (0 sale, 4 invoice, 10 loan, 11 pickup, 33 misc, 99 end of day ...). */
	int code;
	/** Mode (Transaction.M_*). */
	int mode;
	/** Subcode / document number as text. */
	String number = "";
	/** Flags. */
	int spf1, spf2, spf3;
	/** Customer status (0 none). */
	int stat;
	/** Print head (menu number of the title). */
	int head;
	/** Start time (sec_time()). */
	int tim;
	/** Resume state (&gt; 0 while resuming/recovering). */
	int res;
	/** Salesperson record and number. */
	int slm, slm_nbr;
	int tnd, who, comm, slip, age, xtra;

	/** Amounts. */
	long amt, bal, chg_amt, dsc_amt, dsc_sls, pnt_sls, localChangeDue, foreignChangeDue;
	/** Counters. */
	int cnt, chg_cnt, dsc_cnt, pnt, pnt_cnt, itemsCount, priceInquiryCount, dsc_dp;

	/** Fiscal data. */
	int codeFiscal, tranFiscal, tranFiscalCount, fiscalBOD, fiscalPOS, zFiscal;

	int miscTransactionSubCode;
	int miscFiscalDocumentType;
	boolean miscTrxStarted;
	boolean allowDp = true;
	boolean canceling;
	boolean cancelEndedTransaction;
	boolean askSupervisorInResume;
	boolean invoiceItemOrder;
	boolean itemOrderMode;
	boolean resumingSuspended;
	boolean roundingInCustomerFavorCreditNote;
	boolean showingPanelDynaDesk;

	/** Items of the transaction and the transaction lines. */
	ItemList vItems = new ItemList();
	ItemList vTrans = new ItemList();
	/** Linked items still to be entered. */
	LinkedList<String> linkedItemQueue = new LinkedList<String>();
	List<TransactionModifier> transactionModifiers = new ArrayList<TransactionModifier>();

	private int subCode;
	private String customerNumber;
	private String creditNoteReferencedNumber;
	private boolean creditNoteReferenced;
	private boolean debitNote;
	private boolean internalAbort;
	private boolean simpleFiscalDocument;
	private boolean retrieveDiscounts;
	private boolean computeAdditionalTaxes;
	private boolean authorizationRevert;
	private boolean recoveringTransaction;
	private boolean recoveredTransaction;
	private boolean resumingTransaction;
	private int[] depositsByGroup = new int[0];

	Transact(String name)
	{
		super(DataEntryReceptor.TRANSACTION_ORIGEN);
		this.name = name;
	}

	/** New transaction of the configured class (Transaction by default). */
	@SuppressWarnings("unchecked")
	static <T extends Transact> T create()
	{
		String cls = constructor == null || constructor.trim().length() == 0
				? "com.norsarel.asr.Transaction" : constructor.trim();
		try
		{
			Constructor<? extends Transact> ctor = Class.forName(cls).asSubclass(Transact.class).getConstructor();
			return (T) ctor.newInstance();
		}
		catch (Exception e)
		{
			Log.stackTrace(Level.ERROR, Transact.class, "While creating instance of class " + cls, e);
			return (T) new Transaction();
		}
	}

	/** Shallow copy with own lists. */
	Transact copy()
	{
		try
		{
			Transact t = (Transact) clone();
			t.vItems = (ItemList) vItems.clone();
			t.vTrans = (ItemList) vTrans.clone();
			t.linkedItemQueue = new LinkedList<String>(linkedItemQueue);
			t.transactionModifiers = new ArrayList<TransactionModifier>(transactionModifiers);
			return t;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Clears the transaction for a new one. */
	void init()
	{
		code = mode = spf1 = spf2 = spf3 = stat = head = tim = res = 0;
		amt = bal = chg_amt = dsc_amt = dsc_sls = pnt_sls = localChangeDue = foreignChangeDue = 0;
		cnt = chg_cnt = dsc_cnt = pnt = pnt_cnt = itemsCount = 0;
		number = "";
		vItems.clear();
		vTrans.clear();
		linkedItemQueue.clear();
		transactionModifiers.clear();
		clearDataEntries();
	}

	/** Mode number of a configuration name (NORMAL, GROSS, CANCEL ... or a number); -1 = any. */
	static int getModeFromString(String text)
	{
		if (text == null || text.trim().length() == 0)
			return -1;
		String t = text.trim().toUpperCase();
		for (int ind = 0; ind < MODES.length; ind++)
			if (MODES[ind].equals(t))
				return ind;
		try
		{
			return Integer.parseInt(t);
		}
		catch (NumberFormatException e)
		{
			Log.group(Transact.class).warn("Unknown transaction mode: " + text);
			return -1;
		}
	}

	/* ---------------------------------------------------------------- getters */

	public int getCode()
	{
		return code;
	}

	public int getActionCode()
	{
		return code;
	}

	public int getSubCode()
	{
		return subCode;
	}

	public void setSubCode(int subCode)
	{
		this.subCode = subCode;
	}

	public int getTransactionMode()
	{
		return mode;
	}

	public long getAmt()
	{
		return amt;
	}

	public long getBal()
	{
		return bal;
	}

	public int getSpf1()
	{
		return spf1;
	}

	public int getItemsCount()
	{
		return itemsCount;
	}

	public int getTranFiscal()
	{
		return tranFiscal;
	}

	public int getZFiscal()
	{
		return zFiscal;
	}

	public long getTotalTransaction()
	{
		return amt;
	}

	/** Register code of the sales of this transaction: ic*100+sc (ic 1 sales, sc = mode+1). */
	public int getSREGSaleCode()
	{
		return 100 + (isAnyVoidTransaction() ? 2 : 1);
	}

	public String getCustomerNumber()
	{
		return customerNumber;
	}

	public void setCustomerNumber(String number)
	{
		customerNumber = number;
	}

	public String getCreditNoteReferencedNumber()
	{
		return creditNoteReferencedNumber;
	}

	public void setCreditNoteReferencedNumber(String number)
	{
		creditNoteReferencedNumber = number;
	}

	public int getSalesmanEmployeeNumber()
	{
		return slm_nbr;
	}

	public int[] getDepositsByGroup()
	{
		return depositsByGroup;
	}

	public void addDepositsByGroup(int group, int count)
	{
		if (group < 0)
			return;
		if (group >= depositsByGroup.length)
			depositsByGroup = java.util.Arrays.copyOf(depositsByGroup, group + 1);
		depositsByGroup[group] += count;
	}

	/* ---------------------------------------------------------------- predicates */

	/**
	 * A transaction is in progress: it was opened (set_tra_top stamps tim) or holds items. The
	 * mode alone does not count, because GdPrice sets it just before it asks whether to open one.
	 */
	public boolean isActive()
	{
		return code != 0 || tim != 0 || cnt != 0 || vItems.size() > 0;
	}

	/** Not voided (no transaction void/return flag). */
	public boolean isAnySaleTransaction()
	{
		return (spf1 & 0x1C) == 0;
	}

	/** Transaction void or return. */
	public boolean isAnyVoidTransaction()
	{
		return (spf1 & 0x1C) != 0;
	}

	public boolean isAnyMiscVoidTransaction()
	{
		return Struc.isMiscTransaccion(code) && (spf1 & 4) != 0;
	}

	/** Invoice (customer) transaction. */
	public boolean isAnyCustomerTransaction()
	{
		return code == Transaction.M_RENTRY;
	}

	public boolean isFiscalMiscTransaction()
	{
		return Struc.isMiscTransaccion(code) && miscFiscalDocumentType != 0;
	}

	public boolean isCancelingAnySaleTransaction()
	{
		return canceling && isAnySaleTransaction();
	}

	public boolean isCancelingAnyVoidTransaction()
	{
		return canceling && isAnyVoidTransaction();
	}

	public boolean isCanceled()
	{
		return mode == Transaction.M_CANCEL;
	}

	public boolean isSuspended()
	{
		return mode == Transaction.M_SUSPND;
	}

	/** Referenced void: void with a referenced credit note. */
	public boolean isReferencedVoidTransaction()
	{
		return isAnyVoidTransaction() && creditNoteReferenced;
	}

	public boolean isNcTotal()
	{
		return isReferencedVoidTransaction() && subCode == Transaction.CREDIT_NOTE_TYPE_TOTAL;
	}

	/** Mode matches (-1 any). */
	public boolean isTransactionMode(int m)
	{
		return m < 0 || m == mode;
	}

	/** Number matches (null, empty, "*" or MISC_ADDITIONAL_ALL any). */
	public boolean isTransactionNumber(String n)
	{
		if (n == null || n.length() == 0 || n.equals("*") || n.equals(MiscTransactionTypes.MISC_ADDITIONAL_ALL))
			return true;
		return number != null && number.trim().equals(n.trim());
	}

	/** Subcode matches (null, empty or "*" any). */
	public boolean isTransactionSubCode(String n)
	{
		if (n == null || n.length() == 0 || n.equals("*"))
			return true;
		try
		{
			return Integer.parseInt(n.trim()) == (Struc.isMiscTransaccion(code) ? miscTransactionSubCode : subCode);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	public boolean isConfirmItemPrice()
	{
		return isAnyVoidTransaction() ? Terminal.isConfirmItemPriceNC() : false;
	}

	public boolean isSalesmanSelected()
	{
		return slm > 0;
	}

	/** Asks for the salesperson of the item when option 5 requires it; true when one is set. */
	public boolean selectItemSalesman()
	{
		return (Struc.options[5] & 0x000f) == 0 || slm > 0;
	}

	public boolean includeDpRewardsInCreditNote()
	{
		return isReferencedVoidTransaction();
	}

	public boolean isShowInstallmentAllCards()
	{
		return false;
	}

	public boolean isComputeBankCardSurcharge()
	{
		return isAnySaleTransaction();
	}

	/* ---------------------------------------------------------------- flags */

	public boolean isCreditNoteReferenced()
	{
		return creditNoteReferenced;
	}

	public void setCreditNoteReferenced(boolean b)
	{
		creditNoteReferenced = b;
	}

	public boolean isDebitNote()
	{
		return debitNote;
	}

	public void setDebitNote(boolean b)
	{
		debitNote = b;
	}

	public boolean isInternalAbort()
	{
		return internalAbort;
	}

	public void setInternalAbort(boolean b)
	{
		internalAbort = b;
	}

	public boolean isSimpleFiscalDocument()
	{
		return simpleFiscalDocument;
	}

	public void setSimpleFiscalDocument(boolean b)
	{
		simpleFiscalDocument = b;
	}

	public boolean isRetrieveDiscounts()
	{
		return retrieveDiscounts;
	}

	public void setRetrieveDiscounts(boolean b)
	{
		retrieveDiscounts = b;
	}

	public boolean isComputeAdditionalTaxes()
	{
		return computeAdditionalTaxes;
	}

	public void setComputeAdditionalTaxes(boolean b)
	{
		computeAdditionalTaxes = b;
	}

	public boolean isAuthorizationRevert()
	{
		return authorizationRevert;
	}

	public void setAuthorizationRevert(boolean b)
	{
		authorizationRevert = b;
	}

	public boolean isRecoveringTransaction()
	{
		return recoveringTransaction;
	}

	public void setRecoveringTransaction(boolean b)
	{
		recoveringTransaction = b;
	}

	public void setRecoveredTransaction(boolean b)
	{
		recoveredTransaction = b;
	}

	public boolean isRecoveredTransaction()
	{
		return recoveredTransaction;
	}

	/** Miscellaneous (non-sale) transaction. */
	public boolean isMiscTransaccion()
	{
		return Struc.isMiscTransaccion(code);
	}

	public boolean isResumingTransaction()
	{
		return resumingTransaction;
	}

	public void setResumingTransaction(boolean b)
	{
		resumingTransaction = b;
	}

	public void setItemOrderMode(boolean b)
	{
		itemOrderMode = b;
	}

	/** Called after a recovered transaction was restored (Transaction publishes the event). */
	public void recoveryEvent()
	{
		recoveredTransaction = true;
	}
}
