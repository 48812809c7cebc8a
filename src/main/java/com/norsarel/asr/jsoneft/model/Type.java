package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of payment method: credit or debit card.
 */
public enum Type {
    @SerializedName("Credit")
    CREDIT,
    @SerializedName("Debit")
    DEBIT;
}
