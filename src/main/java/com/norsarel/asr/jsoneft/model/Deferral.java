/*
 * Gson-mapped deferral settings held by a Plan: whether deferral is allowed and its day range.
 * IsAllowed is a primitive boolean, so it can never be null, while MaxDays and MinDays are null
 * when absent.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Deferral implements Serializable {
    @SerializedName("IsAllowed")
    public final boolean isAllowed;

    @SerializedName("MaxDays")
    public final Float maxDays;

    @SerializedName("MinDays")
    public final Float minDays;

    public Deferral(boolean isAllowed, Float maxDays, Float minDays) {
        this.isAllowed = isAllowed;
        this.maxDays = maxDays;
        this.minDays = minDays;
    }
}
