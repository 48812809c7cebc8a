/*
 * Singleton registry that maps data-entry codes to DataEntry objects and holds two ordered rule
 * lists, one for the begin and one for the total of a transaction. Processing walks a list in
 * insertion order; each rule that matches the current transaction's code, mode, subtype and promo
 * condition has its data entry looked up by code and executed against a new Itemdata. On success,
 * the collected values replace those in the transaction.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * DataEntryMgr keeps the data entries by code and runs the data entries
 * registered for the begin and total of a transaction.
 * </p>
 */
public class DataEntryMgr {
    static DataEntryMgr instance = null;
    private HashMap<Integer, DataEntry> dataEntryList = new HashMap<Integer, DataEntry>();
    private List<TransactionDataEntry> beginTransactionList = new ArrayList<TransactionDataEntry>();
    private List<TransactionDataEntry> totalTransactionList = new ArrayList<TransactionDataEntry>();

    /**
     * The single instance is created on the first call.
     */
    static DataEntryMgr getInstance() {
        if (instance == null) {
            instance = new DataEntryMgr();
        }
        return instance;
    }

    /**
     * A later entry with the same code replaces the earlier one.
     */
    public void addDataEntry(DataEntry dataEntry) {
        dataEntryList.put(new Integer(dataEntry.getCode()), dataEntry);
    }

    public DataEntry getDataEntry(int code) {
        return dataEntryList.get(new Integer(code));
    }

    public void addBeginTransactionDataEntry(TransactionDataEntry transactionDataEntry) {
        beginTransactionList.add(transactionDataEntry);
    }

    public void addTotalTransactionDataEntry(TransactionDataEntry transactionDataEntry) {
        totalTransactionList.add(transactionDataEntry);
    }

    public boolean proccessBeginTransactionDataEntry() {
        return proccessTransactionDataEntryList(beginTransactionList);
    }

    public boolean proccessTotalTransactionDataEntry() {
        return proccessTransactionDataEntryList(totalTransactionList);
    }

    private boolean proccessTransactionDataEntryList(List<TransactionDataEntry> transactions) {
        for (int i = 0; i < transactions.size(); i++) {
            TransactionDataEntry transactionDataEntry = transactions.get(i);

            // All four tests must hold, and checkConditionalPromoVar runs only when the first
            // three pass.
            if (transactionDataEntry.getActionCode() == Struc.tra.code && 
                    Struc.tra.isTransactionMode(transactionDataEntry.getTransactionMode()) &&
                    Struc.tra.isTransactionNumber(transactionDataEntry.getTransactionSubtype()) &&
                    transactionDataEntry.checkConditionalPromoVar()) {
                DataEntry dataEntry = getDataEntry(transactionDataEntry.getDataEntryCode());
                // A rule whose code has no registered entry is skipped.
                if (dataEntry != null) {
                    Itemdata item = Itemdata.create();
                    boolean ok = dataEntry.execute(item);
                    if (ok) {
                        // A failed entry leaves the transaction values unchanged, and the loop
                        // goes on to the next rule.
                        Struc.tra.replaceDataEntryValues(item.getDataEntryValues());
                    }
                }
            }
        }
        // The result is true whether or not any entry ran or succeeded.
        return true;
    }
}
