package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

/**
 * How the host resolved the transaction: online with the issuer or offline.
 */
public enum TransactionResolutionModeEnum {
    @SerializedName("Online")
    ONLINE,
    @SerializedName("Offline")
    OFFLINE;
}
