/*
 * Holds a group number and a data-entry code, plus an optional data-entry ID; assignPrice reports
 * whether that ID is set to a non-empty value.
 */
package com.norsarel.asr;

class DataEntryByGroup {
    private int groupNumber;
    private int dataEntryCode;

    public int getGroupNumber() {
        return groupNumber;
    }

    public int getDataEntryCode() {
        return dataEntryCode;
    }

    private String idDataEntryPrice = null;
    public DataEntryByGroup(int groupNumber, int dataEntryCode) {
        super();
        this.groupNumber = groupNumber;
        this.dataEntryCode = dataEntryCode;
    }

    /**
     * False for both null and "", so setting an empty ID turns price assignment off.
     */
    public boolean assignPrice() {
        return idDataEntryPrice != null && idDataEntryPrice.length() > 0;
    }

    public void setIdDataEntryPrice(String idDataEntryPrice) {
        this.idDataEntryPrice = idDataEntryPrice;
    }

    public String getIdDataEntryPrice() {
        return idDataEntryPrice;
    }

}
