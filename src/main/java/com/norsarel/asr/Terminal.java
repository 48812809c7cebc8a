/*
 * Holds one register's identity, operator and clock state, plus a large set of static
 * configuration switches read and written through static getters and setters. Instances come from
 * create(), which builds the Term subtype, and copy() gives a shallow clone of an existing one.
 * setDatim() must run before tooYoung(), getDate() or getTime() can see the current clock, because
 * they read the packed date fields it fills. The terminal and server numbers are rebuilt from
 * hex-parsed fields through editKey, and a failure there yields 0. Static flags belong to the
 * class, so one setter call changes behaviour for every instance and every copy.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Level;

/**
 * Instance fields are per register and per copy, while every static field is shared across all
 * instances; Serializable and Cloneable both act only on the instance fields.
 */
class Terminal extends FmtIo implements Serializable, Cloneable {

  /**
   * Register number.
   */
  int reg_nbr = Integer.parseInt( REG, 16);
  /**
   * Server number.
   */
  int srv_nbr = Integer.parseInt( SRV, 16);
  /**
   * Group number.
   */
  int grp_nbr = Integer.parseInt( GRP, 16) + 15*256;
  /**
   * Store number.
   */
  int sto_nbr = Integer.parseInt( STO, 10);
  /**
   * Accountability.
   */
  int ability = Integer.getInteger( "ACCOUNTABILITY", 1);
  /**
   * Cashier number.
   */
  int ckr_nbr;
  /**
   * Cashier seconds.
   */
  long ckr_sec;
  /**
   * Cashier age.
   */
  int ckr_age;

  /**
   * Language.
   */
  int lan = 3;

  /**
   * Cashier.
   */
  int ckr;
  /**
   * Supervisor.
   */
  int sup;
  /**
   * Mode.
   */
  int mode;
  /**
   * Transaction number.
   */
  int tran;
  int zero;
  int view;
  int work;
  /**
   * Century.
   */
  int cent;
  /**
   * Date; YYMMDD.
   */
  int date;
  /**
   * Time; HHMMSS.
   */
  int time;
  /**
   * Millisec.
   */
  int msec;
  /**
   * dayOfWeek.
   */
  int wday;
  /**
   * dayOfYear.
   */
  int yday;
  /**
   * gross.
   */
  long gross;
  /**
   * Alert.
   */
  boolean alert;

  /**
   * Supervisor resume.
   */
  int supResume;

  /**
   * Employee number.
   */
  long employeeNumber;

  /**
   * Cashier employee number.
   */
  long cashierEmployeeNumber;

  /**
   * Employee name.
   */
  String employeeName;

  /**
   * Clean tickets.
   */
  static final boolean cleanTicket = new Integer( System.getProperty( "CLEAN_TICKET", "0")).intValue() == 1; 

  /**
   * Compute only sales to total group.
   */
  static final boolean onlySalesToTotalGroup = new Integer( System.getProperty("COMPUTE_ONLY_SALES_TO_TOTAL_GROUP", "0")).intValue() == 1;

  /**
   * Print ticket in invoice transaction.
   */
  private static boolean printTicketInInvoiceTransaction = true;

  /**
   * Print ticket in simple invoice transaction.
   */
  private static boolean printTicketInSimpleInvoiceTransaction = true;

  /**
   * Use new resume transaction.
   */
  private static boolean useNewResumeTransaction = true;

  /**
   * For conditional view in logical journal filter.
   */
  private static boolean showOnlyCurrentTransactionInJournal = false;

  /**
   * Clear journal at the end of the transaction.
   */
  private static boolean clearJournalEndTransaction = false;

  /**
   * Round to the smallest coin in the customer's favor.
   */
  private static boolean smallestCoinRoundingInCustomerFavor = false;

  /**
   * Mostrar el "Confirmar Precio:" en transacciones de Nota de Credito.
   */
  protected static boolean confirmItemPriceInNC = true;

  /**
   * Use new prices in Resume transaction.
   */
  private static boolean useNewPricesInResume = false;

  /**
   * Do price change update in reference.
   */
  private static boolean usePriceChangeUpdateInReference = false;

  /**
   * Motive used to do price change update in reference.
   */
  private static int motivePriceChangeUpdateInReference = 0;

  /**
   * Clear supervisor id at the end of standard transactions.
   */
  private static boolean clearSupervisorEndTransaction = false;

