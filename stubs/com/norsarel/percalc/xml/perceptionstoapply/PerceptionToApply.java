// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.perceptionstoapply;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A perception to charge: amount in cents over a base, at a percent (as the rate value).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PerceptionToApply {

	private int id;
	private String name;
	private int percent;
	private long base;
	private int amount;
	private int exceptionPercent;
	@XmlElement(name = "OffsetSREG")
	private int offsetSREG;
	private int vatPerceptionPercent;
	@XmlElement(name = "PerceptionDetail")
	private List<PerceptionDetailType> perceptionDetail = new ArrayList<>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public long getBase() {
		return base;
	}

	public void setBase(long base) {
		this.base = base;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getExceptionPercent() {
		return exceptionPercent;
	}

	public void setExceptionPercent(int exceptionPercent) {
		this.exceptionPercent = exceptionPercent;
	}

	public int getOffsetSREG() {
		return offsetSREG;
	}

	public void setOffsetSREG(int offsetSREG) {
		this.offsetSREG = offsetSREG;
	}

	public int getVatPerceptionPercent() {
		return vatPerceptionPercent;
	}

	public void setVatPerceptionPercent(int vatPerceptionPercent) {
		this.vatPerceptionPercent = vatPerceptionPercent;
	}

	public List<PerceptionDetailType> getPerceptionDetail() {
		return perceptionDetail;
	}
}
