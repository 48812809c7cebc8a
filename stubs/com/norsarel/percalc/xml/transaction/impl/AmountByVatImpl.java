// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.transaction.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Amount of one VAT rate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AmountByVatImpl implements com.norsarel.percalc.xml.transaction.AmountByVat {

	private int vatRate;
	private int value;

	public int getVatRate() {
		return vatRate;
	}

	public void setVatRate(int vatRate) {
		this.vatRate = vatRate;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
