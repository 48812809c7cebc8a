// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer.impl;

import com.norsarel.percalc.xml.customer.PerceptionException;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * State (gross income) perception data of the customer for one jurisdiction.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CustomerStatePerceptionImpl {

	private int jurisdictionCode;
	private String accountNumber;
	private int accumulatedAmount;
	private int coeficient;
	private boolean convenioMultilateral;
	private boolean implicitPerception;
	private int stateCategory;
	@XmlElement(type = PerceptionExceptionImpl.class)
	private PerceptionException perceptionException;
	@XmlElement(name = "PerceptionRate", type = PerceptionRateImpl.class)
	private List perceptionRate = new ArrayList();
	@XmlElement(name = "SpecialPerceptionRate", type = SpecialPerceptionRateImpl.class)
	private List specialPerceptionRate = new ArrayList();

	public int getJurisdictionCode() {
		return jurisdictionCode;
	}

	public void setJurisdictionCode(int jurisdictionCode) {
		this.jurisdictionCode = jurisdictionCode;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public int getAccumulatedAmount() {
		return accumulatedAmount;
	}

	public void setAccumulatedAmount(int accumulatedAmount) {
		this.accumulatedAmount = accumulatedAmount;
	}

	public int getCoeficient() {
		return coeficient;
	}

	public void setCoeficient(int coeficient) {
		this.coeficient = coeficient;
	}

	public boolean isConvenioMultilateral() {
		return convenioMultilateral;
	}

	public void setConvenioMultilateral(boolean convenioMultilateral) {
		this.convenioMultilateral = convenioMultilateral;
	}

	public boolean isImplicitPerception() {
		return implicitPerception;
	}

	public void setImplicitPerception(boolean implicitPerception) {
		this.implicitPerception = implicitPerception;
	}

	public int getStateCategory() {
		return stateCategory;
	}

	public void setStateCategory(int stateCategory) {
		this.stateCategory = stateCategory;
	}

	public PerceptionException getPerceptionException() {
		return perceptionException;
	}

	public void setPerceptionException(PerceptionException perceptionException) {
		this.perceptionException = perceptionException;
	}

	public List getPerceptionRate() {
		return perceptionRate;
	}

	public List getSpecialPerceptionRate() {
		return specialPerceptionRate;
	}
}
