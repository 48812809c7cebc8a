// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer.impl;

import java.util.Calendar;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Exemption from a perception: not taxable or a percent exempted, between two dates (unset dates leave that side open).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PerceptionExceptionImpl implements com.norsarel.percalc.xml.customer.PerceptionException {

	private boolean notTaxable;
	private int percentException;
	private Calendar dateBeginException;
	private Calendar dateFinishException;

	public boolean isNotTaxable() {
		return notTaxable;
	}

	public void setNotTaxable(boolean notTaxable) {
		this.notTaxable = notTaxable;
	}

	public int getPercentException() {
		return percentException;
	}

	public void setPercentException(int percentException) {
		this.percentException = percentException;
	}

	public Calendar getDateBeginException() {
		return dateBeginException;
	}

	public void setDateBeginException(Calendar dateBeginException) {
		this.dateBeginException = dateBeginException;
	}

	public Calendar getDateFinishException() {
		return dateFinishException;
	}

	public void setDateFinishException(Calendar dateFinishException) {
		this.dateFinishException = dateFinishException;
	}
}
