/*
 * Package-private interface whose calls are named after transaction steps; amounts pass as long,
 * and getItemRewardLines returns text lines given a maximum line size chosen by the caller.
 */
package com.norsarel.asr;

interface IPromo {
  public void initialize();
  public void checkForNewFile();
  public void terminate();
  public void startTransaction();
  public void identifyCustomer();
  public void sellItem();
  public void updateItems(long amount);
  public void updateTotals(long amount);
  public void setTransactionAmount(long amount);
  public void bookComplexRewards();
  public void readItemDiscounts();
  public void readTranDiscounts();
  public String[] getItemRewardLines(boolean taken, int maxLineSize, boolean mix);
  public void payTender();
  public void endTransaction();
  public void cancelTransaction();
}
