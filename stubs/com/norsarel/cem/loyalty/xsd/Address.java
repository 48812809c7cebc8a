// Replacement for the maker's library com.norsarel.cem.loyalty: loyalty service address bean

package com.norsarel.cem.loyalty.xsd;

import java.io.Serializable;
import javax.xml.bind.JAXBElement;

/**
 * Holds six address parts as JAXBElement-wrapped strings, stored and returned as given, so each
 * getter gives null until set.
 */
public class Address implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected JAXBElement<String> city;
	protected JAXBElement<String> district;
	protected JAXBElement<String> estate;
	protected JAXBElement<String> streetName;
	protected JAXBElement<String> streetNumber;
	protected JAXBElement<String> zipCode;

	public JAXBElement<String> getCity()
	{
		return city;
	}

	public void setCity(JAXBElement<String> value)
	{
		this.city = value;
	}

	public JAXBElement<String> getDistrict()
	{
		return district;
	}

	public void setDistrict(JAXBElement<String> value)
	{
		this.district = value;
	}

	public JAXBElement<String> getEstate()
	{
		return estate;
	}

	public void setEstate(JAXBElement<String> value)
	{
		this.estate = value;
	}

	public JAXBElement<String> getStreetName()
	{
		return streetName;
	}

	public void setStreetName(JAXBElement<String> value)
	{
		this.streetName = value;
	}

	public JAXBElement<String> getStreetNumber()
	{
		return streetNumber;
	}

	public void setStreetNumber(JAXBElement<String> value)
	{
		this.streetNumber = value;
	}

	public JAXBElement<String> getZipCode()
	{
		return zipCode;
	}

	public void setZipCode(JAXBElement<String> value)
	{
		this.zipCode = value;
	}


}
