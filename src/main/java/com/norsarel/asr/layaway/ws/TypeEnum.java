/*
 * JAXB layawayTypeEnum whose XML values are the constant names. fromValue rejects any other text,
 * including a different case.
 */
package com.norsarel.asr.layaway.ws;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "layawayTypeEnum")
@XmlEnum
public enum TypeEnum {

    PRESALE,
    LAYAWAY;

    public String value() {
        return name();
    }

    public static TypeEnum fromValue(String v) {
        return valueOf(v);
    }
}
