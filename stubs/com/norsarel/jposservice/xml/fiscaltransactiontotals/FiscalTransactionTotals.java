// Replacement for the maker's library com.norsarel.jposservice (JavaPOS service fiscal totals XML).
package com.norsarel.jposservice.xml.fiscaltransactiontotals;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Totals of the current fiscal document as the fiscal printer service reports them (direct IO XML).
 * Detail lists the service leaves out read as empty.
 */
@XmlRootElement(name = "FiscalTransactionTotals")
@XmlAccessorType(XmlAccessType.FIELD)
public class FiscalTransactionTotals {

	private long total;
	private long vatTotal;
	private long internalTaxTotal;
	private Details totalByVatDetails = new Details();
	private Details vatDetails = new Details();
	private Details internalTaxDetail = new Details();
	private DetailsByType internalTaxDetailByType;

	public long getTotal() {
		return total;
	}

	public long getVatTotal() {
		return vatTotal;
	}

	public long getInternalTaxTotal() {
		return internalTaxTotal;
	}

	public Details getTotalByVatDetails() {
		return totalByVatDetails;
	}

	public Details getVatDetails() {
		return vatDetails;
	}

	public Details getInternalTaxDetail() {
		return internalTaxDetail;
	}

	public DetailsByType getInternalTaxDetailByType() {
		return internalTaxDetailByType;
	}
}
