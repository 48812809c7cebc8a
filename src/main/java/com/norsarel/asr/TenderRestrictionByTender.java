package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

/**
 * Only allow the indicated  tenders for a given tendercode and action code.
 * E.g. you can only return using Cash.
 */
class TenderRestrictionByTender {

  /**
   * Error message to display over the screen.
   */
  private final String errorMessage;

  /**
   * Tender code in the menu section.
   */
  private final int tenderCode;

  /**
   * SubTender in the menu section.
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
   * Number code in the number section.
   */
  private final String number;

  /**
   * List of Tender codes checked during this operation.
   */
  private final List tenderCodeList;

  /**
   * Constructor for TenderRestrictionByTender.
   *
   * @param actionCode of the restriction.
   * @param mode code of the transaction mode.
   * @param tenderCode code of the tender (0-39).
   * @param subTenderCode code of the subTender (0-39).
   * @param number code of the transaction code.
   *    (required for example for returns).
   * @param errorMessage to be displayed as error
   *    if the tender is not listed.
   */
  public TenderRestrictionByTender(final int actionCode, final int mode,
                                   final int tenderCode, final int subTenderCode, final String number,
                                   final String errorMessage) {
    this.actionCode = actionCode;
    this.mode = mode;
    this.tenderCode = tenderCode;
    this.subTenderCode = subTenderCode;
    this.number = number;
    this.errorMessage = errorMessage;
    tenderCodeList = new ArrayList();
  }

  /**
   * adds an elegible tender to the list.
   *
   * @param tenderCode to allow for this operation
   *    (only if the menu allows to this tender).
   */
  public void addTenderCode(final int tenderCode) {
    tenderCodeList.add(new Integer(tenderCode));
  }

  /**
   * Checks if a specific tenderCode is listed in the object menu config.
   *
   * @param tenderCode to check in the list.
   * @param subTenderCode to check in the list.
   * @return true if this tenderCode was previously listed.
   */
  public boolean isTenderDefined(final int tenderCode, final int subTenderCode) {
    // The tender and subtender match uses a subtender of 0 as a wildcard on either side, and the
    // current transaction must match too.
    if ((this.tenderCode == tenderCode) && ((this.subTenderCode == subTenderCode) || (this.subTenderCode == 0) || (subTenderCode == 0)) &&
            (this.actionCode == Struc.tra.code) && Struc.tra.isTransactionMode(mode) && Struc.tra.isTransactionSubCode(number)) {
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
    if (this.actionCode == Struc.tra.code && Struc.tra.isTransactionMode(mode) && Struc.tra.isTransactionSubCode(number)) {
      return true;
    }
    return false;
  }

  /**
   * Checks if you can use a tender to pay this transaction.
   *
   * @param tenderCode of the tender to be processed.
   * @param subTenderCode of the sub tender to be processed.
   * @param showMessage if true, it displays the errorMessage on the screen.
   * @return true if the tender code is not in the list.
   */
  public boolean isRestricted(final int tenderCode, final int subTenderCode, final boolean showMessage) {
    // Only the tender code is compared; the subtender argument has no effect on the result.
    final boolean restricted = !isTenderCodeInList(tenderCode);
    if (restricted && showMessage) {
      Action.gui.clearLink(errorMessage, 1);
    }
    return restricted;
  }

  /**
   * Checks if a specific tenderCode is in the list.
   *
   * @param tenderCode to be checked
   * @return TRUE if the tender is listed.
   */
  private boolean isTenderCodeInList(final int tenderCode) {
    // Duplicate codes in the list do no harm, because the first match returns.
    for (int i = 0; i < tenderCodeList.size(); i++) {
      if (((Integer) tenderCodeList.get(i)).intValue() == tenderCode) {
        return true;
      }
    }
    return false;
  }

}
