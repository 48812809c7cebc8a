// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.transaction.impl;

import com.norsarel.percalc.xml.transaction.AmountByVat;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Amounts by VAT rate (totals, VAT or internal taxes). Not an XML type of its own: its list is
 * mapped in each details type.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
abstract class AmountByVatListImpl {

	@XmlElement(name = "AmountByVat", type = AmountByVatImpl.class)
	private List<AmountByVat> amountByVat = new ArrayList<>();

	public List<AmountByVat> getAmountByVat() {
		return amountByVat;
	}
}
