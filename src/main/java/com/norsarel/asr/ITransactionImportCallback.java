/*
 * Each hook receives the RunTime; the two validation methods return a boolean verdict over
 * TxRelationship.ImportData, startTransaction gets an int source, and afterProcessItems gets the
 * import data again.
 */
package com.norsarel.asr;

/**
 * Callbacks utilizados durante la importación de una transacción original.
 *
 */
public interface ITransactionImportCallback {
  public boolean validateDateOriginalTransaction(RunTime runTime, TxRelationship.ImportData importData);
  public boolean validateOriginalTransaction(RunTime runTime,TxRelationship.ImportData importData);
  public void startTransaction(RunTime runTime,int transactionSource);
  public void afterProcessItems(RunTime runTime, TxRelationship.ImportData importData);
}
