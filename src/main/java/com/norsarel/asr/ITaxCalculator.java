/*
 * Calculations keyed by tax code: item price computation, accumulating and printing special taxes,
 * and net and VAT totals derived from a long total.
 */
package com.norsarel.asr;

public interface ITaxCalculator {
  public int computePrice(int taxCode,boolean add,boolean transaction,Item item);
  public void acummSpecialTaxes(Item item);
  public void printSpecialTaxes(int taxCode);
  public long getTotalNetAmount(int taxCode,long totalAmount);
  public long getTotalVatAmount(int taxCode,long totalAmount);
}
