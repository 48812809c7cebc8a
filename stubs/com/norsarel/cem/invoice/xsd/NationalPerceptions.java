// Replacement for the maker's library com.norsarel.cem.invoice: invoice service national (VAT) perception rate bean

package com.norsarel.cem.invoice.xsd;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Pairs a primitive IVA type, zero by default, with a nullable Float rate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NationalPerceptions")
public class NationalPerceptions implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String NS = "http://xsd.invoice.cem.norsarel.com";

	protected int ivaType;
	protected Float rate;

	public int getIvaType()
	{
		return ivaType;
	}

	public void setIvaType(int value)
	{
		this.ivaType = value;
	}

	public Float getRate()
	{
		return rate;
	}

	public void setRate(Object value)
	{
		this.rate = (Float) value;
	}

}
