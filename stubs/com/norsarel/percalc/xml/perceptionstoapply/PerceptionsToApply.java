// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.perceptionstoapply;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The perceptions to charge in a transaction (root of the calculator answer).
 */
@XmlRootElement(name = "PerceptionsToApply")
@XmlAccessorType(XmlAccessType.FIELD)
public class PerceptionsToApply {

	@XmlElement(name = "PerceptionToApply")
	private List<PerceptionToApply> perceptionToApply = new ArrayList<>();

	public List<PerceptionToApply> getPerceptionToApply() {
		return perceptionToApply;
	}
}
