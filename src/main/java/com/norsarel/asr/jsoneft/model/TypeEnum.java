package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of value a required-information input takes.
 */
public enum TypeEnum {
    @SerializedName("Numeric")
    NUMERIC,
    @SerializedName("Alphanumeric")
    ALPHANUMERIC,
    @SerializedName("Date")
    DATE;
}
