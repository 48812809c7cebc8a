/*
 * consolidateTransaction takes the original records and a query response; the two getters return
 * the consolidated result as a TransactionArray or as string records.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.gateway.core.TransactionType.TxRelationshipType.QueryResponseType;
import com.norsarel.idcreader.TransactionArray;

public interface ITransactionImportConsolidation {
  public void consolidateTransaction(RunTime runTime, String[] originalTransactionRecords,QueryResponseType transactionArray);
  public TransactionArray getTransactionConsolidated();
  public String[] getRecordsConsolidated();
}
