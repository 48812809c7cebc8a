/*
 * Limits for cashback: whether it is allowed, absolute minimum and maximum amounts and percentage
 * minimum and maximum, all boxed so any can be null.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Cashback implements Serializable {
    @SerializedName("IsAllowed")
    public final Boolean isAllowed;

    @SerializedName("MinAmount")
    public final Float minAmount;

    @SerializedName("MaxAmount")
    public final Float maxAmount;

    @SerializedName("MinPercAmount")
    public final Float minPercAmount;

    @SerializedName("MaxPercAmount")
    public final Float maxPercAmount;

    /**
     * Assignments run in a different order than the parameters, but each still lands in its
     * same-named field.
     */
    public Cashback(Boolean isAllowed, Float minAmount, Float maxAmount, Float minPercAmount, Float maxPercAmount) {
        this.isAllowed = isAllowed;
        this.minAmount = minAmount;
        this.minPercAmount = minPercAmount;
        this.maxPercAmount = maxPercAmount;
        this.maxAmount = maxAmount;
    }
}