  /**
   * Add working time to cashier in PAUSE transaction
   */
  private static boolean configAccumWorkingTimeInPauseTransaction = false;

  /**
   * Show operator name in header.
   */
  private static boolean showOperatorNameInHeader = false;

  /**
   * Transaction limit amount.
   */
  private static long transactionLimitAmount = 1000000000;

  /**
   * Transaction line limit amount.
   */
  private static long transactionLineLimitAmount = 100000000;

  /**
   * Price inquiry limit amount.
   */
  private static int priceInquiryLimit = 0;

  /**
   * Reprint voucher limit.
   */
  private static int reprintVoucherLimit = 0;

  /**
   * Print Vat detail.
   */
  private static boolean printVatDetail = true;

  /**
   * Reset transaction number in EOD.
   */
  private static boolean resetTransactionNumberEOD = true;

  /**
   * Print bar code on suspend.
   */
  private static boolean printBarCodeOnSuspend = true;

  /**
   * Enable Price Override key in Credit Note Referenced Transaction.
   */
  private static boolean enablePriceOverrideInCreditNoteReferenced = false;

  /**
   * Disable panel Dyna Desk after item.
   */
  private static boolean disablePanelDynaDeskAfterItem = false;

  /**
   * Ask weight after item in voids
   */
  private static boolean askWeightAfterItemInVoids = false;

  /**
   * Indicator for personnel number of 12 digits.
   */
  private static boolean personnelNumberOf12digits = false;

  /**
   * Enable supervisor as cashier.
   */
  private static boolean supervisorAsCashierEnabled = false;

  /**
   * Supervisor self approval.
   */
  private static boolean supervisorSelfApproval = false;

  /**
   * Supervisor cashier DataEntry.
   */
  private static int supervisorCashierDataEntry = 0;

  /**
   * Supervisor control of all registers.
   */
  private static boolean supervisorControlOtherPOS = false;
  
  /**
   * LPAS record.
   */
  int lPASRecord;

    /**
     * Tax Calculation Class.
     */
    private static ITaxCalculator taxCalculator = null;
    
    /**
   * Terminal constructor. 
   */
  private Terminal() {}

  /**
   * Terminal constructor. 
   */
  protected Terminal(String type) {
    // Delegates to the private no-argument constructor, so the field initializers run once; the
    // type argument is not kept in any field.
    this();
  }

  /**
   * Terminal factory.
   */
  static Terminal create() {
    // The private constructor keeps other classes from building a plain Terminal this way, so
    // callers get the Term subtype that this factory returns.
    return new Term();
  }

  /**
   * Set date and time information. 
   */
  void setDatim() {
    // The Calendar owned by the sdf formatter is reset to now and then read, so these values
    // follow that calendar's time zone. The formatter's calendar is also left holding the current
    // time.
    Calendar c = sdf.getCalendar();
    c.setTime( new java.util.Date()); 
    // The two-digit year in date loses the century, so it is kept apart here as year divided by
    // 100.
    cent   = c.get( Calendar.YEAR)/100;
    // Calendar.MONTH counts from zero, hence the +1; the result packs YY*10000 + MM*100 + DD as
    // one int, so two packed values from the same century compare in calendar order.
    date   =(c.get( Calendar.YEAR)%100*100
               +c.get( Calendar.MONTH)+1)*100
               +c.get( Calendar.DATE);        
    // Packs HHMMSS the same way: 14:05:09 gives (14*100+5)*100+9 = 140509.
    time   =(c.get( Calendar.HOUR_OF_DAY)*100
               +c.get( Calendar.MINUTE))*100
               +c.get( Calendar.SECOND);       
    msec   = c.get( Calendar.MILLISECOND);
    // Calendar numbers the weekdays 1 (Sunday) to 7 (Saturday), and day of year starts at 1.
    wday   = c.get( Calendar.DAY_OF_WEEK);
    yday   = c.get( Calendar.DAY_OF_YEAR);  
  }

