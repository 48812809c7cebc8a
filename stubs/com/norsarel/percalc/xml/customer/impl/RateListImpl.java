// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer.impl;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * List of VAT perception rates (of a categorized customer or of one without VAT category). Not an
 * XML type of its own: its list is mapped in each rates type.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
abstract class RateListImpl {

	@XmlElement(name = "PerceptionRate", type = PerceptionRateImpl.class)
	private List perceptionRate = new ArrayList();

	public List getPerceptionRate() {
		return perceptionRate;
	}
}
