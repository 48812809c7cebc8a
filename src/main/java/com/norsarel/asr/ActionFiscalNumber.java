package com.norsarel.asr;

import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * The fiscal number control action. This action is used to store and increment consecutive fiscal
 * numbers to use in transactions. The variables used to control the fiscal number are all
 * configurable.
 */
public class ActionFiscalNumber extends ActionStub implements IEventListener, IPOSConfigure {
    /**
     * The configured fiscal number prefix. 
     */
    private String configPrefix = "0000-";
    
    /**
     * The fiscal number data entry name.
     */
    private String configDataEntry = "NROCMP";
    
    /**
     * The fiscal serial data entry name.
     */
    private String configDataEntrySerial = null;
    
    /**
     * The fiscal number prefix data entry name.
     */
    private String configDataEntryPrefix = null;
    
     /**
     * The fiscal serial
     */
    private String configSerial = null;
    
   /**
     * The list of transactions to increment the fiscal number
     */
    private List<TransactionType> configEnabledTrx = new ArrayList<TransactionType>();

    /**
     * The actual cumulative number of fiscal invoices.
     */
    private long fiscalNumber;

    /**
     * When true, customer sale transactions keep their fiscal number in a separate record.
     */
    private boolean configCounterInvoiceEnabled = false;
    
    /**
     * The data entry name for the additional fiscal text.
     */
    private String configDataEntryAdditional = null;
    
    /**
     * Additional text to go to the fiscal printer after the cumulative number. 
     */
    private String configAdditional = null;

    /**
     * The maximum fiscal number. If this value is not zero, the system will check if the current
     * value is equal to this configuration. In this case the system will reset the fiscal number value.
     */
    private long configFiscalNumberLimit = 0;

    @Override
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
        // The number is read at the start of each transaction, so getFiscalNumber reports the
        // value before this transaction's increment.
        if (event == ActionEvent.BEGIN_TRANSACTION) {
            // Read the current fiscal number so it can be queried during the transaction.
            fiscalNumber = readFiscalNumber();
        } else if (event == ActionEvent.END_TRANSACTION) {
            // Only transactions matching a configured EnableTrx entry write data entries or
            // advance the counter; with no entries configured the counter never changes.
            if (isTransactionActive()) {
                // An enabled transaction has just ended. Update the fiscal variable.
                if (configDataEntryPrefix == null) {
                    // Without a prefix data entry the prefix and number are joined into one
                    // string, for example "0000-" and 42 give "0000-42".
                    runtime.transaction.addDataEntryValue(
                            new InputResult(configDataEntry, configPrefix + getFiscalNumber()));
                } else {
                    // With a prefix data entry the number is stored as a Long and the prefix is
                    // stored separately.
                    runtime.transaction.addDataEntryValue(
                            new InputResult(configDataEntry, Long.valueOf(getFiscalNumber())));
                    runtime.transaction.addDataEntryValue(
                            new InputResult(configDataEntryPrefix, configPrefix));
                }
                // Fiscal printer serial
                if ((configDataEntrySerial != null) && (configSerial != null)) {
                    runtime.transaction.addDataEntryValue(
                            new InputResult(configDataEntrySerial, configSerial));
                }
                if ((configDataEntryAdditional != null) && (configAdditional != null)) {
                    runtime.transaction.addDataEntryValue(
                            new InputResult(configDataEntryAdditional, configAdditional));
                }
                
                // Controls transaction number overpass
                if ((configFiscalNumberLimit != 0) && (fiscalNumber == configFiscalNumberLimit)) {
                    // Limit reached: read the record and restart the counter at 1.
                    readFiscalNumber();
                    // The record is read first so that rewrite stores 1 in the current record's
                    // total for this record number.
                    Action.getlPOS().total = 1;
                    Action.getlPOS().rewrite(getRecordNumber());
                } else {                
                    // Increment the cumulative number of fiscal invoices.
                    Action.posWrite(getRecordNumber(), 0, 1L);
                }
                
            }
        }
        return EventResponse.ok();
    }
    
    /**
     * Returns if any of the enabled transaction types is active.
     */
    public boolean isTransactionActive() {
        for (TransactionType trx : configEnabledTrx) {
            if (trx.isActive())
                return true;
        }
        return false;
    }
    
    /**
     * Returns the record number which contains the fiscal number.
     */
    private int getRecordNumber(){
        //  Detect mode to write on pos
        if (configCounterInvoiceEnabled && 
            RunTime.get().transaction.isAnyCustomerTransaction() && RunTime.get().transaction.isAnySaleTransaction()) {
                return 4;
        } else {
                return 3;
        }
    }
    
    /**
     * Read and return the current cumulative number of fiscal invoice records.
     * Invoice records are: #3 for common invoices and #4 for counter invoices (configurable).
     */
    public long readFiscalNumber() {
        // The record depends on the current transaction, so the reading here must match the record
        // chosen at END_TRANSACTION.
        int recordNumber = getRecordNumber();
        Action.getlPOS().read(recordNumber);
        return Action.getlPOS().getTotal();
    }
    
    public String getPrefix() {
        return configPrefix;
    }
    
    public long getFiscalNumber() {
        return fiscalNumber;
    }

    @Override
    public void configure(String name, Attributes attrs, String elementValue) {
        if (name.equals("Prefix")) {
            configPrefix = elementValue;
        } else if (name.equals("DataEntry")) {
            configDataEntry = elementValue;
        } else if (name.equals("EnableTrx")) {
            // A missing ActionCode defaults to -1 and a missing Mode defaults to 1. Each EnableTrx
            // element adds one more entry.
            configEnabledTrx.add(new TransactionType(POSConfigurations.getIntegerAttribute(attrs, "ActionCode", -1), 
                    attrs.getValue("SubCode"), 
                    POSConfigurations.getIntegerAttribute(attrs, "Mode", 1)));
        } else if (name.equals("DataEntrySerial")) {
            configDataEntrySerial = elementValue;
        } else if (name.equals("Serial")) {
            configSerial = elementValue;
        } else if (name.equals("CounterInvoiceEnabled")) {
            // Any value other than "true", case ignored, disables counter invoices.
            configCounterInvoiceEnabled = elementValue.equalsIgnoreCase("true");
        } else if (name.equals("DataEntryPrefix")) {
            configDataEntryPrefix = elementValue;
        } else if (name.equals("AdditionalFiscalText")) {
            configAdditional = elementValue;
        } else if (name.equals("DataEntryAdditionalFiscalText")) {
            configDataEntryAdditional = elementValue; 
        } else if (name.equals("FiscalNumberLimit")) {
            configFiscalNumberLimit = Util.parseLong(elementValue);
        }
    }
}