  /**
   * Determines if the person is under the given age (too young).
   *
   * @param years minimum age
   * @param birth birth date (YYMMDD)
   * @return true if younger than years
   */
  boolean tooYoung( int years, int birth) {
    // Both values are packed YYMMDD with no century. A birth value larger than today's is read as
    // the previous century, so 100 is taken off years, which lowers the threshold by 1000000. For
    // years = 18 the threshold becomes birth - 820000, which lands in today's century.
    if (birth > date) years -= 100;
    // Adding years*10000 moves only the YY part forward, giving the date of that anniversary. For
    // years = 18 that adds 180000. On the birthday itself date equals the threshold, so the result
    // is false. This reads the date field, so setDatim must have run first.
    return date < (birth + years * 10000);
  }

  public Terminal copy() {
    try {
      // The clone is shallow: String fields such as employeeName and sup_name are shared with the
      // source, and static configuration is not part of the copy at all.
      return (Terminal)super.clone();
    } 
    catch (Exception e) {
      // Any failure inside clone is swallowed, so callers must be ready for a null copy.
      return null;
    }
  }

  public static boolean getPrintTicketInInvoiceTransaction() {
    return printTicketInInvoiceTransaction;
  }

  public static void setPrintTicketInInvoiceTransaction(boolean aPrintTicketInInvoiceTransaction) {
    printTicketInInvoiceTransaction = aPrintTicketInInvoiceTransaction;
  }

  public static boolean getPrintTicketInSimpleInvoiceTransaction() {
      return printTicketInSimpleInvoiceTransaction;
  }

  public static void setPrintTicketInSimpleInvoiceTransaction(boolean aPrintTicketInSimpleInvoiceTransaction) {
    printTicketInSimpleInvoiceTransaction = aPrintTicketInSimpleInvoiceTransaction;
  }

  public static void setUseNewResumeTransaction(boolean aUseNewResumeTransaction) {
    useNewResumeTransaction = aUseNewResumeTransaction;
  }

  public static boolean isUseNewResumeTransaction() {
    return useNewResumeTransaction;
  }

  public static void setShowOnlyCurrentTransactionInJournal(boolean aShowOnlyCurrentTransactionInJournal) {
    showOnlyCurrentTransactionInJournal = aShowOnlyCurrentTransactionInJournal;
  }

  public static boolean isShowOnlyCurrentTransactionInJournal() {
    return showOnlyCurrentTransactionInJournal;
  }

  public static void setShowOperatorNameInHeader(boolean showOperator) {
    showOperatorNameInHeader = showOperator;
  }

  public static boolean showOperatorNameInHeader() {
    return showOperatorNameInHeader;
  }

  public static void setTransactionLimitAmount(long anAmount) {
    transactionLimitAmount = anAmount;
  }
  
  public static long getTransactionLimitAmount() {
    return transactionLimitAmount;
  }

  public static void setTransactionLineLimitAmount(long anAmount) {
    transactionLineLimitAmount = anAmount;
  }
  
  public static long getTransactionLineLimitAmount() {
    return transactionLineLimitAmount;
  }

  public int getTerminalNumber() {
  	try {
  		// The number is rebuilt from the text that editKey gives for reg_nbr at width 3, and that
  		// text is parsed as decimal. The field itself was parsed from REG as hex.
  		return Integer.parseInt(editKey( reg_nbr, 3));
  	} 
  	catch (RuntimeException e) {
        // A parse failure is logged at ERROR with its stack trace, and the terminal number is then
        // reported as 0.
        Log.stackTrace( Level.ERROR, getClass(), e);
  		return 0;
  	}
  }

  public int getStoreNumber() {
    return sto_nbr;
  }
  
  public int getLastTransactionNumber() {
    // Reads current_tran, a different field from tran, which getTransactionNumber returns.
    return current_tran;
  }

  public int getTransactionNumber() {
    return tran;
  }

  public int getCheckerNumber() {
    return ckr_nbr;
  }

  public long getEmployeeNumber() {
    return employeeNumber;
  }
  
  public String getEmployeeName() {
    return employeeName;
  }

  public int getDate() {
    return date;
  }

  public int getTime() {
    return time;
  }

  public static void setPriceInquiryLimit(int aPriceInquiryLimit) {
    priceInquiryLimit = aPriceInquiryLimit;
  }

  public static int getPriceInquiryLimit() {
    return priceInquiryLimit;
  }

  public int getCkr_nbr() {
    return ckr_nbr;
  }

  public int getReg_nbr() {
    // Delegates, so the register number and the terminal number can never differ.
    return getTerminalNumber();
  }

