// Replacement for the maker's library com.norsarel.cem.invoice: invoice service customer query result bean (with tax and perception data)

package com.norsarel.cem.invoice.xsd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArgInvoiceCustomerQueryResponse")
public class ArgInvoiceCustomerQueryResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String NS = "http://xsd.invoice.cem.norsarel.com";

	protected Integer errorCode;
	@XmlElement(nillable = true)
	protected String errorMessage;
	@XmlElement(nillable = true)
	protected String id;
	@XmlElement(nillable = true)
	protected String idInvoiceCustomer;
	@XmlElement(nillable = true)
	protected String name;
	@XmlElement(nillable = true)
	protected String phone;
	@XmlElement(nillable = true)
	protected String streetName;
	@XmlElement(nillable = true)
	protected String streetNumber;
	@XmlElement(nillable = true)
	protected String departmentNumber;
	@XmlElement(nillable = true)
	protected String district;
	@XmlElement(nillable = true)
	protected String city;
	@XmlElement(nillable = true)
	protected String state;
	@XmlElement(nillable = true)
	protected String ivaId;
	@XmlElement(nillable = true)
	protected XMLGregorianCalendar inscriptionExpirationDate;
	@XmlElement(nillable = true)
	protected String munTaxNumber;
	@XmlElement(nillable = true)
	protected XMLGregorianCalendar munTaxBeginDate;
	@XmlElement(nillable = true)
	protected XMLGregorianCalendar munTaxEndDate;
	@XmlElement(nillable = true)
	protected String nationalExemptionRatio;
	@XmlElement(nillable = true)
	protected XMLGregorianCalendar nationalExemptionBegin;
	@XmlElement(nillable = true)
	protected XMLGregorianCalendar nationalExemptionEnd;
	@XmlElement(nillable = true)
	protected String idIIBBCategory;
	@XmlElement(nillable = true)
	protected String iibbCategoryDescription;
	@XmlElement(nillable = true)
	protected String iibbNumber;
	@XmlElement(nillable = true)
	protected XMLGregorianCalendar iibbBeginDate;
	@XmlElement(nillable = true)
	protected XMLGregorianCalendar iibbEndDate;
	protected List<NationalPerceptions> nationalPerceptions;
	protected List<CustomerJurisdictions> jurisdictions;
	protected List<CustomerTrxsAndPerceptions> trxPerceptions;

	public Integer getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(Integer value)
	{
		this.errorCode = value;
	}

	/**
	 * Each call wraps the field in a new JAXBElement, so calling setValue on the result leaves
	 * this bean unchanged. A generated class returns the element it holds instead. When the field
	 * is null, the element's isNil() is true. The other JAXBElement getters here work the same
	 * way.
	 */
	public JAXBElement<String> getErrorMessage()
	{
		return new JAXBElement<String>(new QName(NS, "errorMessage"), String.class, errorMessage);
	}

	public void setErrorMessage(String value)
	{
		this.errorMessage = value;
	}

	public JAXBElement<String> getId()
	{
		return new JAXBElement<String>(new QName(NS, "id"), String.class, id);
	}

	public void setId(String value)
	{
		this.id = value;
	}

	public JAXBElement<String> getIdInvoiceCustomer()
	{
		return new JAXBElement<String>(new QName(NS, "idInvoiceCustomer"), String.class, idInvoiceCustomer);
	}

	public void setIdInvoiceCustomer(String value)
	{
		this.idInvoiceCustomer = value;
	}

	public JAXBElement<String> getName()
	{
		return new JAXBElement<String>(new QName(NS, "name"), String.class, name);
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public JAXBElement<String> getPhone()
	{
		return new JAXBElement<String>(new QName(NS, "phone"), String.class, phone);
	}

	public void setPhone(String value)
	{
		this.phone = value;
	}

	public JAXBElement<String> getStreetName()
	{
		return new JAXBElement<String>(new QName(NS, "streetName"), String.class, streetName);
	}

	public void setStreetName(String value)
	{
		this.streetName = value;
	}

	public JAXBElement<String> getStreetNumber()
	{
		return new JAXBElement<String>(new QName(NS, "streetNumber"), String.class, streetNumber);
	}

	public void setStreetNumber(String value)
	{
		this.streetNumber = value;
	}

	public JAXBElement<String> getDepartmentNumber()
	{
		return new JAXBElement<String>(new QName(NS, "departmentNumber"), String.class, departmentNumber);
	}

	public void setDepartmentNumber(String value)
	{
		this.departmentNumber = value;
	}

	public JAXBElement<String> getDistrict()
	{
		return new JAXBElement<String>(new QName(NS, "district"), String.class, district);
	}

	public void setDistrict(String value)
	{
		this.district = value;
	}

	public JAXBElement<String> getCity()
	{
		return new JAXBElement<String>(new QName(NS, "city"), String.class, city);
	}

	public void setCity(String value)
	{
		this.city = value;
	}

	public JAXBElement<String> getState()
	{
		return new JAXBElement<String>(new QName(NS, "state"), String.class, state);
	}

	public void setState(String value)
	{
		this.state = value;
	}

	public JAXBElement<String> getIvaId()
	{
		return new JAXBElement<String>(new QName(NS, "ivaId"), String.class, ivaId);
	}

	public void setIvaId(String value)
	{
		this.ivaId = value;
	}

	public JAXBElement<XMLGregorianCalendar> getInscriptionExpirationDate()
	{
		return new JAXBElement<XMLGregorianCalendar>(new QName(NS, "inscriptionExpirationDate"), XMLGregorianCalendar.class, inscriptionExpirationDate);
	}

	public void setInscriptionExpirationDate(XMLGregorianCalendar value)
	{
		this.inscriptionExpirationDate = value;
	}

	public JAXBElement<String> getMunTaxNumber()
	{
		return new JAXBElement<String>(new QName(NS, "munTaxNumber"), String.class, munTaxNumber);
	}

	public void setMunTaxNumber(String value)
	{
		this.munTaxNumber = value;
	}

	public JAXBElement<XMLGregorianCalendar> getMunTaxBeginDate()
	{
		return new JAXBElement<XMLGregorianCalendar>(new QName(NS, "munTaxBeginDate"), XMLGregorianCalendar.class, munTaxBeginDate);
	}

	public void setMunTaxBeginDate(XMLGregorianCalendar value)
	{
		this.munTaxBeginDate = value;
	}

	public JAXBElement<XMLGregorianCalendar> getMunTaxEndDate()
	{
		return new JAXBElement<XMLGregorianCalendar>(new QName(NS, "munTaxEndDate"), XMLGregorianCalendar.class, munTaxEndDate);
	}

	public void setMunTaxEndDate(XMLGregorianCalendar value)
	{
		this.munTaxEndDate = value;
	}

	public JAXBElement<String> getNationalExemptionRatio()
	{
		return new JAXBElement<String>(new QName(NS, "nationalExemptionRatio"), String.class, nationalExemptionRatio);
	}

	public void setNationalExemptionRatio(String value)
	{
		this.nationalExemptionRatio = value;
	}

	public JAXBElement<XMLGregorianCalendar> getNationalExemptionBegin()
	{
		return new JAXBElement<XMLGregorianCalendar>(new QName(NS, "nationalExemptionBegin"), XMLGregorianCalendar.class, nationalExemptionBegin);
	}

	public void setNationalExemptionBegin(XMLGregorianCalendar value)
	{
		this.nationalExemptionBegin = value;
	}

	public JAXBElement<XMLGregorianCalendar> getNationalExemptionEnd()
	{
		return new JAXBElement<XMLGregorianCalendar>(new QName(NS, "nationalExemptionEnd"), XMLGregorianCalendar.class, nationalExemptionEnd);
	}

	public void setNationalExemptionEnd(XMLGregorianCalendar value)
	{
		this.nationalExemptionEnd = value;
	}

	public JAXBElement<String> getIdIIBBCategory()
	{
		return new JAXBElement<String>(new QName(NS, "idIIBBCategory"), String.class, idIIBBCategory);
	}

	public void setIdIIBBCategory(String value)
	{
		this.idIIBBCategory = value;
	}

	public JAXBElement<String> getIIBBCategoryDescription()
	{
		return new JAXBElement<String>(new QName(NS, "iibbCategoryDescription"), String.class, iibbCategoryDescription);
	}

	public void setIibbCategoryDescription(String value)
	{
		this.iibbCategoryDescription = value;
	}

	public JAXBElement<String> getIIBBNumber()
	{
		return new JAXBElement<String>(new QName(NS, "iibbNumber"), String.class, iibbNumber);
	}

	public void setIibbNumber(String value)
	{
		this.iibbNumber = value;
	}

	public JAXBElement<XMLGregorianCalendar> getIIBBBeginDate()
	{
		return new JAXBElement<XMLGregorianCalendar>(new QName(NS, "iibbBeginDate"), XMLGregorianCalendar.class, iibbBeginDate);
	}

	public void setIibbBeginDate(XMLGregorianCalendar value)
	{
		this.iibbBeginDate = value;
	}

	public JAXBElement<XMLGregorianCalendar> getIIBBEndDate()
	{
		return new JAXBElement<XMLGregorianCalendar>(new QName(NS, "iibbEndDate"), XMLGregorianCalendar.class, iibbEndDate);
	}

	public void setIibbEndDate(XMLGregorianCalendar value)
	{
		this.iibbEndDate = value;
	}

	public List<NationalPerceptions> getNationalPerceptions()
	{
		if (nationalPerceptions == null)
			nationalPerceptions = new ArrayList<NationalPerceptions>();
		return nationalPerceptions;
	}

	public List<CustomerJurisdictions> getJurisdictions()
	{
		if (jurisdictions == null)
			jurisdictions = new ArrayList<CustomerJurisdictions>();
		return jurisdictions;
	}

	public List<CustomerTrxsAndPerceptions> getTrxPerceptions()
	{
		if (trxPerceptions == null)
			trxPerceptions = new ArrayList<CustomerTrxsAndPerceptions>();
		return trxPerceptions;
	}

}
