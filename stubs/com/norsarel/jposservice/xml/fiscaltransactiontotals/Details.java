// Replacement for the maker's library com.norsarel.jposservice (JavaPOS service fiscal totals XML).
package com.norsarel.jposservice.xml.fiscaltransactiontotals;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Amounts by VAT rate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Details {

	@XmlElement(name = "Detail")
	private List<Detail> detail = new ArrayList<>();

	public List<Detail> getDetail() {
		return detail;
	}
}
