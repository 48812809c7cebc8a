/*
 * Serializable holder of one customer's perception settings for a single jurisdiction. The
 * constructor fixes code, rate and coefficient; the exception percentage and dates, special rate,
 * flags, accumulated amount and state category are set afterwards. CustomerCla keeps these objects
 * in its perception list through addPerception.
 */
package com.norsarel.asr;

import java.io.Serializable;
import java.util.Date;

/**
 * @category Data (datos) <p>
 * CustomerPerception define the data object which represents CustomerPerception.<br>
 * 
 * 
 */
class CustomerPerception implements Serializable {
	private int jurisdictionCode;
	private int rate;
	private int specialRate;
	private int coeficient;
	private boolean notTaxable;
	private int percentException;
	private Date dateBeginExeption;
	private Date dateEndExeption;
	private boolean multilateral;
	private int accumulatedAmount;
	/**
	 * Only a flag; this class does not rescale the rate value itself.
	 */
	private boolean fourDecimalsRate;
	private boolean implicitPerception;
	// Aplicacion impositiva por categorias segun codJurisdiccion
	private int stateCategory;
		
	/**
	 * Fields not set here keep Java defaults: zero for the numbers, null for both dates and false
	 * for implicitPerception.
	 */
	public CustomerPerception(int jurisdictionCode, int rate, int coeficient) {
	  super();
	  this.jurisdictionCode = jurisdictionCode;
	  this.rate = rate;
	  this.coeficient = coeficient;
	  this.multilateral = false;
	  this.notTaxable = false;
	  this.fourDecimalsRate = false;
	}
	
	public void setNotTaxable(boolean notTaxable) {
	  this.notTaxable = notTaxable;
	}
	
	/**
	 * Keeps the given Date objects themselves, so later changes the caller makes to them show
	 * through the getters.
	 */
	public void setException(int percentException, Date dateBeginExeption, Date dateEndExeption) {
	  this.percentException = percentException;
	  this.dateBeginExeption = dateBeginExeption;
	  this.dateEndExeption = dateEndExeption;
	}
	
	public int getJurisdictionCode() {
	  return this.jurisdictionCode;
	}
	
	public int getRate() {
	  return this.rate;
	}
	
	public int getCoeficient() {
	  return this.coeficient;
	}
	
	public int getPercentException() {
	  return this.percentException;
	}
	
	public boolean getNotTaxable() {
	  return this.notTaxable;
	}
	
	public Date getDateBeginExeption() {
	  return this.dateBeginExeption;
	}
	
	public Date getDateEndExeption() {
	  return this.dateEndExeption;
	}

	public boolean getMultilateral() {
		return multilateral;
	}

	public void setMultilateral(boolean multilateral) {
		this.multilateral = multilateral;
	}

	public int getAccumulatedAmount() {
		return this.accumulatedAmount;
	}

	public void setAccumulatedAmount(int accumulatedAmount) {
		this.accumulatedAmount = accumulatedAmount;
	}

	public void setSpecialRate(int specialRate) {
		this.specialRate = specialRate;
	}
	
	public int getSpecialRate() {
		return this.specialRate;
	}

	public void setFourDecimalsRate(boolean fourDecimalsRate) {
		this.fourDecimalsRate = fourDecimalsRate;
	}
	
	public boolean isFourDecimalsRate() {
		return this.fourDecimalsRate;
	}

	public boolean isImplicitPerception() {
		return implicitPerception;
	}

	public void setImplicitPerception(boolean implicitPerception) {
		this.implicitPerception = implicitPerception;
	} 
	
	public int getStateCategory() {
		return this.stateCategory;
	}
	
	public void setStateCategory(int stateCategory) {
		this.stateCategory = stateCategory;
	}
	
}
