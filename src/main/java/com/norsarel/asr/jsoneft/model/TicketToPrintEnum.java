/*
 * Names the two ticket copies, merchant and customer, which Gson reads and writes by their
 * annotated strings; toString returns that same string.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

public enum TicketToPrintEnum {
    @SerializedName("Merchant")
    MERCHANT("Merchant"),
    @SerializedName("Customer")
    CUSTOMER("Customer");

    public String value;

    TicketToPrintEnum(final String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
