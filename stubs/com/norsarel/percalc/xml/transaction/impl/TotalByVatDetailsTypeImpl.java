// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.transaction.impl;

import com.norsarel.percalc.xml.transaction.AmountByVat;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Totals by VAT rate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TotalByVatDetailsTypeImpl implements com.norsarel.percalc.xml.transaction.TotalByVatDetailsType {

	@XmlElement(name = "AmountByVat", type = AmountByVatImpl.class)
	private List<AmountByVat> amountByVat = new ArrayList<>();

	public List<AmountByVat> getAmountByVat() {
		return amountByVat;
	}
}
