package com.norsarel.asr;

import com.norsarel.jutils.Util;

/**
 * When triggered, it activates the sRegister digest
 * for tender records with the received record code.
 */
public class TenderSRegByAC {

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
   * Record portion for the sreg Printer.
   */
  private final String recordCode;

  /**
   * Constructor for TenderSRegByAC.
   *
   * @param actionCode of the journal entry.
   * @param mode code of the transaction mode.
   * @param tenderCode code of the tender (0-39).
   * @param subTenderCode code of the subTender (0-39).
   * @param number code of the transaction code.
   *    (required for example for returns).
   * @param recordCode to be assigned over the record value.
   */
  public TenderSRegByAC(final int actionCode, final int mode,
                        final int tenderCode, final int subTenderCode, final String number,
                        String recordCode) {
      this.actionCode = actionCode;
      this.mode = mode;
      this.tenderCode = tenderCode;
      this.subTenderCode = subTenderCode;
      this.number = number;
      this.recordCode = recordCode;
  }

  /**
   * Checks if you can print digest information.
   *
   * @param tenderCode of the tender to be processed.
   * @param subTenderCode of the sub tender to be processed.
   * @return true if the tender and transaction match this configuration.
   */
  public boolean isTenderIncluded(final int tenderCode, final int subTenderCode) {
      // Unlike the other rules, a subtender of 0 passed in here does not act as a wildcard; only a
      // configured 0 does.
      if ((this.tenderCode == tenderCode) && ((this.subTenderCode == subTenderCode) || (this.subTenderCode == 0)) &&
              (this.actionCode == Struc.tra.code) && Struc.tra.isTransactionMode(mode) && Struc.tra.isTransactionSubCode(number)) {
          return true;
      }
      return false;
  }

  /**
   * Accessor to the recordCode of this object.
   *
   * @return string to set for the record way.
   */
  public String getRecordCode() {
    return recordCode;
  }

  /**
   * Helper method to parse a zeroLeading String as integer
   * verifying the first character trim.
   *
   * @param s string to be parsed.
   * @return int equivalent of the readable string.
   */
  private int toInt(String s) {
    // A null string parses as 0.
    if (s == null) {
      return 0;
    }
    // Leading zeros are removed before parsing, for example "07" becomes "7". An all-zero string
    // ends up empty and is passed to Util.parseInt as it is.
    while (s.length() > 0) {
      if (s.charAt(0)=='0') {
        s = s.substring(1);
      } else {
        break;
      }
    }
    return Util.parseInt(s);
  }

  /**
   * Accessor to the Item Code digest.
   *
   * @return int numeric value of the first two digits of the recordCode.
   */
  public int getIC() {
    // recordCode must be at least two characters long, otherwise substring throws.
    return toInt(recordCode.substring(0, 2));
  }

  /**
   * Accessor to the SubItem Code digest.
   *
   * @return int numeric value of the recordCode after the first two digits.
   */
  public int getSC() {
    // The rest of the record code after the first two characters is parsed, for example "0412"
    // gives 12.
    return toInt(recordCode.substring(2));
  }

}
