// Replacement for the maker's library com.norsarel.jposservice (JavaPOS service fiscal totals XML).
package com.norsarel.jposservice.xml.fiscaltransactiontotals;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Amount of one VAT rate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Detail {

	private int vatRate;
	private int value;

	public int getVatRate() {
		return vatRate;
	}

	public int getValue() {
		return value;
	}
}