  public int getSrv_nbr() {
    try {
      // Same conversion as getTerminalNumber but for the server number. Here any exception is
      // dropped without logging and the result falls through to 0.
      return Integer.parseInt(editKey(srv_nbr, 3));
    } catch (Exception e) { }
    return 0;
  }

  public int getSto_nbr() {
    return sto_nbr;
  }

  public int getMode() {
    return mode;
  }
  
  public int sup_nbr;

  public long sup_pers;

  public String sup_name;

  int current_tran;

  public int getSup_nbr() {
    return sup_nbr;
  }
  
  public long getSup_pers() {
    return sup_pers;
  }
  
  public String getSup_name() {
    return sup_name;
  }
  
  public static void setPrintVatDetail(boolean isPrintVatDetail) {
    printVatDetail = isPrintVatDetail;
  }

  public static boolean isPrintVatDetail() {
    return printVatDetail;
  }

  public static int getReprintVoucherLimit() {
    return reprintVoucherLimit;
  }

  public static void setReprintVoucherLimit(int theReprintVoucherLimit) {
    reprintVoucherLimit = theReprintVoucherLimit;
  }

  public static boolean isClearJournalEndTransaction() {
    return clearJournalEndTransaction;
  }

  public static void setClearJournalEndTransaction(boolean theClearJournalEndTransaction) {
    clearJournalEndTransaction = theClearJournalEndTransaction;
  }

  public static void setSmallestCoinRoundingInCustomerFavor(boolean newState) {
    smallestCoinRoundingInCustomerFavor = newState;
  }

  public static boolean isSmallestCoinRoundingInCustomerFavor() {
    return smallestCoinRoundingInCustomerFavor;
  }

  public static boolean isConfirmItemPriceNC() {
    return confirmItemPriceInNC;
  }


  /**
   * Returns true if the transaction that is running is the first transaction
   * after EOD exec.
   */
  public boolean isFirstTransaction() {
    // With the counter reset at end of day, the first transaction is the one numbered 1. Otherwise
    // tran cannot tell, so the method returns true only while Table.lIDC has size zero.
    if (resetTransactionNumberEOD == true) {
      if (tran == 1) return true;
    } else {
      // The transaction cannot be known then check if in store make some transaction
      if (Table.lIDC.getSize() ==  0) return true;
    }
    return false;
  }

  public int getDecimalPlaces() {
    // Decimal places are taken from the first tender
    return Struc.tnd[0].dec;
  }

  public static boolean isResetTransactionNumberEOD() {
    return resetTransactionNumberEOD;
  }

  public static void setResetTransactionNumberEOD(boolean newValue) {
    resetTransactionNumberEOD = newValue;
  }

  public int getNextFiscalNumber() {
		// The value comes from Struc.tra.tranFiscal after readFiscalNumber runs, so that call must
		// come first.
		FiscalMgr.getInstance().readFiscalNumber();
    return Struc.tra.tranFiscal;
  }

  static void setTaxCalculator(String aTaxCalculatorAdaptor) {
    try {
      // asSubclass throws ClassCastException unless the named class implements ITaxCalculator, so
      // a wrong name ends in the empty catch block below.
      Class<? extends ITaxCalculator> c = Class.forName(aTaxCalculatorAdaptor
          ).asSubclass(ITaxCalculator.class);
      Class[] cArg = new Class[0];
      Object[] oArg = new Object[0];
      // The class needs a public no-argument constructor. Any failure in loading, casting or
      // building leaves taxCalculator as it was, null at first, and nothing is reported.
      Constructor<? extends ITaxCalculator> ctor = c.getConstructor(cArg);
      taxCalculator = ctor.newInstance(oArg);
    } catch (Exception e) {
    }
  }

  public ITaxCalculator getTaxCalculator() {
    // Instance method over a static field, so every terminal sees the same calculator. It returns
    // null until setTaxCalculator has succeeded.
    return taxCalculator;
  }

  public static boolean isPrintBarCodeOnSuspend() {
    return printBarCodeOnSuspend;
  }

  public static void setPrintBarCodeOnSuspend(boolean printBarCode) {
    printBarCodeOnSuspend = printBarCode;
  }

  public static boolean isEnablePriceOverrideInCreditNoteReferenced() {
    return enablePriceOverrideInCreditNoteReferenced;
  }

