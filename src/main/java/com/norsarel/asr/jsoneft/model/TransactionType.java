package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of card operation a payment method is asked for; the JSON form is the operation's wire name.
 */
public enum TransactionType {
    @SerializedName("Buy")
    BUY,
    @SerializedName("Return")
    RETURN;
}
