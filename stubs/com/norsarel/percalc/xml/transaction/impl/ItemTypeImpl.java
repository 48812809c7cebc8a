// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.transaction.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * An item of the transaction (amounts in cents, base with four decimals).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ItemTypeImpl implements com.norsarel.percalc.xml.transaction.ItemType {

	private String structure;
	private int quantity;
	private int unitPrice;
	private long totalAmount;
	private int vatTotal;
	private long baseAmount4Dec;
	private int stateCode;
	private String sourceList;

	public String getStructure() {
		return structure;
	}

	public void setStructure(String structure) {
		this.structure = structure;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(int unitPrice) {
		this.unitPrice = unitPrice;
	}

	public long getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(int totalAmount) {
		this.totalAmount = totalAmount;
	}

	public int getVatTotal() {
		return vatTotal;
	}

	public void setVatTotal(int vatTotal) {
		this.vatTotal = vatTotal;
	}

	public long getBaseAmount4Dec() {
		return baseAmount4Dec;
	}

	public void setBaseAmount4Dec(long baseAmount4Dec) {
		this.baseAmount4Dec = baseAmount4Dec;
	}

	public int getStateCode() {
		return stateCode;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	public String getSourceList() {
		return sourceList;
	}

	public void setSourceList(String sourceList) {
		this.sourceList = sourceList;
	}
}
