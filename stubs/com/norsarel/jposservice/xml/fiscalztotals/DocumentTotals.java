// Replacement for the maker's library com.norsarel.jposservice (JavaPOS service fiscal totals XML).
package com.norsarel.jposservice.xml.fiscalztotals;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Totals of one document kind (sales or credit notes) in a Z report.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DocumentTotals {

	private long lastDocumentANumberIssued;
	private long lastDocumentBCNumberIssued;
	private long total;
	private long vatTotal;
	private long internalTaxTotal;
	private long perceptionTotal;

	public long getLastDocumentANumberIssued() {
		return lastDocumentANumberIssued;
	}

	public long getLastDocumentBCNumberIssued() {
		return lastDocumentBCNumberIssued;
	}

	public long getTotal() {
		return total;
	}

	public long getVatTotal() {
		return vatTotal;
	}

	public long getInternalTaxTotal() {
		return internalTaxTotal;
	}

	public long getPerceptionTotal() {
		return perceptionTotal;
	}
}
