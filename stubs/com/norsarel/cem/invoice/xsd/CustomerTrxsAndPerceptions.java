// Replacement for the maker's library com.norsarel.cem.invoice: invoice service past transaction and perception detail bean

package com.norsarel.cem.invoice.xsd;

import java.io.Serializable;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * Holds two nillable texts; each getter wraps its field in a new JAXBElement, non-null even for
 * null text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerTrxsAndPerceptions")
public class CustomerTrxsAndPerceptions implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String NS = "http://xsd.invoice.cem.norsarel.com";

	@XmlElement(nillable = true)
	protected String trxDetail;
	@XmlElement(nillable = true)
	protected String perceptionDetail;

	public JAXBElement<String> getTrxDetail()
	{
		return new JAXBElement<String>(new QName(NS, "trxDetail"), String.class, trxDetail);
	}

	public void setTrxDetail(String value)
	{
		this.trxDetail = value;
	}

	public JAXBElement<String> getPerceptionDetail()
	{
		return new JAXBElement<String>(new QName(NS, "perceptionDetail"), String.class, perceptionDetail);
	}

	public void setPerceptionDetail(String value)
	{
		this.perceptionDetail = value;
	}

}
