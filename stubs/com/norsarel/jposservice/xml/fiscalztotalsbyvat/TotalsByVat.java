// Replacement for the maker's library com.norsarel.jposservice (JavaPOS service fiscal totals XML).
package com.norsarel.jposservice.xml.fiscalztotalsbyvat;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Totals, VAT and internal taxes by VAT rate of one document kind.
 * Detail lists the service leaves out read as empty.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TotalsByVat {

	private Details totalByVatDetails = new Details();
	private Details vatDetails = new Details();
	private Details internalTaxDetail = new Details();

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
