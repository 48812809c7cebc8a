// Replacement for the maker's library com.norsarel.jposservice (JavaPOS service fiscal totals XML).
package com.norsarel.jposservice.xml.fiscalztotalsbyvat;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Totals, VAT and internal taxes by VAT rate of one document kind.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TotalsByVat {

	private Details totalByVatDetails;
	private Details vatDetails;
	private Details internalTaxDetail;

	public Details getTotalByVatDetails() {
		return totalByVatDetails;
	}

	public Details getVatDetails() {
		return vatDetails;
	}

	public Details getInternalTaxDetail() {
		return internalTaxDetail;
	}
}
