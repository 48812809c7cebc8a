package com.norsarel.asr;

/**
 * Validates restriction to a tender code by action code.
 *  E.g. you cannot return articles using the indicated tendercode.
 *
 */
class TenderRestrictionByAC {

  /**
   * Tender code in the menu section.
   */
  private final int tenderCode;

  /**
   * SUBTender code in the menu section.
   */
  private final int subTenderCode;

  /**
   * Action code in the menu section.
   */
  private final int actionCode;

  /**
   * Mode code in the menu section.
   */
  private final int mode;

  /**
   * Number code in the menu section.
   */
  private final String number;

  /**
   * Message to display if restriction is triggered.
   */
  private final String errorMessage;

  /**
   * Constructor for TenderRestrictionByAC.
   *
   * @param actionCode for the restriction.
   * @param mode for the restriction.
   * @param tenderCode for the restriction.
   * @param subTenderCode for the restriction.
   * @param number for the restriction.
   * @param errorMessage to be display to the cashier.
   */
  public TenderRestrictionByAC(final int actionCode, final int mode, final int tenderCode, final int subTenderCode, final String number,
                               final String errorMessage) {
      this.actionCode = actionCode;
      this.mode = mode;
      this.tenderCode = tenderCode;
      this.subTenderCode = subTenderCode;
      this.number = number;
      this.errorMessage = errorMessage;
  }

  /**
   * Checks if the restriction is going to be applied for the specific tender/subtender.
   *
   * @param tenderCode (0-39).
   * @param subTenderCode (0-39).
   * @param showMessage pops up error window if restriction is true.
   * @return True if the restriction applies.
   */
  public boolean isTenderIncluded(final int tenderCode, final int subTenderCode, final boolean showMessage) {
      // A subtender of 0 on either side matches any subtender, so a rule without a subtender
      // covers the whole tender code.
      if ((this.tenderCode == tenderCode) && ((this.subTenderCode == subTenderCode) || (this.subTenderCode == 0) || (subTenderCode == 0)) &&
              (this.actionCode == Struc.tra.code) && Struc.tra.isTransactionMode(mode) && Struc.tra.isTransactionSubCode(number)) {
          if (showMessage) {
            Action.gui.clearLink(errorMessage, 1);
          }
          return true;
      }
      return false;
  }

  /**
   * Checks if the info in menu corresponds to a transaction mode.
   *
   * @return true if the transaction mode is valid.
   */
  public boolean isTransactionMode() {
    // This is the same transaction test as in isTenderIncluded, only without the tender match.
    if (this.actionCode == Struc.tra.code && Struc.tra.isTransactionMode(mode) && Struc.tra.isTransactionSubCode(number)) {
      return true;
    }
    return false;
  }

  /**
   * Accesor to the error string.
   *
   * @return string to display.
   */
  public String getErrorMessage() {
    return errorMessage;
  }

}
