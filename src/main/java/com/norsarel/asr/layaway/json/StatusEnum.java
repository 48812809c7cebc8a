/*
 * Seven statuses whose text is the constant name; fromValue throws IllegalArgumentException on
 * unknown text.
 */
package com.norsarel.asr.layaway.json;

import java.io.Serializable;

public enum StatusEnum implements Serializable {
	ACTIVE, PAID, CANCELED, INVOICED, DELIVERED, EXPIRED, UNDEFINED;
	public String value() {
		return name();
	}

	public static StatusEnum fromValue(String v) {
		return valueOf(v);
	}
}
