// Replacement for the maker's library com.norsarel.cem.loyalty: loyalty service loyalty customer bean

package com.norsarel.cem.loyalty.xsd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.JAXBElement;

/**
 * Holds a loyalty customer's query result: error code, identity, contact, address, point balance,
 * level, promotion variables and a list of promotion strings, mostly as JAXBElement-wrapped
 * strings returned as stored, so unset ones read null. Only the promotions list is created empty
 * on first read and handed back as the same list, so callers add to it in place.
 */
public class LoyaltyQueryResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected Integer errorCode;
	protected JAXBElement<String> errorMessage;
	protected JAXBElement<String> id;
	protected JAXBElement<String> dbIdType;
	protected JAXBElement<String> dbIdNumber;
	protected JAXBElement<String> dbCardNumber;
	protected JAXBElement<String> name;
	protected JAXBElement<String> surname;
	protected JAXBElement<String> thirdname;
	protected JAXBElement<String> birthdate;
	protected JAXBElement<String> gender;
	protected JAXBElement<String> email;
	protected JAXBElement<String> phone;
	protected JAXBElement<String> mobile;
	protected JAXBElement<String> streetName;
	protected JAXBElement<String> streetNumber;
	protected JAXBElement<String> apartmentNumber;
	protected JAXBElement<String> city;
	protected JAXBElement<String> district;
	protected JAXBElement<String> state;
	protected JAXBElement<String> zipCode;
	protected JAXBElement<String> pointsBalanceDate;
	protected JAXBElement<String> expirationDate;
	protected JAXBElement<String> reservedField1;
	protected JAXBElement<String> reservedField2;
	protected JAXBElement<String> reservedField3;
	protected JAXBElement<String> reservedField4;
	protected JAXBElement<String> reservedField5;
	protected JAXBElement<String> reservedField6;
	protected JAXBElement<String> reservedField7;
	protected JAXBElement<String> reservedField8;
	protected JAXBElement<String> reservedField9;
	protected JAXBElement<String> reservedField10;
	protected Integer points;
	protected Long pointsToExpire;
	protected Integer level;
	protected JAXBElement<PromoVarsData> promoVarsData;
	protected List<String> customerPromotions;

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
		return errorMessage;
	}

	public void setErrorMessage(JAXBElement<String> value)
	{
		this.errorMessage = value;
	}

	public JAXBElement<String> getId()
	{
		return id;
	}

	public void setId(JAXBElement<String> value)
	{
		this.id = value;
	}

	public JAXBElement<String> getDbIdType()
	{
		return dbIdType;
	}

	public void setDbIdType(JAXBElement<String> value)
	{
		this.dbIdType = value;
	}

	public JAXBElement<String> getDbIdNumber()
	{
		return dbIdNumber;
	}

	public void setDbIdNumber(JAXBElement<String> value)
	{
		this.dbIdNumber = value;
	}

	public JAXBElement<String> getDbCardNumber()
	{
		return dbCardNumber;
	}

	public void setDbCardNumber(JAXBElement<String> value)
	{
		this.dbCardNumber = value;
	}

	public JAXBElement<String> getName()
	{
		return name;
	}

	public void setName(JAXBElement<String> value)
	{
		this.name = value;
	}

	public JAXBElement<String> getSurname()
	{
		return surname;
	}

	public void setSurname(JAXBElement<String> value)
	{
		this.surname = value;
	}

	public JAXBElement<String> getThirdname()
	{
		return thirdname;
	}

	public void setThirdname(JAXBElement<String> value)
	{
		this.thirdname = value;
	}

	public JAXBElement<String> getBirthdate()
	{
		return birthdate;
	}

	public void setBirthdate(JAXBElement<String> value)
	{
		this.birthdate = value;
	}

	public JAXBElement<String> getGender()
	{
		return gender;
	}

	public void setGender(JAXBElement<String> value)
	{
		this.gender = value;
	}

	public JAXBElement<String> getEmail()
	{
		return email;
	}

	public void setEmail(JAXBElement<String> value)
	{
		this.email = value;
	}

	public JAXBElement<String> getPhone()
	{
		return phone;
	}

	public void setPhone(JAXBElement<String> value)
	{
		this.phone = value;
	}

	public JAXBElement<String> getMobile()
	{
		return mobile;
	}

	public void setMobile(JAXBElement<String> value)
	{
		this.mobile = value;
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

	public JAXBElement<String> getApartmentNumber()
	{
		return apartmentNumber;
	}

	public void setApartmentNumber(JAXBElement<String> value)
	{
		this.apartmentNumber = value;
	}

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

	public JAXBElement<String> getState()
	{
		return state;
	}

	public void setState(JAXBElement<String> value)
	{
		this.state = value;
	}

	public JAXBElement<String> getZipCode()
	{
		return zipCode;
	}

	public void setZipCode(JAXBElement<String> value)
	{
		this.zipCode = value;
	}

	public JAXBElement<String> getPointsBalanceDate()
	{
		return pointsBalanceDate;
	}

	public void setPointsBalanceDate(JAXBElement<String> value)
	{
		this.pointsBalanceDate = value;
	}

	public JAXBElement<String> getExpirationDate()
	{
		return expirationDate;
	}

	public void setExpirationDate(JAXBElement<String> value)
	{
		this.expirationDate = value;
	}

	public JAXBElement<String> getReservedField1()
	{
		return reservedField1;
	}

	public void setReservedField1(JAXBElement<String> value)
	{
		this.reservedField1 = value;
	}

	public JAXBElement<String> getReservedField2()
	{
		return reservedField2;
	}

	public void setReservedField2(JAXBElement<String> value)
	{
		this.reservedField2 = value;
	}

	public JAXBElement<String> getReservedField3()
	{
		return reservedField3;
	}

	public void setReservedField3(JAXBElement<String> value)
	{
		this.reservedField3 = value;
	}

	public JAXBElement<String> getReservedField4()
	{
		return reservedField4;
	}

	public void setReservedField4(JAXBElement<String> value)
	{
		this.reservedField4 = value;
	}

	public JAXBElement<String> getReservedField5()
	{
		return reservedField5;
	}

	public void setReservedField5(JAXBElement<String> value)
	{
		this.reservedField5 = value;
	}

	public JAXBElement<String> getReservedField6()
	{
		return reservedField6;
	}

	public void setReservedField6(JAXBElement<String> value)
	{
		this.reservedField6 = value;
	}

	public JAXBElement<String> getReservedField7()
	{
		return reservedField7;
	}

	public void setReservedField7(JAXBElement<String> value)
	{
		this.reservedField7 = value;
	}

	public JAXBElement<String> getReservedField8()
	{
		return reservedField8;
	}

	public void setReservedField8(JAXBElement<String> value)
	{
		this.reservedField8 = value;
	}

	public JAXBElement<String> getReservedField9()
	{
		return reservedField9;
	}

	public void setReservedField9(JAXBElement<String> value)
	{
		this.reservedField9 = value;
	}

	public JAXBElement<String> getReservedField10()
	{
		return reservedField10;
	}

	public void setReservedField10(JAXBElement<String> value)
	{
		this.reservedField10 = value;
	}

	public Integer getPoints()
	{
		return points;
	}

	public void setPoints(Integer value)
	{
		this.points = value;
	}

	public Long getPointsToExpire()
	{
		return pointsToExpire;
	}

	public void setPointsToExpire(Long value)
	{
		this.pointsToExpire = value;
	}

	public Integer getLevel()
	{
		return level;
	}

	public void setLevel(Integer value)
	{
		this.level = value;
	}

	public JAXBElement<PromoVarsData> getPromoVarsData()
	{
		return promoVarsData;
	}

	public void setPromoVarsData(JAXBElement<PromoVarsData> value)
	{
		this.promoVarsData = value;
	}

	public List<String> getCustomerPromotions()
	{
		if (customerPromotions == null)
			customerPromotions = new ArrayList<String>();
		return customerPromotions;
	}


}