  public static void setEnablePriceOverrideInCreditNoteReferenced(boolean aEnablePrice) {
    enablePriceOverrideInCreditNoteReferenced = aEnablePrice;
  }

  public static boolean isDisablePanelDynaDeskAfterItem() {
    return disablePanelDynaDeskAfterItem;
  }

  public static void setDisablePanelDynaDeskAfterItem(boolean aDisablePanelDynaDeskAfterItem) {
    disablePanelDynaDeskAfterItem = aDisablePanelDynaDeskAfterItem;
  }

  public static boolean isAskWeightAfterItemInVoids() {
    return askWeightAfterItemInVoids;
  }

  public static void setPersonnelNumberOf12digits(boolean is12digits) {
    personnelNumberOf12digits = is12digits;
  }

  public static boolean isPersonnelNumberOf12Digits() {
    return personnelNumberOf12digits;
  }

  public static int getPersonnelNumbertLenght(){
    // Personnel numbers are 12 digits when that flag is set and 8 otherwise.
    if (isPersonnelNumberOf12Digits()) {
      return 12;
    }
    return 8;
  }

  public static void setAskWeightAfterItemInVoids(boolean aAskWeightAfterItemInVoids) {
    askWeightAfterItemInVoids = aAskWeightAfterItemInVoids;
  }

  public static boolean isUseNewPricesInResume() {
    return useNewPricesInResume;
  }

  public static void setUseNewPricesInResume(boolean aUseNewPricesInResume) {
    useNewPricesInResume = aUseNewPricesInResume;
  }

  public static boolean isUsePriceChangeUpdateInReference() {
    return usePriceChangeUpdateInReference;
  }

  public static void setUsePriceChangeUpdateInReference(boolean aUsePriceChangeUpdateInReference) {
    usePriceChangeUpdateInReference = aUsePriceChangeUpdateInReference;
  }

  public static int getMotivePriceChangeUpdateInReference() {
    return motivePriceChangeUpdateInReference;
  }

  public static void setMotivePriceChangeUpdateInReference(int motivePriceOverrideInReference) {
    Terminal.motivePriceChangeUpdateInReference = motivePriceOverrideInReference;
  }

  public static void setClearSupervisorEndTransaction(boolean isClearSupervisor) {
    clearSupervisorEndTransaction = isClearSupervisor;
  }

  public static boolean isClearSupervisorEndTransaction() {
    return clearSupervisorEndTransaction;
  }

  public static void setConfigAccumWorkingTimeInPauseTransaction(boolean accumWorkingTimeInPauseTransaction) {
    configAccumWorkingTimeInPauseTransaction = accumWorkingTimeInPauseTransaction;
  }

  public static boolean getConfigAccumWorkingTimeInPauseTransaction() {
    return configAccumWorkingTimeInPauseTransaction;
  }


  public static boolean isSupervisorAsCashierEnabled() {
    return supervisorAsCashierEnabled;
  }

  public static void setSupervisorAsCashierEnabled(boolean aSupervisorAsCashierEnabled) {
    supervisorAsCashierEnabled = aSupervisorAsCashierEnabled;
  }

  public static boolean isSupervisorSelfApproval() {
    return supervisorSelfApproval;
  }

  public static void setSupervisorSelfApproval(boolean aSupervisorSelfApproval) {
    supervisorSelfApproval = aSupervisorSelfApproval;
  }

  public static int getSupervisorCashierDataEntry() {
    return supervisorCashierDataEntry;
  }

  public static void setSupervisorCashierDataEntry(int aSupervisorCashierDataEntry) {
    supervisorCashierDataEntry = aSupervisorCashierDataEntry;
  }

  public static boolean isSupervisorControlOtherPOS() {
    return supervisorControlOtherPOS;
  }

  public static void setSupervisorControlOtherPOS(boolean aSupervisorControlOtherPOS) {
    supervisorControlOtherPOS = aSupervisorControlOtherPOS;
  }

  /**
   * Stored only as a class name here and null until set; nothing in this class loads it.
   */
  private static String configCustomRegisterValidationClass = null;
  
  public static String setCustomRegisterValidationClass(String className){
      // The assignment's value is returned, so callers get back the name they just set.
      return configCustomRegisterValidationClass = className;
  }
  
  public static String getCustomRegisterValidationClass(){
      return configCustomRegisterValidationClass;
  }

}
