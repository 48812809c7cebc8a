// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer.impl;

import com.norsarel.percalc.xml.customer.VatPerceptionExceptionType;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Customer data the perceptions are computed from.
 */
@XmlRootElement(name = "Customer")
@XmlAccessorType(XmlAccessType.FIELD)
public class CustomerImpl implements com.norsarel.percalc.xml.customer.Customer {

	private int vatCategory;
	private int stateCategory;
	private VatPerceptionRatesImpl vatPerceptionRates;
	private NotCategorizedPerceptionRatesImpl notCategorizedPerceptionRates;
	@XmlElement(type = VatPerceptionExceptionImpl.class)
	private VatPerceptionExceptionType vatPerceptionException;
	@XmlElement(name = "CustomerStatePerception", type = CustomerStatePerceptionImpl.class)
	private List customerStatePerception = new ArrayList();

	public int getVatCategory() {
		return vatCategory;
	}

	public void setVatCategory(int vatCategory) {
		this.vatCategory = vatCategory;
	}

	public int getStateCategory() {
		return stateCategory;
	}

	public void setStateCategory(int stateCategory) {
		this.stateCategory = stateCategory;
	}

	public VatPerceptionRatesImpl getVatPerceptionRates() {
		return vatPerceptionRates;
	}

	public void setVatPerceptionRates(VatPerceptionRatesImpl vatPerceptionRates) {
		this.vatPerceptionRates = vatPerceptionRates;
	}

	public NotCategorizedPerceptionRatesImpl getNotCategorizedPerceptionRates() {
		return notCategorizedPerceptionRates;
	}

	public void setNotCategorizedPerceptionRates(NotCategorizedPerceptionRatesImpl notCategorizedPerceptionRates) {
		this.notCategorizedPerceptionRates = notCategorizedPerceptionRates;
	}

	public VatPerceptionExceptionType getVatPerceptionException() {
		return vatPerceptionException;
	}

	public void setVatPerceptionException(VatPerceptionExceptionType vatPerceptionException) {
		this.vatPerceptionException = vatPerceptionException;
	}

	public List getCustomerStatePerception() {
		return customerStatePerception;
	}
}
