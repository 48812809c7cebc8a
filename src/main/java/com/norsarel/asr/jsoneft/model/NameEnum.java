package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

/**
 * The extra data a host may require for an operation.
 */
public enum NameEnum {
    @SerializedName("SecurityCode")
    SECURITY_CODE,
    @SerializedName("CardExp")
    CARD_EXP,
    @SerializedName("CardLastFourDigits")
    CARD_LAST_FOUR_DIGITS,
    @SerializedName("CustomerIdentification")
    CUSTOMER_IDENTIFICATION,
    @SerializedName("CustomerPhone")
    CUSTOMER_PHONE;
}
