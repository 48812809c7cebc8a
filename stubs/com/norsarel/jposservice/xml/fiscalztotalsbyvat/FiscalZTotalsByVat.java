// Replacement for the maker's library com.norsarel.jposservice (JavaPOS service fiscal totals XML).
package com.norsarel.jposservice.xml.fiscalztotalsbyvat;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Z report totals by VAT rate as the fiscal printer service reports them (direct IO XML).
 */
@XmlRootElement(name = "FiscalZTotalsByVat")
@XmlAccessorType(XmlAccessType.FIELD)
public class FiscalZTotalsByVat {

	private TotalsByVat salesTotals;
	private TotalsByVat creditNoteTotals;

	public TotalsByVat getSalesTotals() {
		return salesTotals;
	}

	public TotalsByVat getCreditNoteTotals() {
		return creditNoteTotals;
	}
}
