// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A perception rate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PerceptionRateImpl implements com.norsarel.percalc.xml.customer.PerceptionRate {

	@XmlElement(name = "ID")
	private int id;
	private int value;
	private boolean fourDecimals;

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public boolean isFourDecimals() {
		return fourDecimals;
	}

	public void setFourDecimals(boolean fourDecimals) {
		this.fourDecimals = fourDecimals;
	}
}
