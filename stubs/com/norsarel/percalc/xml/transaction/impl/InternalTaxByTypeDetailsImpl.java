// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.transaction.impl;

import com.norsarel.percalc.xml.transaction.AmountByType;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Internal taxes by fixed amount type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class InternalTaxByTypeDetailsImpl {

	@XmlElement(name = "AmountByType", type = AmountByTypeImpl.class)
	private List<AmountByType> amountByType = new ArrayList<>();

	public List<AmountByType> getAmountByType() {
		return amountByType;
	}
}
