package com.norsarel.asr.layaway.json;

import java.io.Serializable;

/**
 * Layaway type. The wire value is the constant name itself.
 */
public enum TypeEnum implements Serializable {
	PRESALE, LAYAWAY;
	public String value() {
		return name();
	}

	/**
	 * The match is exact and case-sensitive. An unknown value throws IllegalArgumentException.
	 */
	public static TypeEnum fromValue(String v) {
		return valueOf(v);
	}

	/**
	 * Converts through the constant name. Both enums must keep the same names, else fromValue
	 * throws IllegalArgumentException.
	 */
	public com.norsarel.asr.layaway.ws.TypeEnum toXML() {
		return com.norsarel.asr.layaway.ws.TypeEnum.fromValue(value());
	}
}
