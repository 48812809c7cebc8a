/*
 * Two result codes whose value is the constant name; fromValue rejects unknown text.
 */
package com.norsarel.asr.layaway.json;

import java.io.Serializable;

public enum ErrorCode implements Serializable {

    OK,
    GENERAL_ERROR;

    public String value() {
        return name();
    }

    public static ErrorCode fromValue(String v) {
        return valueOf(v);
    }

}
