/*
 * Describes one payment plan that a tender, sub-tender and optional bank can satisfy over a range
 * of installments. The long-code constructor unpacks packed decimal digits, while the Tender
 * constructor packs them. Equality and hashing use only code, extendedCode and bankCode, which
 * lets SpecialPlanPomotion keep plans in a HashSet.
 */
package com.norsarel.asr;

import com.norsarel.jutils.HashCodeUtil;

import java.io.Serializable;

class SpecialPlan implements Serializable, Cloneable {

  private long code;
  private long extendedCode;

  private int tenderCode;
  private int subTenderCode;

  private int beginInstallment;
  private int endInstallment;

  private int bankCode;
  private int minimumInstallmentAmount;

  public SpecialPlan(long code, int minimumInstallmentAmount) {
    this.code = code;
    this.minimumInstallmentAmount = minimumInstallmentAmount;
    // Codes of a million or more hold two digits each for tender, sub-tender, first and last
    // installment: 12030612 gives tender 12, sub-tender 3 and installments 6 to 12. Smaller codes
    // split by thousands, so 5007 gives tender 5 and sub-tender 7. In both cases extendedCode
    // stays zero.
    if (code / 1000000 != 0) {
      tenderCode = (int) (code / 1000000);
      subTenderCode = (int) ((code / 10000) % 100);
      beginInstallment = (int) ((code / 100) % 100);
      endInstallment = (int) (code % 100);
    } else {
      tenderCode = (int) (code / 1000);
      subTenderCode = (int) (code % 1000);
    }
  }

  public SpecialPlan(Tender tender, int beginInstallment, int endInstallment) {
    this.tenderCode = tender.tenderCode;
    this.subTenderCode = tender.subTenderCode;
    this.bankCode = tender.bankCode;
    this.beginInstallment = beginInstallment;
    this.endInstallment = endInstallment;
    // Packs three digits per part, unlike the two-digit split above, so tender 12 with sub-tender
    // 3 gives code 12003 and installments 6 to 12 give 6012.
    this.code = tenderCode * 1000 + subTenderCode;
    extendedCode = beginInstallment * 1000 + endInstallment;
  }

  public void setInstallments(long code) {
    extendedCode = code;
    // Uses the same three-digit layout, so 6012 sets installments 6 to 12.
    beginInstallment = (int) ((code / 1000) % 1000);
    endInstallment = (int) (code % 1000);
  }

  public void setBankCode(long code) {
    // Keeps only the last three digits of the bank code.
    bankCode = (int) (code % 1000);
  }

  public long getCode() {
    return code;
  }

  public long getExtendedCode() {
    return extendedCode;
  }

  public boolean isTenderInSpecialPlan(Itemdata tender) {
    // A plan bank code of zero accepts a tender from any bank.
    if (tender.tnd == tenderCode && tender.subTenderCode == subTenderCode && (bankCode == 0 || tender.bankCode == bankCode)) {
      return true;
    }
    return false;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof SpecialPlan) {
      return equals((SpecialPlan) obj);
    }
    return false;
  }

  private boolean equals(SpecialPlan s) {
    // Minimum installment amount and the separate tender fields are not compared, so plans equal
    // on these three values collapse to one in a HashSet.
    return s.getCode() == code && s.getExtendedCode() == extendedCode && s.getBankCode() == bankCode;
  }

  @Override
  public int hashCode() {
    int result = 0x17;
    result = HashCodeUtil.hash(result, code);
    result = HashCodeUtil.hash(result, extendedCode);
    result = HashCodeUtil.hash(result, bankCode);
    return result;
  }

  public static class Tender {
    private final int tenderCode;
    private final int subTenderCode;
    private final int bankCode;

    public Tender(int tenderCode, int subTenderCode, int bankCode) {
      this.tenderCode = tenderCode;
      this.subTenderCode = subTenderCode;
      this.bankCode = bankCode;
    }
  }

  public int getBeginInstallment() {
    return beginInstallment;
  }

  public int getEndInstallment() {
    return endInstallment;
  }

  public int getBankCode() {
    return bankCode;
  }

  @Override
  protected SpecialPlan clone() throws CloneNotSupportedException {
    return (SpecialPlan) super.clone();
  }

  public int getMinimumInstallmentAmount() {
    return minimumInstallmentAmount;
  }
}
