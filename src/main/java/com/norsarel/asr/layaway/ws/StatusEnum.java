/*
 * Lists the layaway states as an XML enumeration whose values are the constant names. fromValue
 * throws IllegalArgumentException for any other string.
 */
package com.norsarel.asr.layaway.ws;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "statusEnum")
@XmlEnum
public enum StatusEnum {

    ACTIVE,
    PAID,
    CANCELED,
    INVOICED,
    DELIVERED,
    UNDIFINED;

    public String value() {
        return name();
    }

    public static StatusEnum fromValue(String v) {
        return valueOf(v);
    }
}
