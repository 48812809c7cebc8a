package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Prorate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

/**
 <h1>API for developers</h1><hr>

 The Transaction object is designed to perform operations and functions related to sale transactions, and manipulate
 the transaction state.

 It has several helper methods to create a transaction, start a transaction, cancel or close it.

 It allows to update the transaction state by adding/voiding items and adding tenders, also is responsible to update
 the transaction total amount and change due amount.
 *
 */
public class Transaction extends Transact {
  /*
  ###########################################################################
  //*   FIELDS
  ###########################################################################
  */
  public static final int M_GROSS = 1;
  public static final int M_CANCEL = 2;
  public static final int M_SCHOOL = 3;
  public static final int M_RENTRY = 4;
  public static final int M_INVTRY = 5;
  public static final int M_LEDGER = 6;
  public static final int M_LAYWAY = 7;
  public static final int M_SUSPND = 8;
  public static final int M_EXPNSE = 128;
  public static final int M_REFUND = 64;
  public static final int M_CREDIT = 32;
  public static final int M_RETURN = 16;
  public static final int M_TRRTRN = M_RETURN / 2;
  public static final int M_TRVOID = M_RETURN / 4;
  public static final int M_VOID = M_RETURN / 8;
  public static final int M_ERRCOR = M_RETURN / 16;

  public static final int S_NOTA_DEBITO = 1;
  public static final int S_ITEM_ORDER = 2;

  public static final int CREDIT_NOTE_TYPE_PARTIAL = 1;
  public static final int CREDIT_NOTE_TYPE_TOTAL = 2;
  public static final int CREDIT_NOTE_TYPE_FREE = 3;
  public static final int CREDIT_NOTE_TYPE_INTERNAL = 4;

  public static final int AC_CHANGE_PASSWORD = 76;
  public static final int AC_MISC = 33;

  private static Map<String, Serializable> actionPersistent = new HashMap<String, Serializable>();
  private Map<String, Serializable> currentActionPersistent;
  private int lastPosition;
  public static int configTitleInVoidTransaction;

  private Boolean disableDonations = false;
  public static boolean configSaveTransactionCustomerRecord = Engine.isVersionCompatibility2();
  public static boolean configPrintCustomerDataInInvoice = true;
  public static List<String> configFullTotalTrxMiscSubcodeList = new ArrayList<String>();

  /*
  ###########################################################################
  //*   LOGIC
  ###########################################################################
  */
  public Transaction() {
    super("Transaction");
    this.currentActionPersistent = actionPersistent;
  }

  /** Create new instance of the transaction. */
  public static Transaction create() {
    return Transact.create();
  }

  private void startTransaction() {
    RunTime.printData.clear();
  }

  /**
   * Start a void Misc transaction with the custom subcode, without total.
   *
   * @param menuCode   Menu code to be shown at print output
   * @param subTrx     Subcode of the transaction
   *
   * @return true if success, false if ping fiscal failed
   */
  public boolean startMiscVoidTransaction(int menuCode, String subTrx) {
    if (startMiscTransaction(menuCode, subTrx, false, true)) {
      // Bit 4 of spf1 marks the transaction as a void. It is set only after the start succeeded.
      spf1 |= 4;
      return true;
    }
    return false;
  }

  /**
   * Start a void Misc transaction with the custom subcode, without total, with the custom
   * behaviors.
   *
   * @param menuCode  Menu code to be shown at print output
   * @param subTrx    Subcode of the transaction
   *
   * @return true if success, false if ping fiscal failed
   * */
  public boolean startMiscVoidTransaction(int menuCode,
                                          String subTrx,
                                          boolean allowResuming,
                                          boolean pingFiscal,
                                          boolean allowDp,
                                          int documentType) {
    if (startMiscTransaction(AC_MISC, menuCode, subTrx, allowResuming, pingFiscal, allowDp, documentType, true)) {
      spf1 |= 4;
      return true;
    }
    return false;
  }


  /**
   * Start a Misc transaction with the custom subcode, without total.
   *
   * @param menuCode  Menu code to be shown at print output
   * @param subTrx    Subcode of the transaction
   *
   * @return true if success, false if ping fiscal failed
   */
  public boolean startMiscTransaction(int menuCode, String subTrx) {
    return startMiscTransaction(menuCode, subTrx, false, true);
  }

  /**
   * Start a Misc transaction with the custom subcode, without total.
   *
   * @param menuCode      Menu code to be shown at print output
   * @param subTrx        Subcode of the transaction
   * @param resumeAllowed enables or disables resuming of the transaction
   * @param pingFiscal    if true, the fiscal printer is pinged first and if the ping fails,
   *                      no transaction is started
   *
   * @return true if success, false if ping fiscal failed
   * */
  public boolean startMiscTransaction(int menuCode,
                                      String subTrx,
                                      boolean resumeAllowed,
                                      boolean pingFiscal) {
    return startMiscTransaction(menuCode, subTrx, resumeAllowed,
                                pingFiscal, false, -1);
  }

  /**
   * Start a Misc transaction with the custom subcode, with the custom behaviors.
   *
   * @param menuCode  Menu code to be shown at print output
   * @param subTrx  Subcode of the transaction
   *
   * @return true if success, false if ping fiscal failed
   * */
  public boolean startMiscTransaction(int menuCode,
                                      String subTrx,
                                      boolean allowResuming,
                                      boolean pingFiscal,
                                      boolean allowDp,
                                      int documentType) {
    return startMiscTransaction(AC_MISC, menuCode, subTrx, allowResuming,
                                pingFiscal, allowDp, documentType, true);
  }

