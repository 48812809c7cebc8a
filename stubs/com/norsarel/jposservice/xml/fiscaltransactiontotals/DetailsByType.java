// Replacement for the maker's library com.norsarel.jposservice (JavaPOS service fiscal totals XML).
package com.norsarel.jposservice.xml.fiscaltransactiontotals;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Amounts by internal tax type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DetailsByType {

	@XmlElement(name = "DetailByType")
	private List<DetailByType> detailByType = new ArrayList<>();

	public List<DetailByType> getDetailByType() {
		return detailByType;
	}
}
