// Replacement for the maker's library com.norsarel.jposservice (JavaPOS service fiscal totals XML).
package com.norsarel.jposservice.xml.fiscalztotals;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Z report totals as the fiscal printer service reports them (direct IO XML).
 */
@XmlRootElement(name = "FiscalZTotals")
@XmlAccessorType(XmlAccessType.FIELD)
public class FiscalZTotals {

	private int closeNumber;
	private int fiscalDocumentCount;
	private int nonFiscalDocumentCount;
	private DocumentTotals saleTotals;
	private DocumentTotals creditNoteTotals;

	public int getCloseNumber() {
		return closeNumber;
	}

	public int getFiscalDocumentCount() {
		return fiscalDocumentCount;
	}

	public int getNonFiscalDocumentCount() {
		return nonFiscalDocumentCount;
	}

	public DocumentTotals getSaleTotals() {
		return saleTotals;
	}

	public DocumentTotals getCreditNoteTotals() {
		return creditNoteTotals;
	}
}
