// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Fields of a perception rate (normal or special): ID, value in hundredths of percent
 * (ten-thousandths with four decimals). Not an XML type of its own: its fields are mapped
 * in each rate type.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
abstract class RateImpl {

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
