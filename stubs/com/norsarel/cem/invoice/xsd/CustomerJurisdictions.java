// Replacement for the maker's library com.norsarel.cem.invoice: invoice service customer jurisdiction (perception) bean

package com.norsarel.cem.invoice.xsd;

import java.io.Serializable;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

/**
 * Holds one customer's jurisdiction perception settings as plain fields that JAXB binds directly.
 * The two date getters wrap the current field in a new JAXBElement named in the service namespace
 * on every call, so they return a non-null element even when the date is null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerJurisdictions")
public class CustomerJurisdictions implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String NS = "http://xsd.invoice.cem.norsarel.com";

	protected Integer idJurisdiction;
	protected Integer jurisdictionType;
	protected Integer idIIBBCategory;
	protected Long idMunicipalityCategory;
	protected Float rate;
	protected Float specialRate;
	protected Float globalDefaultPerceptionRate;
	protected Float activityRatio;
	protected Float exemptRatio;
	@XmlElement(nillable = true)
	protected XMLGregorianCalendar beginDate;
	@XmlElement(nillable = true)
	protected XMLGregorianCalendar endDate;
	protected Boolean implicitPerception;
	protected boolean changeCoeficientWhenExpired;
	protected boolean changeToGlobalDefaultRate;

	public Integer getIdJurisdiction()
	{
		return idJurisdiction;
	}

	public void setIdJurisdiction(Integer value)
	{
		this.idJurisdiction = value;
	}

	public Integer getJurisdictionType()
	{
		return jurisdictionType;
	}

	public void setJurisdictionType(Integer value)
	{
		this.jurisdictionType = value;
	}

	public Integer getIdIIBBCategory()
	{
		return idIIBBCategory;
	}

	public void setIdIIBBCategory(Integer value)
	{
		this.idIIBBCategory = value;
	}

	public Long getIdMunicipalityCategory()
	{
		return idMunicipalityCategory;
	}

	public void setIdMunicipalityCategory(Long value)
	{
		this.idMunicipalityCategory = value;
	}

	public Float getRate()
	{
		return rate;
	}

	public void setRate(Object value)
	{
		this.rate = (Float) value;
	}

	public Float getSpecialRate()
	{
		return specialRate;
	}

	public void setSpecialRate(Float value)
	{
		this.specialRate = value;
	}

	public Float getGlobalDefaultPerceptionRate()
	{
		return globalDefaultPerceptionRate;
	}

	public void setGlobalDefaultPerceptionRate(Float value)
	{
		this.globalDefaultPerceptionRate = value;
	}

	public Float getActivityRatio()
	{
		return activityRatio;
	}

	public void setActivityRatio(float value)
	{
		this.activityRatio = value;
	}

	public Float getExemptRatio()
	{
		return exemptRatio;
	}

	public void setExemptRatio(Float value)
	{
		this.exemptRatio = value;
	}

	public JAXBElement<XMLGregorianCalendar> getBeginDate()
	{
		return new JAXBElement<XMLGregorianCalendar>(new QName(NS, "beginDate"), XMLGregorianCalendar.class, beginDate);
	}

	public void setBeginDate(XMLGregorianCalendar value)
	{
		this.beginDate = value;
	}

	public JAXBElement<XMLGregorianCalendar> getEndDate()
	{
		return new JAXBElement<XMLGregorianCalendar>(new QName(NS, "endDate"), XMLGregorianCalendar.class, endDate);
	}

	public void setEndDate(XMLGregorianCalendar value)
	{
		this.endDate = value;
	}

	public Boolean isImplicitPerception()
	{
		return implicitPerception;
	}

	public void setImplicitPerception(Boolean value)
	{
		this.implicitPerception = value;
	}

	public boolean isChangeCoeficientWhenExpired()
	{
		return changeCoeficientWhenExpired;
	}

	public void setChangeCoeficientWhenExpired(boolean value)
	{
		this.changeCoeficientWhenExpired = value;
	}

	public boolean isChangeToGlobalDefaultRate()
	{
		return changeToGlobalDefaultRate;
	}

	public void setChangeToGlobalDefaultRate(boolean value)
	{
		this.changeToGlobalDefaultRate = value;
	}

}
