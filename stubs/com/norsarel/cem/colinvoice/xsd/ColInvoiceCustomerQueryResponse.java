// Replacement for the maker's library com.norsarel.cem.colinvoice: invoice customer query result bean (Colombia)

package com.norsarel.cem.colinvoice.xsd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ColInvoiceCustomerQueryResponse")
public class ColInvoiceCustomerQueryResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String NS = "http://xsd.colinvoice.cem.norsarel.com";

	protected Integer errorCode;
	@XmlElement(nillable = true)
	protected String errorMessage;
	@XmlElement(nillable = true)
	protected String id;
	@XmlElement(nillable = true)
	protected String name;
	@XmlElement(nillable = true)
	protected String customerType;
	@XmlElement(nillable = true)
	protected String withholdingICATax;
	protected List<String> municipality;

	public Integer getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(Integer value)
	{
		this.errorCode = value;
	}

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

	public JAXBElement<String> getName()
	{
		return new JAXBElement<String>(new QName(NS, "name"), String.class, name);
	}

	public void setName(String value)
	{
		this.name = value;
	}

	public JAXBElement<String> getCustomerType()
	{
		return new JAXBElement<String>(new QName(NS, "customerType"), String.class, customerType);
	}

	public void setCustomerType(String value)
	{
		this.customerType = value;
	}

	public JAXBElement<String> getWithholdingICATax()
	{
		return new JAXBElement<String>(new QName(NS, "withholdingICATax"), String.class, withholdingICATax);
	}

	public void setWithholdingICATax(String value)
	{
		this.withholdingICATax = value;
	}

	public List<String> getMunicipality()
	{
		if (municipality == null)
			municipality = new ArrayList<String>();
		return municipality;
	}

}
