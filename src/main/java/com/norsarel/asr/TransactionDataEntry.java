/*
 * Holds the five settings of one data entry step: an action code, a transaction mode, a subtype
 * string, a data entry code and a promo variable number. It can also check whether that promo
 * variable currently allows the step. The values are set through the constructor, which routes
 * each one through its setter, or later through the setters.
 */
package com.norsarel.asr;

/**
 * This class contains actions for the Data Entry steps<br>
 * 
 */
public class TransactionDataEntry {
    private int actionCode;
    private int transactionMode;
    private String transactionSubtype;
    private int dataEntryCode;
    private int conditionalPromoVar;

    public TransactionDataEntry(int actionCode, int transactionMode, String transactionSubtype, int dataEntryCode, int conditionalPromoVar){
        this.setActionCode(actionCode);
        this.setTransactionMode(transactionMode);
        this.setTransactionSubtype(transactionSubtype);
        this.setDataEntryCode(dataEntryCode);
        this.setConditionalPromoVar(conditionalPromoVar);
    }
    
    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }
    public int getActionCode() {
        return actionCode;
    }
    
    public void setTransactionMode(int transactionMode) {
        this.transactionMode = transactionMode;
    }
    public int getTransactionMode() {
        return transactionMode;
    }
    
    public void setTransactionSubtype(String transactionSubtype) {
        this.transactionSubtype = transactionSubtype;
    }
    public String getTransactionSubtype() {
        return transactionSubtype;
    }
    
    public void setDataEntryCode(int dataEntryCode) {
        this.dataEntryCode = dataEntryCode;
    }
    public int getDataEntryCode() {
        return dataEntryCode;
    }
    
    public void setConditionalPromoVar(int conditionalPromoVar) {
        this.conditionalPromoVar = conditionalPromoVar;
    }

    /**
     * A variable number of zero or less means there is no condition, so the result stays true.
     * Otherwise the step is valid only when DPMgr reports exactly 1 for that variable. For
     * example, a value of 0 or 2 gives false, and so does a lookup that throws, since it is
     * treated as 0.
     */
    public boolean checkConditionalPromoVar(){
        boolean validDataEntry = true;
        if(conditionalPromoVar > 0){
            long value = 0;
            try{
                value = DPMgr.getInstance().getPromoVarValue(conditionalPromoVar);
            }
            catch(Exception e){
                value = 0;
            }
            if((value == 0) || (value != 1))
                validDataEntry = false;
        }


        return validDataEntry;
    }

}