  /**
   * Internal use. Start a Misc transaction with the custom subcode, with the custom behaviors.
   *
   * @param code  Opening action code
   * @param menuCode  Main Menu code to be shown at print output
   * @param piabt Subcode of the transaction
   *
   * @return true if success, false if ping fiscal failed
   */
  public boolean startMiscTransaction(int code, int menuCode, String piabt,
                                      boolean resumeEnabled,
                                      boolean pingFiscal, boolean allowDP,
                                      int documentType, boolean printTitle) {
    // When the printer does not answer, nothing in the transaction state has been changed yet. The
    // operator sees the offline message and false is returned.
    if (pingFiscal) {
      if (!FiscalMgr.getInstance().ping()) {
        RunTime.get().panel.clearLink("IMPRESORA FUERA DE LINEA", 1);
        return false;
      }
    }

    this.code = code;
    mode = 0;
    number = piabt;
    // piabt must be numeric; a non-numeric value throws NumberFormatException before any state is
    // set.
    miscTransactionSubCode = Integer.parseInt(piabt);
    allowDp = allowDP;
    // A documentType of 0 marks the misc transaction as started. -1 stands for the default and is
    // stored as 0 without that mark.
    if (documentType == 0)
      miscTrxStarted = true;
    else if (documentType == -1)
      documentType = 0;

    miscFiscalDocumentType = documentType;
    tim = Basis.sec_time();                                                   //* start time of transaction
    startTransaction();
    // Clears all five customer display lines and the operator line so nothing from an earlier
    // transaction is left on screen.
    Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_0, "");
    Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, "");
    Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_2, "");
    Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_3, "");
    Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_4, "");
    Struc.oplLine.init("");                                        //* clear operator line
    // Action control is set from the opening code before the title is printed.
    GdRegis.set_ac_ctl(this.code, true);
    if(printTitle){
      Action.prtLine.init(Mnemo.getMenu(menuCode)).book(0);      //* menu printer
      Action.dspLine.init(Mnemo.getMenu(menuCode));
    }

    GdTrans.setResumeEnabled(resumeEnabled);
    return true;
  }

  /**
   * Start a new loan transaction, without total.
   *
   * @param menuCode  Menu code to be shown at print output
   * @param subTrx  Subcode of the transaction
   * */
  public boolean startLoanTransaction(int menuCode, String subTrx) {
    return startLoanTransaction(menuCode, subTrx, false, true);
  }

  /**
   * Start a new loan transaction, without total.
   *
   * @param menuCode      Menu code to be shown at print output
   * @param subTrx        Subcode of the transaction
   * @param resumeAllowed enables or disables resuming of the transaction
   * @param pingFiscal    if true, the fiscal printer is pinged first and if the ping fails,
   *                      no transaction is started
   *
   *  @return true if success, false if ping fiscal failed
   * */
  public boolean startLoanTransaction(int menuCode,
                                      String subTrx,
                                      boolean resumeAllowed,
                                      boolean pingFiscal) {

    return startLoanTransaction(menuCode, subTrx, resumeAllowed, pingFiscal, false, -1);
  }

  /**
   * Start a new loan transaction, with the custom behaviors
   *
   * @param menuCode  Menu code to be shown at print output
   * @param subTrx    Subcode of the transaction
   *
   * */
  public boolean startLoanTransaction(int menuCode,
                                      String subTrx,
                                      boolean allowResuming,
                                      boolean pingFiscal,
                                      boolean allowDp,
                                      int documentType) {
    // Loans are misc transactions opened with action code 10, the same code isTransactionLoan
    // checks.
    return startMiscTransaction(10, menuCode, subTrx, allowResuming,
                                pingFiscal, allowDp, documentType, true);
  }

  /** Set the customer instance to this transaction */
  public void setCustomer(CustomerData cus) {
    Struc.cus = cus;
  }

  /** Returns the current customer instance of this transaction */
  public CustomerData getCustomer() {
    return Struc.cus;
  }

  /** Start a retail net sales transaction. This allows add items as normal transactions */
  public void startSaleTransaction() {
    code = 0;
    mode = Transaction.M_GROSS;
    startTransaction();
    GdRegis.set_tra_top();
  }

  /**
   * Start an invoice transaction for the current customer, using the given subcode.
   *
   * @param subCode                subcode of the transaction
   * @param simpleFiscalDocument   if false, the invoice printer is used
   * */
  public void startInvoiceTransaction(boolean simpleFiscalDocument, int subCode) {
    setSubCode(subCode);
    startInvoiceTransaction(simpleFiscalDocument);
  }

  /**
   * Start an invoice transaction for the current customer.
   *
   * @param simpleFiscalDocument   if false, the invoice printer is used
   * */
  public void startInvoiceTransaction(boolean simpleFiscalDocument) {
    code = Transaction.M_RENTRY;
    mode = Transaction.M_GROSS;
    number = Struc.cus.getNumber();

    // A configured title replaces head 23 only for void transactions. A value of 0 or less keeps
    // 23.
    if (Transaction.configTitleInVoidTransaction > 0 && isAnyVoidTransaction()) {
      head = Transaction.configTitleInVoidTransaction;
    }
    else {
      head = 23;
    }
    setSimpleFiscalDocument(simpleFiscalDocument);
    setCustomerNumber(number);
    startTransaction();

    // The invoice printer is chosen before the tax ID is set and before the transaction top is
    // printed.
    if (!simpleFiscalDocument) {
      FiscalMgr.getInstance().setInvoicePrinter(true);
    }

    FiscalMgr.getInstance().setTaxID();

    GdRegis.set_tra_top();
    // A cancel raised during set_tra_top stops here, so no customer record is written and nothing
    // is printed for an aborted invoice.
    if (isInternalAbort()) {
      Log.group(getClass())
          .info("Transaction was cancelled by event, stop initialization");
      return;
    }

    if (Struc.cus.isItemOrderMode())
      Struc.tra.setItemOrderMode(true);

    if(Transaction.configSaveTransactionCustomerRecord) {
      Itmdc.IDC_write(IdcType.CUSTOMER, 0, 0, "", 0L, 0L);
    }

    if(Transaction.configPrintCustomerDataInInvoice){
      GdCusto.printCustomerData();
    }

    Action.showShopper();
  }

  public void setTransactionCustomerNumber(String number) {
    this.number = number;
  }

  /** Starts a return transaction, return true on success, false otherwise */
  public boolean startReturnTransaction() {
    int flg = 8;
    int spec = 3;
    ErrorCode sts;
    int sc;

    // sc_value with flag 8 gives the reason code. The reason check and the supervisor check must
    // both pass before any return state is set; on failure their status is returned.
    if ((sts = GdSigns.sc_checks(2, sc = GdRegis.sc_value(flg))).isFailed())
      return sts.isOk();

    if ((sts = Match.chk_reason(sc)).isFailed())
      return sts.isOk();

    spf1 |= flg;
    GdRegis.set_ac_ctl(spec);
    head = 45;
    Action.dspLine.init(Mnemo.getMenu(45));
    GdRegis.set_tra_top();
    // sc indexes rcd_tbl one-based, so sc must be at least 1. The reason line is printed only when
    // a reason was recorded.
    if (GdRegis.rcd_tbl[sc - 1] > 0)
      Action.prtLine.init(Mnemo.getText(12)).upto(17, GdRegis.editReason(sc)).book(3);

    return true;
  }

  /** Start a customer return transaction */
  public void startCustomerReturnTransaction(boolean simpleFiscalDocument) {
    // Assigning spf1 instead of or-ing it drops any other flags before the return is started. 387
    // does the same for a void.
    spf1 = 8;
    setSubCode(3);
    startInvoiceTransaction(simpleFiscalDocument);
  }

  /** Start a customer void transaction */
  public void startVoidTransaction(boolean simpleFiscalDocument, int subCode) {
    spf1 = 4;
    setSubCode(subCode);
    startInvoiceTransaction(simpleFiscalDocument);
  }

  public void startDebitNoteTransaction(boolean simpleFiscalDocument, int subCode) {
    setSubCode(subCode);
    setDebitNote(true);
    startInvoiceTransaction(simpleFiscalDocument, subCode);
  }

  public void startDebitNoteTransaction(boolean simpleFiscalDocument) {
    setDebitNote(true);
    startInvoiceTransaction(simpleFiscalDocument);
  }

  /** Close the checker using action4 from GdSigns */
  public void closeChecker() {
    Action.get(GdSigns.class).action4(119);
  }

  /**
   * Terminate a misc transaction and set the total
   *
   * @param total total amount to add
   */
  public void closeMiscTransaction(long total){
    closeMiscTransaction(total, false);
  }

  /**
   * Terminate a misc transaction and set the total
   *
   * @param total total amount to add
   * @param openCD if true, opens the cash drawer
   */
  public void closeMiscTransaction(long total, boolean openCD) {
    closeMiscTransaction(total, openCD, true);
  }

  /**
   * Terminate a misc transaction and set the total
   *
   * @param total total amount to add
   * @param openCD if true, opens the cash drawer
   * @param writeFooter if true, writes the trailer line
   */
  public void closeMiscTransaction(long total, boolean openCD, boolean writeFooter) {
    // Only misc transactions are closed here. Any other type is logged and left unchanged.
    if(isMiscTransaccion()){
      this.amt = total;
      this.bal = this.amt;

      if (openCD)
        DevIo.drwPulse(0);

      Action.publishEvent(null, ActionEvent.ALMOST_COMMITED_TRANSACTION, Boolean.FALSE);
      GdRegis.prt_trailer(2, writeFooter);
      // Cleared as a finished transaction is (GdTrans.tra_finish), so its data entries and
      // modifiers do not pass to the next one.
      GdTrans.tra_clear();

      RunTime.printData.clear();
    } else {
      Log.group(this.getClass())
          .error("Closing none misc transaccion");
    }
  }

  /**
   * Terminate a loan transaction and set the total
   *
   * @param total total amount to add
   */
  public void closeLoanTransaction(long total) {
    this.amt = total;
    this.bal = this.amt;
    GdRegis.prt_trailer(2);
    RunTime.printData.clear();
  }

  /** Cancel a transaction, asking the user for the cancel reason. */
  public void cancelTransaction() {
    this.cancelTransaction(true);
  }

  /**
   * Cancel a transaction.
   *
   * @param logReasonCancel if false, the transaction is flagged as canceling
   * */
  public void cancelTransaction(boolean logReasonCancel) {
    // The internal abort flag is set first so start code that is still running, such as
    // startInvoiceTransaction, stops.
    setInternalAbort(true);
    // Without a logged reason, canceling is set so the cancel key does not ask for a reason.
    if (!logReasonCancel) {
      RunTime.get().transaction.canceling = true;
    }

    Action.get(GdTrans.class).action5(2);
    RunTime.get().sendKey(11);
  }

  /** Cancel the current transaction by simulating a key event. */
  public void cancelTransactionByEvent() {
    RunTime.get().transaction.canceling = true;
    RunTime.get().sendKey(27);
  }

  /** Cancel the current transaction by simulating a checker close CANCEL */
  public void cancelTransactionByChecker() {
    Action.get(GdTrans.class).action5(2);
  }

  /** Cancel the current transaction during an authorization event */
  public void cancelTransactionByAuthEvent() {
    ActionHelper.setCancelInRevert(true);
  }

  /** return true if current transaction mode is misc */
  public boolean isMiscTransaccion() {
    return Struc.isMiscTransaccion(code);
  }

  /**
   * Start the total state with the given amount. Generally is used before add tenders/payments.
   *
   * @param total total amount to add
   * */
  public void total(long total) {
    this.total(total, true);
  }

  /** Starts the total state with the giving amount
   * @param addTime If this parameter is true, the BEGIN_TOTAL event is published and, for misc
   * transactions, ring time is added
   * */
  public void total(long amount, boolean addTime) {
    // bal starts equal to amt. Tenders reduce it later.
    this.amt = amount;
    this.bal = amt;

    GdTrans.tra_balance(true);

    if (addTime) {
      Action.publishEvent(null, ActionEvent.BEGIN_TOTAL, null);
      if (isMiscTransaccion()) RunTime.get().registry.addRingTime(1);
    }
  }

  /** Start the total state on the current state and publish the total events */
  public void total() {
    GdTrans.tra_balance(true);
    Action.publishEvent(null, ActionEvent.BEGIN_TOTAL_1, null);
    Action.publishEvent(null, ActionEvent.BEGIN_TOTAL, null);
    Action.publishEvent(null, ActionEvent.BEGIN_TENDERS, null);
    if (RunTime.get().transaction.isMiscTransaccion()){
      RunTime.get().registry.addRingTime(1);
    }
  }


  /** Update the total state of the transaction */
  public void updateTotal() {
    updateTotal(true);
  }

  /**
   * Update the total state of the transaction
   *
   * @param addTime if true, the balance is shown
   * */
  public void updateTotal(boolean addTime) {
    GdTrans.tra_balance(addTime);
  }

  /**
   * Update the current bal (balance or change due amount) subtracting the total tenders from
   * the total amount.
   * */
  public void updateTotalWithTenders() {
    GdTrans.tra_balance(true);
    // tra_balance first refreshes bal. Tenders are then subtracted, so calling this twice without
    // a refresh in between would subtract them twice.
    bal -= getTotalTenders();
  }

  /**
   * Start the total state with the given amount, without publishing events or adding ring time.
   *
   * @param total total amount to add
   * */
  public void totalAfterTenders(long total) {
    total(total, false);
  }

  /**
   * Returns the current total amount of the transaction.
   */
  public long getTotal() {
    // For misc transactions with code AC_MISC, the total is the amount given at close or total().
    // The exception is a subcode listed in configFullTotalTrxMiscSubcodeList, which uses the
    // computed transaction total.
    if (code == AC_MISC && !configFullTotalTrxMiscSubcodeList.contains(number)) {
      return amt;
    }

    return GdTrans.getTotalTransaction();
  }

  /**
   * Calculate and return the change due amount
   */
  public long getChangeDue() {
    // A negative result means the tenders exceed the total, so change is owed.
    return getTotal() - GdTndrs.getTotalTenders();
  }

  /**
   * This calculate and return the total tenders of the current transactions.
   *
   * @return - total tenders in the current transactions.
   */
  public long getTotalTenders() {
    return GdTndrs.getTotalTenders();
  }

  /** Returns the current item quantity */
  public int getCurrentItemQuantity() {
    return Struc.itm.qty;
  }

  /** Remove the full current item */
  public void clearItem() {
    GdTrans.itm_clear();
  }

  /**
   * Add an item with the giving ean/code. This must be ean or plu code.
   *
   * @param ean      Barcode/plu code
   * @param quantity quantity to add
   *
   * @return true if operation success, false otherwise
   */
  public boolean addItem(String ean, int quantity) {
    Itemdata item = Itemdata.create();
    item.qty = quantity;

    return addItem(ean, 0, item);
  }

  public boolean addItem(String ean, long price) {
    return addItem(ean, price, Itemdata.create());
  }

  /**
   * Struc.itm is swapped for the new item because the price actions read the current item from
   * there. The previous item is restored afterwards.
   */
  public boolean addItem(String ean, long price, Itemdata item) {
    Itemdata oldItm = Struc.itm;
    Struc.itm = item;

    Basis.input.reset(ean);
    ErrorCode sts = Action.get(GdPrice.class).action2(0);
    // A non-zero price is entered as a second input through action7 without publishing its event.
    // A price of 0 keeps the price found by lookup.
    if (sts.isOk() && price != 0) {
      Basis.input.reset(String.valueOf(price));
      sts = ((GdPrice) Action.get(GdPrice.class)).action7NotEvent(0);
      Struc.itm = oldItm;
    } else {
      // When the item is still asking for an amount, it stays current so the next input can supply
      // that amount. In every other case the previous item is restored.
      if (!Struc.itm.isAskingForAmount())
        Struc.itm = oldItm;
    }

    if (sts.isOk()) {
      Log.group(this.getClass())
          .info("Transaction::Item added:: " + ean + ", " + price);
      return true;
    } else {
      Log.group(this.getClass())
          .error("Transaction::Error adding item:: " + ean + ", " + price);
      return false;
    }
  }

  /**
   * Add an item with the giving ean/code, setting the given unit price
   *
   * @param ean           Barcode/plu code
   * @param quantity      quantity to add
   * @param unitPrice     unit price to set
   * @param allowManualVoid if true, will allow that item to be voided manually,
   *                      if false, you must call voidItem
   * @param setFlag       flag passed to the item action
   *
   * @return true if operation success, false otherwise
   */
  public boolean addItemNoPriceOverride(String ean,
                                        int quantity,
                                        int unitPrice,
                                        int setFlag,
                                        boolean allowManualVoid,
                                        Item item) {
    Itemdata oldItm = Struc.itm;
    if(item == null) item = Itemdata.create();
    Struc.itm = item;
    Struc.itm.noMemoryLookup = true;
    Struc.itm.unitPriceToSet = unitPrice;
    Basis.input.reset(ean);
    Struc.itm.qty = quantity;
    Struc.itm.allowManualVoid = allowManualVoid;
    
    ErrorCode sts = Action.get(GdPrice.class).action2(setFlag);

    // needItemPriceAction7 is read only after action2 has run, because that action decides whether
    // a separate price entry is still pending.
    if (sts.isOk() && GdPrice.needItemPriceAction7) {
      Basis.input.reset(String.valueOf(unitPrice));
      sts = ((GdPrice) Action.get(GdPrice.class)).action7NotEvent(0);
    }

    Struc.itm = oldItm;

    if (sts.isOk()) {
      Log.group(this.getClass())
          .info("Transaction::Item added:: " + ean);
      return true;
    } else {
      Log.group(this.getClass())
          .error("Transaction::Error adding item:: " + ean + ", " + sts);
      return false;
    }
  }

  /**
   * Add item to the transaction. When adding a price, defines if the item will be price zero or
   * follows the scheme logic checking the reference price.
   * Note: ***Do not use this method unless you know how scheme logic works. Use instead
   * addItemNoPriceOverride or addItemWithPrice***
   *
   * @param ean      Barcode/plu code
   * @param quantity quantity to add
   * @param zeroPrice if true, add the item as price zero
   * @param setFlag  flag passed to the item action
   * @param allowManualVoid if true, will allow that item to be voided manually
   *
   * @return true if operation success, false otherwise
   */
  @Deprecated
  public boolean addItemNoPriceOverride(String ean, int quantity, boolean zeroPrice,
                                        int setFlag, boolean allowManualVoid, Item item) {
    Itemdata oldItm = Struc.itm;
    if(item == null) item = Itemdata.create();
    Struc.itm = item;
    Basis.input.reset(ean);
    if(zeroPrice) Struc.itm.zeroPrice = true;
    Struc.itm.qty = quantity;
    Struc.itm.allowManualVoid = allowManualVoid;

    ErrorCode sts = Action.get(GdPrice.class).action2(setFlag);

    if (sts.isOk() && GdPrice.needItemPriceAction7) {
      Basis.input.reset(String.valueOf(0));
      sts = ((GdPrice) Action.get(GdPrice.class)).action7NotEvent(0);
    }
    Struc.itm = oldItm;

    if (sts.isOk()) {
      Log.group(this.getClass())
          .info("Transaction::Item added:: " + ean);
      return true;
    } else {
      Log.group(this.getClass())
          .error("Transaction::Error adding item:: " + ean + ", " + sts);
      return false;
    }
  }

  /**
   * Add an item with the giving ean/code and price (like a price override)
   *
   * @param ean           Barcode/plu code
   * @param quantity      quantity to add
   * @param price         price override
   * @param allowManualVoid if true, will allow that item to be void manually,
   *                      if false, you must call voidItem
   * @param setFlag       flag passed to the item action
   *
   * @return true if operation success, false otherwise
   */
  public boolean addItemWithPrice(String ean, int quantity,
                                  int price, int setFlag, boolean allowManualVoid){
    return addItemWithPrice(ean, quantity, price, setFlag, allowManualVoid, null);
  }

  public boolean addItemWithPrice(String ean, int quantity,
                                  int price, int setFlag, boolean allowManualVoid,
                                  Itemdata item) {
    return addItemWithPrice(ean, quantity, price, setFlag, allowManualVoid, item, 0);
  }

  public boolean addItemWithPrice(String ean, int quantity,
                                  int price, int setFlag, boolean allowManualVoid,
                                  Itemdata item, int priceUnitWeight) {
    return addItemWithPrice(ean, quantity, price, setFlag,
        allowManualVoid, item, priceUnitWeight, -1);
  }

  public boolean addItemWithPrice(String ean, int quantity,
                                  int price, int setFlag, boolean allowManualVoid,
                                  Itemdata item, int priceUnitWeight, int motive) {
    Itemdata oldItm = Struc.itm;
    if(item == null) item = Itemdata.create();
    Struc.itm = item;
    Basis.input.reset(ean);
    Struc.itm.prpov = price;
    Struc.itm.qty = quantity;
    Struc.itm.allowManualVoid = allowManualVoid;

    // A positive priceUnitWeight is taken as a label price, and price then becomes the unit price
    // to set. With 0, price acts only as a price override.
    if(priceUnitWeight > 0) {
      Struc.itm.prlbl = priceUnitWeight;
      Struc.itm.unitPriceToSet = price;
    }

    // Motive -1 means no reason code. Any other value is written to the first reason slot and
    // stored on the item as the override reason.
    if (motive != -1) {
      GdRegis.rcd_tbl[0] = motive;
      Struc.itm.reasonCodePriceOverride = motive;
    }

    ErrorCode sts = Action.get(GdPrice.class).action2(setFlag);

    if (sts.isOk() && GdPrice.needItemPriceAction7) {
      Basis.input.reset(String.valueOf(price));
      sts = ((GdPrice) Action.get(GdPrice.class)).action7NotEvent(0);
    }
    Struc.itm = oldItm;

    if (sts.isOk()) {
      Log.group(this.getClass())
          .info("Transaction::Item added:: " + ean + ", " + price);
      return true;
    } else {
      Log.group(this.getClass())
          .error("Transaction::Error adding item:: " + ean + ", " + sts);
      return false;
    }
  }

  /**
   * Add a item tender with the given type and amount.
   * This method invokes internally action1 from GdTndrs class.
   *
   * @param kind      tender number
   * @param amount    tender amount (amount to pay)
   * @param authorize if false, the tender authorization is skipped
   * @param generated marks the tender item as generated
   *
   * @return the result of the tender action
   * */
  public ErrorCode addTender(int kind, long amount,
                             boolean authorize, boolean generated) {
    // A fresh tender item replaces Struc.itm while the tender action runs, then the caller's item
    // is put back.
    Itemdata oldItm = Struc.itm;
    Struc.itm = Item.create();
    Struc.itm.tnd = kind;
    Struc.itm.tenderAmount = amount;
    Struc.itm.skipAuthorization = !authorize;
    Struc.itm.generatedItem = generated;
    // The tender action code is 100 plus the tender number, e.g. tender 3 runs action1(103).
    ErrorCode rta = Action.get(GdTndrs.class).action1(Struc.itm.tnd + 100);
    
    Struc.itm = oldItm;
    return rta;
  }

  /**
   * Add a item tender with the given type, using the given item data.
   * This method invokes internally action1 from GdTndrs class.
   *
   * @param kind            tender number
   * @param authorize       if false, the tender authorization is skipped
   * @param generated       marks the tender item as generated
   *
   * @return the result of the tender action
   * */
  public ErrorCode addTender(int kind, boolean authorize,
                             Itemdata tender, boolean generated) {
    Itemdata oldItm = Struc.itm;
    // The given tender object is used directly and is modified, because tnd and the flags are
    // written into it.
    Struc.itm = tender;
    Struc.itm.tnd = kind;
    Struc.itm.skipAuthorization = !authorize;
    Struc.itm.generatedItem = generated;
    ErrorCode rta = Action.get(GdTndrs.class).action1(Struc.itm.tnd + 100);
    
    Struc.itm = oldItm;
    return rta;
  }

  public ErrorCode addTender(int kind, boolean authorize,
                             Itemdata tender) {
    return addTender(kind, authorize, tender, false);
  }

  /** Revert the latest tender */
  public void revertLastTender() {
    ((GdTndrs)Action.get(GdTndrs.class)).revertLastTender();
  }

  /** Totalize the surcharge of the given tender. */
  public void totalizeTenderSurcharge(Itemdata tender) {
    GdTndrs.totalizeTenderSurcharge(tender);
  }

  /** Return true if the current plu is asking for an amount */
  public boolean isAskingForAmount() {
    return Struc.plu.isAskingForAmount();
  }

  /** Set the given boolean value to true/false, and return the given value too */
  public boolean setAskingForAmount(boolean cond) {
    Struc.plu.askingForAmount = cond;
    return cond;
  }

  /** Disable or enable the error correct behavior */
  public void setDisableErrorCorrect(boolean cond) {
    Struc.pit.disableErrorCorrect = cond;
  }

  /** Disable the repetition of the last item. */
  public void setDisableRepetition(boolean cond) {
    Struc.pit.disableRepetition = cond;
  }

  /** Add a "mandatory tender" to the TenderMgr. */
  public void addMandatoryTender(TenderMandatory tender) {
    TenderMgr.getInstance().addMandatoryTender(tender);
  }

  /** Search for the item using the given ean/plu, and return the Item object, otherwise
   * return null
   *
   * @param ean Barcode/plu to search for
   *
   * @return item object or null if item is not found
   * */
  public Item findItem(String ean) {
    return findItem(ean, true);
  }
  
  /** Search for the item using the given ean/plu, and return the Item object, otherwise
  * return null
  *
  * @param ean Barcode/plu to search for
  * @param publish if true, the plu search publishes its event
  *
  * @return item object or null if item is not found
  * */
  public Item findItem(String ean, boolean publish) {
    Item item = null;

    // Action.plu is saved and restored so a lookup does not disturb any item entry in progress.
    Itemdata old = Action.plu;

    Action.plu = Itemdata.create();

    // The code is padded or formatted to 16 characters before the PLU search. Only a successful
    // search returns an item, otherwise null.
    if (GdPrice.src_plu(FmtIo.editTxt(ean, 16), publish).isOk())
      item = (Item) Action.plu;

    Action.plu = old;

    return item;
  }

  /** Find an item scanning the given ean/plu and return that Item instance, otherwise return
   * null.
  * */
  public Item findItemEx(String ean) {
    return findItemEx(ean, Itemdata.create());
  }
  
  /** Find an item scanning the given ean/plu and return that Item instance, otherwise return
  * null.
 * */
  public Item findItemEx(String ean, Boolean publishEvent1, Boolean publishEvent2) {
      return findItemEx(ean, Itemdata.create(), publishEvent1, publishEvent2);
  }

  /** Find an item scanning the given ean/plu and return that Item instance, otherwise return
   * null.
  * */
  public Item findItemEx(String ean, Item item) {
    return findItemEx(ean, item, false, false);
  }
  
  public Item findItemEx(String ean, Item item, Boolean publishEvent1, Boolean publishEvent2) {
    Item itm = null;

    Itemdata old = Action.plu;
    Itemdata oldItem = Action.itm;

    Action.plu = item;
    Action.input.reset(ean);
    ErrorCode rc = GdPrice.scan_ean(publishEvent1);
    // An item is returned only if all three steps pass: barcode scan, PLU search and PLU special
    // checks.
    if (rc.isOk() && GdPrice.src_plu(Action.plu.number, publishEvent2).isOk() && GdPrice.chk_pluspc().isOk()) {
      // Items with a special code and no label price go through scan_pov. Action.itm is pointed at
      // the PLU for that call and restored afterwards.
      if (Action.plu.spec > ' ' && Action.plu.prlbl == 0) {
        Action.itm = Action.plu;
        Match.scan_pov(Action.plu.spec);
      }

      itm = (Item) Action.plu;
    }

    Action.plu = old;
    Action.itm = oldItem;

    return itm;
  }

  /** Add items from a list (IDC format) */
  public boolean addItemsFromIDC(String[] list, int offsetVoid,
                                 String idcTxnNumber, String idcCusNumber,
                                 boolean ignoreBoxSales) {
    // Records are treated as 80 characters wide.
    RecordsIDC lIDC = new RecordsIDC("IDC", "", 0, 80, list);

    // res is set to 1 while items are resumed from IDC records and reset to 0 afterwards. The
    // current item is cleared so no resumed line stays in entry.
    Struc.tra.res = 1;
    boolean rta = ((GdPrice)Action.get(GdPrice.class))
                    .resumeItems(lIDC, 0,
                            0, offsetVoid, idcTxnNumber,
                                 idcCusNumber, ignoreBoxSales);
    
    GdTrans.itm_clear();
    Struc.tra.res = 0;

    return rta;
  }

  /** Void an item. The process will take the last item that matches with the ean, and
   * void the full quantity of that item
   *
   * @param ean barcode to void
   * */
  public void voidItem(String ean) {
    voidItem(ean, 0, 0, 0);
  }

  /** Returns the quantity of the last clean item with the given barcode
   *
   * @return the quantity of that item, or 0 if there is none
   * */
  public int getCleanItemQuantity(String ean) {
    // Reads the clean list, whose items are already netted. The last line with the barcode wins.
    List ilist = getCleanItems();

    for (int i = ilist.size() - 1; i >= 0; --i) {
      Item item = (Item) ilist.get(i);
      if (item.eanupc.trim().equals(ean)) {
        return item.getQty();
      }
    }

    return 0;
  }

  /** Search for items using the item equals method instead of the barcode value */
  public List<Item> searchItemByItemEqual(Item item) {
    List items = getItems();
    List<Item> matchs = new ArrayList<Item>();

    for (int i = 0; i < items.size(); i++) {
      Item itm = (Item) items.get(i);
      if (itm.itemEqual(item)) {
        matchs.add(itm);
      }
    }

    return matchs;
  }

  /** Void the item with the given ean and quantity.
  *  return the quantity voided for that ean
  * */
  public int voidItem(String ean, int qty) {
    return voidItem(ean, qty, 0, 0, null, true, false);
  }

  public int voidItem(String ean, int qty, int price, int setFlag) {
    return voidItem(ean, qty, price, setFlag, null, true, false);
  }

  public int voidItem(String ean, int qty, int price, int setFlag,
                      List<InputResult> datainputs, boolean restoreCurrentEvents,
                      boolean override) {
    // Saves the pending event routing because the void runs through the item actions, which can
    // change it. The routing is put back only when restoreCurrentEvents is true.
    int nxt = Action.event.nxt;
    int alt = Action.event.alt;
    int totalQty = voidItem(ean, qty, price, setFlag, datainputs, override);

    if (restoreCurrentEvents) {
      Action.event.nxt = nxt;
      Action.event.alt = alt;
    }

    return totalQty;
  }

  /**
   * Void the item with the given ean/plu. This method searches for the last not voided item with
   * the giving barcode/plu, if quantity is greater than zero, will void only the amount of the
   * quantity variable, if you want to void all of the matched item, pass quantity value as 0.
   *
   * @param ean                barcode
   * @param qty                quantity of items to void
   * @param amount             if different than zero, the item price (and quantity, if given)
   *                           must match to void the item.
   * @param setFlag            flag passed to the item action
   * @param datainputs         if not null, the item data entries must match these
   * @param override           if true, the amount is set as price override, otherwise as unit price
   *
   * @return the total quantity voided, or 0 if no item was voided
   * */
  public int voidItem(String ean, int qty, int amount, int setFlag,
                      List<InputResult> datainputs, boolean override) {
    return voidItem(false, ean, qty, amount, setFlag,
                    datainputs, override, false);
  }

  public int voidItem(boolean affectsQuantity, String ean, int qty, int amount, int setFlag,
                      List<InputResult> datainputs, boolean override, boolean weightError) {
    return voidItem(affectsQuantity, ean, qty, amount, setFlag, datainputs, override, weightError, false);
  }

  public int voidItem(boolean affectsQuantity, String ean, int qty, int amount, int setFlag,
                      List<InputResult> datainputs, boolean override, boolean weightError, boolean setPrm) {
    int totalQty = 0;

    // Walks from the end so the most recent matching sale line is voided first. The loop breaks
    // after one void, so at most one line is affected per call.
    for (int i = getItems().size() - 1; i >= 0; i--) {
      Item iitem = (Item) getItems().get(i);
      // Bit 2 of spf1 marks a line that is already a void. Such lines are skipped so the same sale
      // is not voided twice.
      if ((iitem.eanupc.trim().equals(ean)) &&
          ((iitem.spf1 & 2) == 0)) {

        // Match rule: amount 0 voids the last non-voided item with this barcode whatever its
        // price; otherwise the price must equal amount, and qty, if not 0, must equal the item
        // quantity. When datainputs is not null, the data entries must also match.
        if ((amount == 0 ||
            amount == iitem.getPrice() && (qty == 0 || qty == iitem.qty)) &&
            (datainputs == null || iitem.validateItemDataEntryList(datainputs))) {
          String oldinput = Basis.input.pb;
          Itemdata oldItm = Struc.itm;
          // Works on a copy, so the stored sale line keeps its values. Struc.itm is restored on
          // every path before the method returns.
          Struc.itm = iitem.copy();
          // A partial void only reduces the quantity when qty is below the line quantity. Example:
          // line qty 5, qty 2 voids 2. A qty of 0, or 7 against 5, voids the whole line.
          if (qty > 0 && qty < Struc.itm.getQty()) {
            Struc.itm.setQuantity(qty);
          }

          // prm is set only when setPrm is requested and dec is not 1000. Otherwise it is cleared.
          Struc.itm.prm = setPrm && iitem.dec != 1000 ? 1 : 0;

          Struc.itm.rpt = 0;

          totalQty += Struc.itm.qty;

          if (!override) {
            Struc.itm.unitPriceToSet = amount;
          }
          else {
            Struc.itm.prpov = amount;
          }

          if (override && GdPrice.isUnitPriceOverriteInWeightItems(Struc.itm)) {
            Struc.itm.restoreSavedPrPos();
          }
          
          // Setting spf1 to exactly 2 replaces every flag copied from the original line and marks
          // the new line as a void.
          Struc.itm.spf1 = 2;
          // Bit 0x80 of setFlag asks for an extra marker. Bit 0x40 then chooses 64, else 128.
          if ((setFlag & 0x80) > 0) {
            Struc.itm.spf1 |= (setFlag & 0x40) > 0 ? 64 : 128;
          }
          Struc.itm.generatedItem = true;
          Struc.itm.affectItemQuantity = affectsQuantity;

          Basis.input.reset(ean);
          ErrorCode sts = Action.get(GdPrice.class).action2(setFlag);

          if (sts.isOk() && GdPrice.needItemPriceAction7) {
            // With weightError the amount sent to the price action is the difference amt - pos.
            // Otherwise it is the full amt. The value is made positive either way, so the sign
            // stored on the line does not matter.
            Basis.input.reset(
                String.valueOf(Math.abs(weightError ? iitem.amt - iitem.pos : iitem.amt)));
            sts = ((GdPrice) Action.get(GdPrice.class)).action7NotEvent(0);
          }
          Struc.itm = oldItm;

          // On failure the method returns 0 even if totalQty was already counted, and Basis.input
          // is not restored.
          if (!sts.isOk()) {
            Log.group(this.getClass())
                .error("Transaction::Error voiding item:: " + ean);
            return 0;
          }
          Basis.input.reset(oldinput);

          int price = amount;
          if (price == 0) {
            price = Struc.itm.getPrice();
          }

          Log.group(this.getClass())
              .info("Transaction::Item voided:: " + totalQty + " x " + ean + " $ " + price);
          break;
        }
      }
    }

    return totalQty;
  }

  /**
   * Return the current items list, with all the item data (voids, price at item, etc).
   * */
  public List getItems() {
    return GdSales.items;
  }

  /**
   * Return the current CLEAN items list (processed with the default clean type).
   **/
  public List getCleanItems(String processCleanItemsType) {
    return getCleanItems(GdSales.ProcessCleanItemType.DEFAULT, processCleanItemsType);
  }

  public List getCleanItems(GdSales.ProcessCleanItemType cleanItemsType, String processCleanItemsType) {
    GdSales.processCleanItem(cleanItemsType, processCleanItemsType);
    return GdSales.cleanItems.get(cleanItemsType);
  }

  public List getCleanItems() {
    return getCleanItems("");
  }

  /**
   * Returns the list of credits associated with the given ITEM barcode
   * */
  public List getCreditForItem(String anyCode) {
    return GdSales.getCreditForItem(anyCode);
  }

  /**
   * Returns the credits of the transaction
   */
  public List getTransactionCredits() {
    return GdSales.transactionCredits;
  }

  /** Creates a key input data entry with the given texts and length limits */
  private static DataEntryKeyInput createKeyInput(String message, String caption, String prompt, int minLength, int maxLength) {
    return new DataEntryKeyInput("INPUT", new Integer(0), message, caption, prompt, minLength, maxLength, false);
  }

  /** This method ask for the salesman, and if the user typed something and its correct,
   * return true, otherwise will return false*/
  public static boolean selectSalesman() {
    String oldinput = Basis.input.pb;

    DataEntryKeyInput ki = createKeyInput("INGRESE VENDEDOR", "VENDEDOR", "", 5, 8 );
    ki.setGuiModalId(GuiModalId.SALESMAN);
    boolean rt = ki.execute(new ArrayList(), Item.create());

    if (rt) {
      Basis.input.reset(ki.getResult());
      try {
        // action6 reads the salesman from the input buffer. On error the previous input is not
        // restored.
        ErrorCode error = Action.get(GdTrans.class).action6(0);

        if (!error.isOk())
          return false;

        Basis.input.reset(oldinput);
        return true;
      }
      catch (Exception e) {
        Log.stackTrace(Level.ERROR, Transaction.class, e);
        return false;
      }
    }

    return false;

  }

  /** Set the given salesman to value to this transaction */
  public static boolean setSalesman(String salesman) {
    String oldinput = Basis.input.pb;
    Basis.input.reset(salesman);

    try {
      ErrorCode error = Action.get(GdTrans.class).action6(0);

      if (!error.isOk())
        return false;

      Basis.input.reset(oldinput);
      return true;
    }
    catch (Exception e) {
      Log.stackTrace(Level.ERROR, Transaction.class, e);
      return false;
    }
  }

  /** Returns the type of this transaction  */
  @Override
  public int getCode() {
    return code;
  }

  /**  Return the formatted trailer line */
  public String getTrailerLine() {
    GdRegis.set_trailer();
    return Struc.prtLine.toString(0, 40);
  }

  /** Return the formatted footer lines to print in the output */
  public String getFooterLines() {
    StringBuffer line = new StringBuffer();

    addLine(line, Struc.mess_txt, 0, 10);

    return line.toString();
  }

  /** Return the formatted header lines to print in the output */
  public String getHeaderLines() {
    StringBuffer line = new StringBuffer();

    addLine(line, Struc.head_txt, 0, 16);

    return line.toString();
  }

  /** Add formatted lines to the current line*/
  private void addLine(StringBuffer line, String[] txt, int start, int end) {
    for (int i = start; i < end; i++) {
      // Null entries are skipped, and the rest are joined with ';'. Header lines use slots 0 to
      // 15, footer lines slots 0 to 9.
      if (txt[i] != null) {
        if(line.length() > 0)
          line.append(";" + FiscalMgr.parseText(false, txt[i]));
        else
          line.append(FiscalMgr.parseText(false, txt[i]));
      }
    }
  }

  /**
   * Get the list of tenders of the transaction, the list contains Tender objects.
   **/
  public java.util.List<Tender> getTenders() {
    List<Tender> tenders = new ArrayList<Tender>();

    Iterator iter = GdTndrs.getTenders().iterator();
    while (iter.hasNext()) {
      Itemdata item = (Itemdata) iter.next();
      tenders.add(new Tender((Item) item));
    }

    return tenders;
  }

  /**
   * Add the data entry values of the given item to this transaction.
   **/
  public void addDataEntryValues(Item item) {
    ((DataEntryReceptor) this).addDataEntryValues(item.getDataEntryValues());
  }

  /** Subscribe a persistent object that is handed back to the action after recovering */
  public static void subscribePersistent(IRecoveryEvent action, Serializable o) {
    subscribePersistent("", action, o);
  }

  public static void subscribePersistent(String protSufix, IRecoveryEvent action, Serializable o) {
    // A null object is rejected because recovery hands back the stored value as is.
    if (o == null)
      throw new RuntimeException("FATAL ERROR, cannot subscribe null object");

    // The key is suffix, ';' and action class name. A second subscription under the same key is
    // logged and then overwrites the first.
    if (actionPersistent.get(protSufix + ";" + action.getClass().getName()) != null)
      Log.group(Transaction.class).error("Cannot subscribe class");

    actionPersistent.put(protSufix + ";" + action.getClass().getName(), o);
  }

  /** Hands the subscribed persistent objects back to their actions */
  public void publishRecoveryEvent() {
    Log.group(this.getClass()).info(
        "Transaction::publishRecoveryEvent");

    // Restores the map held by this instance before replaying, so recovered objects reach their
    // actions.
    actionPersistent = currentActionPersistent;

    for (Iterator<Map.Entry<String, Serializable>> it = actionPersistent.entrySet().iterator(); it.hasNext();) {
      Map.Entry<String, Serializable> e = it.next();
      String name = e.getKey();
      // The class name is taken from after the first ';', so the suffix must not contain ';'.
      name = name.substring(name.indexOf(';') + 1);
      Action action = Action.getByName(name);

      if (action instanceof IRecoveryEvent) {
        Object o = e.getValue();
        ((IRecoveryEvent) action).recoveryEvent(o);
      }
    }
  }

  @Override
  public void recoveryEvent() {
  }

  // Only use this if you know what you are doing
  public void setResumeEnabled(boolean cond) {
    GdTrans.setResumeEnabled(cond);
  }

  public void setClearTendersEnabled(boolean cond) {
    GdTrans.setClearTendersEnabled(cond);
  }

  public boolean isTransactionVoidLoan() {
    // Code 10 is a loan. Subcode 1 marks it as a void.
    return (Struc.tra.code == 10 && Struc.tra.getSubCode() == 1);
  }

  public boolean isTransactionLoan() {
    return Struc.tra.code == 10;
  }

  public boolean isTransactionPickup() {
    return Struc.tra.code == 11;
  }

  public boolean isTransactionEoD() {
    return Struc.tra.code == 99;
  }

  public boolean isTransactionPickupDispenser() {
    // Pickups use code 11, with subcode 2 for dispenser and 3 for acceptor.
    return isTransactionPickup() && (Struc.tra.getSubCode() == 2);
  }

  public boolean isTransactionPickupAcceptor() {
    return isTransactionPickup() && (Struc.tra.getSubCode() == 3);
  }

  public long getDscAmt() {
    return dsc_amt;
  }

  public long getChgAmt() {
    return chg_amt;
  }

  public long getTotalTenderSurcharge() {
    return GdTndrs.getTotalTenderSurcharge();
  }

  /**
   * Devuelve verdadero si la transacción actual es una ticket de fiscal
   **/
  public boolean isTicketSalesTransaction() {
    return isAnySaleTransaction() && code == 0;
  }

  /**
   * Devuelve verdadero si la transacción actual es una factura
   **/
  public boolean isCustomerSalesTransaction() {
    return isAnySaleTransaction() && code == 4;
  }

  public boolean isCustomerVoidTransaction() {
    return isAnyVoidTransaction() && code == 4;
  }

  public boolean isItemOrder() {
    return itemOrderMode;
  }

  public boolean isInvoiceItemOrder() {
    return invoiceItemOrder;
  }

  public void setInvoiceItemOrder(boolean cond) {
    this.invoiceItemOrder = cond;
  }

  /* Returns false if the total isnt zero */
  public boolean isExento() {
    int rec = 0;
    // find returns a one-based record number, so values below 1 mean none. Reports exempt only if
    // that record is zero or totals 0.
    if ((rec = Table.reg.find(7, 12)) < 1) {
      return false;
    }

    Sales sls = Table.reg.sales[rec - 1][0];
    if (sls.isZero())
      return true;
    else
      return sls.total == 0;
  }

  public boolean isTotalCreditNote() {
    // Credit note kinds: total means void, resumed and referenced. Partial means referenced but
    // not resumed. Free means any other void.
    return isAnyVoidTransaction() && isResumingTransaction() && isReferencedVoidTransaction();
  }

  public boolean isPartialCreditNote() {
    return isAnyVoidTransaction() && !isResumingTransaction() && isReferencedVoidTransaction();
  }

  public boolean isFreeCreditNote() {
    return isAnyVoidTransaction() && !isPartialCreditNote() && !isTotalCreditNote();
  }

  public int getCleanItemsSize() {
    return GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).size();
  }

  public Item getCleanItems(int i) {
    Itemdata itemData = GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i);
    return (Item)itemData;
  }

  public Item getItemByDepositGroup(int depositGroupId) {
    // lastPosition is set by the first search and used by the next one. Searches for different
    // groups therefore must not be interleaved.
    lastPosition = 0;
    for (int i = 0; i < getItems().size(); i++) {
      Item item = getItem(i);
      if (item.getDepositGroup() == depositGroupId && item.isDeposit()) {
        lastPosition = i;
        return item;
      }
    }

    return null;
  }

  public Item getNextItemByDepositGroup(int depositGroupId) {
    // Continues after the last match. If there was no earlier match it starts at index 1, so index
    // 0 is never checked again.
    for (int i = this.lastPosition + 1; i < getItems().size(); i++) {
      Item item = getItem(i);
      if (item.getDepositGroup() == depositGroupId && item.isDeposit()) {
        lastPosition = i;
        return item;
      }
    }

    return null;
  }

  public Item getItem(int i) {
    return (Item) getItems().get(i);
  }

  /**
   * Checks if the transaction is of the given intended subcode
   *
   * @param subcode  - compared with the misc subcode for fiscal misc transactions, otherwise with this.number
   * @return true if the transaction subcode equals the subcode passed as parameter
   */
  public boolean isMiscTransactionType(String subcode) {
    try {
      // An empty number never matches. Fiscal misc transactions compare the stored subcode, other
      // misc transactions compare the number. Non-numeric text gives false.
      if (this.number == null || this.number.trim().length() == 0) {
        return false;
      }
      if (isFiscalMiscTransaction())
        return miscTransactionSubCode == Integer.parseInt(subcode);

      if (!isMiscTransaccion())
        return false;

      return Long.parseLong(this.number) == Integer.parseInt(subcode);
    }
    catch (NumberFormatException e) {
      return false;
    }
  }

  /** Returns the VAT amount using the current total */
  public long getVatAmount(int indexVat) {
    int rec = 0;
    if ((rec = Table.reg.find(7, 11 + indexVat)) < 1) {
      return 0L;
    }

    Sales sls = Table.reg.sales[rec - 1][0];
    if (sls.isZero()) {
      return 0L;
    }
    long total = sls.total;
    int rate = Struc.vat[indexVat].rate;
    // With options[0] set, the VAT is added on top: total*rate/1000. For example, 10000 at rate
    // 210 gives 2100.
    if (Struc.options[0] > 0) {
      return FmtIo.roundBy(total * rate, 1000);
    }

    // Otherwise the VAT is taken out of a gross total: total*rate/(1000+rate). For example, 12100
    // at rate 210 gives 2100.
    return FmtIo.roundBy(total * rate * 10 / (1000 + rate), 10);
  }

  /** Gets the VAT Base Amount using the current total */
  public long getVatBase(int indexVat) {
    int rec = 0;
    if ((rec = Table.reg.find(7, 11 + indexVat)) < 1) {
      return 0L;
    }

    Sales sls = Table.reg.sales[rec - 1][0];
    if (sls.isZero()) {
      return 0L;
    }

    return sls.total;
  }

  /** Gets the VAT description */
  public String getVatName(int indexVat) {
    return Struc.vat[indexVat].text;
  }

  /**
   * Get the foreign change due amount
   **/
  public long getForeignChangeDue() {
    return foreignChangeDue;
  }

  /**
   * Get the local change due amount
   **/
  public long getLocalChangeDue() {
    return localChangeDue;
  }

  /**
   * Get the transaction receipt lines
  **/
  public List getJournalLastTransaction() {
    return ElJrn.getJournalLastTransaction();
  }

  /**
   * Executes the totalizeItems action and returns the resulting error code
   **/
  public ErrorCode totalizeItems() {
    // Event routing is saved and restored so totalizing does not change which event is handled
    // next.
    int nxt = Action.event.nxt;
    int alt = Action.event.alt;
    ErrorCode rta = Action.get(GdTrans.class).action3(0);
    Action.event.nxt = nxt;
    Action.event.alt = alt;

    return rta;
  }

  /**
   * Executes the totalizeTenders action and returns the resulting error code
   **/
  public ErrorCode totalizeTenders() {
    int nxt = Action.event.nxt;
    int alt = Action.event.alt;
    ErrorCode rta = Action.get(GdTndrs.class).action8(0);
    Action.event.nxt = nxt;
    Action.event.alt = alt;

    return rta;
  }

  public void savePersistent() {
    GdSales.saveTransactionPersistent();
  }

  /**
   * Gets the total amount of items that are in a group.
   * If there are discounts it is applied proportionally.
   *
   */
  public long getTotalAmountByGroup(List<Integer> itmGroupList, boolean counterPromotion) {
    long totalAmount = 0;
    RunTime runtime = RunTime.get();
    List items = getCleanItems();
    List<Long> itemTotals = new ArrayList<Long>();

    for (int i = 0; i < items.size(); i++) {
      Item itm = (Item) items.get(i);
      // Promotion-excluded items get no share of the global discount. Only the others are
      // prorated, so index moves in step with itemTotals.
      if (!itm.isPromoExcluded()) {
        Reward[] rewards = RunTime.get()
                                  .dp
                                  .getItemDiscountRewards(itm, counterPromotion,
                                                          true, true);

        long totalRewards = 0;
        for (int index = 0; index < rewards.length; index++) {
          totalRewards += Math.abs(rewards[index].getExtendedRewardAmount());
        }

        // Item net equals the absolute amount minus the item rewards. For example, 1000 with 100
        // off gives 900.
        itemTotals.add(new Long(Math.abs(Math.abs(itm.getAmt()) - totalRewards)));
      }
    }

    Reward[] rewards = runtime.dp
                              .getGlobalDiscountRewards(counterPromotion, true);

    long globalDiscount = 0;
    for (int i = 0; i < rewards.length; i++) {
      globalDiscount += Math.abs(rewards[i].getExtendedRewardAmount());
    }

    // The global discount is split across items by their net amounts. For example, 900 and 100
    // with 100 off gives 90 and 10.
    Prorate prorate = Prorate.create(itemTotals, globalDiscount);
    List<Long> discounts = prorate.get();
    int index = 0;

    for (int i = 0; i < items.size(); i++) {
      Item itm = (Item) items.get(i);
      if (!itm.isPromoExcluded()) {
        // An item counts once even if it is in several of the listed groups.
        for (int itmGroup : itmGroupList) {
          if (runtime.itemMgr.isItemInGroup(itmGroup, itm)) {
            totalAmount += itemTotals.get(index).longValue() - discounts.get(index).longValue();
            break;
          }
        }
        index++;
      }
      else {
        for (int itmGroup : itmGroupList) {
          if (runtime.itemMgr.isItemInGroup(itmGroup, itm)) {
            totalAmount += Math.abs(itm.getAmt());
            break;
          }
        }
      }
    }

    return totalAmount;
  }

  public long getTotalAmountByGroup(int itmGroup, boolean counterPromotion) {
    List<Integer> itmGroupList = new ArrayList<Integer>();
    itmGroupList.add(itmGroup);
    return getTotalAmountByGroup(itmGroupList, counterPromotion);
  }


  /**
   * Adds a transaction modifier and sends the amount to RunTime.get().dp.adjustTotal(int)
   * */
  public <T extends Enum & TransactionModifier.Source>  void addTransactionModifier(int amount, String description, boolean dataCollect,
                                     T source) {
    addTransactionModifier(amount, description, dataCollect, source, true);
  }


  /**
   * Adds a transaction modifier.
   */
  public <T extends Enum & TransactionModifier.Source>  void addTransactionModifier(int amount, String description, boolean dataCollect,
                                     T source, boolean sendToDp) {
    transactionModifiers.add(new TransactionModifier(amount, description, dataCollect, source));

    if (sendToDp) {
      RunTime.get().dp.adjustTotal(amount);
    }

    this.updateTotal(true);
  }

  public <T extends Enum & TransactionModifier.Source>  void removeTransactionModifier(T source) {
    removeTransactionModifier(source, true);
  }

  public <T extends Enum & TransactionModifier.Source>  void removeTransactionModifier(T source, boolean sendToDp) {
      int total = 0;
      int len = transactionModifiers.size();
      if (len > 0) { // No need to continue if there are no transactionModifiers
          TransactionModifier t;
          for (int i = 0; i < len; i++) {
              // Scans from the end, so removing an entry does not shift indexes that are still to
              // be visited. Every modifier of the source is removed.
              t = transactionModifiers.get(len - i - 1); // Starts from the end
              if (source == t.getSource()) {
                  total += t.getAmount();
                  transactionModifiers.remove(len - i - 1);
              }
          }

          // Modifiers that cancel to a net 0 leave the dp and the balance untouched.
          if (total != 0) {
            if (sendToDp) {
              RunTime.get().dp.adjustTotal(-total);
            }

            this.updateTotal(true);
          }
      }
  }

  /**
   * Modifies a transaction modifier to a new value. Only the first modifier of the source is updated.
   * This method automatically sends data to RunTime.get().dp.adjustTotal(int)
   */
  public <T extends Enum & TransactionModifier.Source>  void updateTransactionModifier(int amount, T source) {
    updateTransactionModifier(amount, source, true);
  }

  /**
   * Modifies a transaction modifier to a new value. Only the first modifier of the source is updated.
   */
  public <T extends Enum & TransactionModifier.Source>  void updateTransactionModifier(int amount, T source, boolean sendToDp) {
      int total = 0;
      int len = transactionModifiers.size();
      TransactionModifier t, m;
      for (int i = 0; i < len; i++) {
          t = transactionModifiers.get(i);
          if (source == t.getSource()) {
              // total holds old minus new, so dp is adjusted by new minus old. The updated
              // modifier moves to the end of the list.
              total = total + (t.getAmount() - amount);
              m = transactionModifiers.get(i);
              transactionModifiers.remove(i);
              transactionModifiers.add(new TransactionModifier(amount, m.getDescription(), m.isDataCollect(), source));
              break;
          }
      }

      if (total != 0) {
        if (sendToDp) {
          RunTime.get().dp.adjustTotal(-total);
        }

        this.updateTotal(true);
      }
  }

  /**
   * Gets the first appearance of the transaction modifier that corresponds to the specified source.
   */
  public <T extends Enum & TransactionModifier.Source>  TransactionModifier getTransactionModifier(T source) {
      int len = transactionModifiers.size();
      TransactionModifier t;
      for (int i = 0; i < len; i++) {
          t = transactionModifiers.get(i);
          if (source == t.getSource()) {
              return t;
          }
      }

      return null;
  }

  public Boolean getDisableDonations() {
    return disableDonations;
  }

  public void setDisableDonations(Boolean disableDonations) {
    this.disableDonations = disableDonations;
  }

  /** Clear the journal authorizations and the authorization queue. */
  public void clearJournalAuth() {
    GdTrans.clearJournalAuth();
    AuthorizationQueue.get().clear();
  }
  /**
   * Revert the tender at the given index, keeping the current events
   */
  public boolean revertTender(int index) {
    int alt = Basis.event.alt;
    int nxt = Basis.event.nxt;
    // The finally block restores the event routing even if the revert throws.
    try {
      return ((GdTndrs)Action.get(GdTndrs.class)).revertTender(index).isOk();
    } finally {
      Basis.event.alt = alt;
      Basis.event.nxt = nxt;
    }
  }
  /** Get department name from dptNbr number.
   *  Default name is the department number.
   */
  public String getDepartmentName(int dptNbr) {
    String department = dptNbr + "";
    // The department lookup overwrites Struc.dlu, so a copy is kept and put back. If the name is
    // empty the department number is used.
    Itemdata prev = Struc.dlu.copy();
    if (GdPrice.src_dpt(dptNbr).isOk()) {
      if((Struc.dlu.text != null) && (Struc.dlu.text.length() > 0)) {
        department = Struc.dlu.text;
      }
    }
    Struc.dlu = prev;
    return department;
  }

  /** Open the cash drawer */
  public void openCashDrawer() {
    DevIo.drwPulse(0);
  }
}
