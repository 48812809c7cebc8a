// Replacement for the maker's library com.norsarel.cem.invoice: invoice service operation result bean

package com.norsarel.cem.invoice.xsd;

import java.io.Serializable;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * Holds an error code and message; the message getter wraps the field in a new JAXBElement each
 * call.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OperationResponse")
public class OperationResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String NS = "http://xsd.invoice.cem.norsarel.com";

	protected Integer errorCode;
	@XmlElement(nillable = true)
	protected String errorMessage;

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

}
