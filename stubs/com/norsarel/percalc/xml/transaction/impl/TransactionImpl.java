// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.transaction.impl;

import com.norsarel.percalc.xml.transaction.TotalByVatDetailsType;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The transaction the perceptions are computed for.
 */
@XmlRootElement(name = "Transaction")
@XmlAccessorType(XmlAccessType.FIELD)
public class TransactionImpl implements com.norsarel.percalc.xml.transaction.Transaction {

	private Calendar date;
	private Calendar originalTransactionDate;
	private int code;
	private int subCode;
	private int mode;
	private int jurisdictionCode;
	private int jurisdictionCityCode;
	private boolean bienDeUso;
	private boolean totalRefund;
	private long total;
	private long vatTotal;
	private long internalTaxTotal;
	@XmlElement(type = TotalByVatDetailsTypeImpl.class)
	private TotalByVatDetailsType totalByVatDetails;
	private VatDetailsImpl vatDetails;
	private InternalTaxDetailsImpl internalTaxDetails;
	private InternalTaxByTypeDetailsImpl internalTaxByTypeDetails;
	@XmlElement(name = "Item", type = ItemTypeImpl.class)
	private List item = new ArrayList();

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public Calendar getOriginalTransactionDate() {
		return originalTransactionDate;
	}

	public void setOriginalTransactionDate(Calendar originalTransactionDate) {
		this.originalTransactionDate = originalTransactionDate;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getSubCode() {
		return subCode;
	}

	public void setSubCode(int subCode) {
		this.subCode = subCode;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getJurisdictionCode() {
		return jurisdictionCode;
	}

	public void setJurisdictionCode(int jurisdictionCode) {
		this.jurisdictionCode = jurisdictionCode;
	}

	public int getJurisdictionCityCode() {
		return jurisdictionCityCode;
	}

	public void setJurisdictionCityCode(int jurisdictionCityCode) {
		this.jurisdictionCityCode = jurisdictionCityCode;
	}

	public boolean isBienDeUso() {
		return bienDeUso;
	}

	public void setBienDeUso(boolean bienDeUso) {
		this.bienDeUso = bienDeUso;
	}

	public boolean isTotalRefund() {
		return totalRefund;
	}

	public void setTotalRefund(boolean totalRefund) {
		this.totalRefund = totalRefund;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getVatTotal() {
		return vatTotal;
	}

	public void setVatTotal(long vatTotal) {
		this.vatTotal = vatTotal;
	}

	public long getInternalTaxTotal() {
		return internalTaxTotal;
	}

	public void setInternalTaxTotal(long internalTaxTotal) {
		this.internalTaxTotal = internalTaxTotal;
	}

	public TotalByVatDetailsType getTotalByVatDetails() {
		return totalByVatDetails;
	}

	public void setTotalByVatDetails(TotalByVatDetailsType totalByVatDetails) {
		this.totalByVatDetails = totalByVatDetails;
	}

	public VatDetailsImpl getVatDetails() {
		return vatDetails;
	}

	public void setVatDetails(VatDetailsImpl vatDetails) {
		this.vatDetails = vatDetails;
	}

	public InternalTaxDetailsImpl getInternalTaxDetails() {
		return internalTaxDetails;
	}

	public void setInternalTaxDetails(InternalTaxDetailsImpl internalTaxDetails) {
		this.internalTaxDetails = internalTaxDetails;
	}

	public InternalTaxByTypeDetailsImpl getInternalTaxByTypeDetails() {
		return internalTaxByTypeDetails;
	}

	public void setInternalTaxByTypeDetails(InternalTaxByTypeDetailsImpl internalTaxByTypeDetails) {
		this.internalTaxByTypeDetails = internalTaxByTypeDetails;
	}

	public List getItem() {
		return item;
	}
}
