// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer.impl;

import com.norsarel.percalc.xml.customer.PerceptionException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Customer VAT perception exception.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class VatPerceptionExceptionImpl implements com.norsarel.percalc.xml.customer.VatPerceptionException {

	@XmlElement(type = PerceptionExceptionImpl.class)
	private PerceptionException perceptionException;

	public PerceptionException getPerceptionException() {
		return perceptionException;
	}

	public void setPerceptionException(PerceptionException perceptionException) {
		this.perceptionException = perceptionException;
	}
}
