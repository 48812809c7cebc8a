/*
 * Lists card entry modes; Gson writes and reads each constant as its one-letter code, and toString
 * returns that same letter, so MANUAL prints as M.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

public enum CardReadModeEnum {
    @SerializedName(value = "B")
    MAGNETIC_STRIP("B"),
    @SerializedName(value = "M")
    MANUAL("M"),
    @SerializedName(value = "C")
    EMV_CHIP("C"),
    @SerializedName(value = "L")
    CONTACTLESS("L");

    private String value;

    CardReadModeEnum(String cardEntry) {
        this.value = cardEntry;
    }
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
