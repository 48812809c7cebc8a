// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer.impl;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * VAT perception rates of a customer without VAT category.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class NotCategorizedPerceptionRatesImpl implements com.norsarel.percalc.xml.customer.NotCategorizedPerceptionRates {

	@XmlElement(name = "PerceptionRate", type = PerceptionRateImpl.class)
	private List perceptionRate = new ArrayList();

	public List getPerceptionRate() {
		return perceptionRate;
	}
}
