// Replacement for the maker's library com.norsarel.jposservice (JavaPOS service fiscal totals XML).
package com.norsarel.jposservice.xml.fiscaltransactiontotals;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Amount of one fixed amount internal tax type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DetailByType {

	private int type;
	private int value;

	public int getType() {
		return type;
	}

	public int getValue() {
		return value;
	}
}
