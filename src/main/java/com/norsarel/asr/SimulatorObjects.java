/*
 * Holds loyalty data as plain in-memory objects, each nested class implementing one
 * ILoyaltyConnection interface with ordinary fields and no outside calls. Text properties are
 * stored as plain Strings and wrapped on every read into a fresh JAXBElement whose QName has the
 * local part "simulator". The JAXBElement setters keep only the element's value and drop its name.
 * Container classes (PromoVarsData, Addresses, CustomerPromotions) gather item objects that are
 * then handed to the response constructors by reference. The main method builds one of each
 * response from empty strings and zeros and prints what SimulatorCem.create().toJson returns for
 * it.
 */
package com.norsarel.asr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * Simulator objects
 */
public class SimulatorObjects {

    /**
     * One promo variable entry made of three nullable Integers. It can be built empty and filled
     * through the setters, or built whole through the three-argument constructor.
     */
    public static class PromoVarData implements Serializable, ILoyaltyConnection.IPromoVarData {

        private Integer promoVar;
        private Integer costCenter;
        private Integer value;

        /**
         * Leaves all three fields null, so the getters return null rather than 0 until a setter
         * runs; a caller that unboxes the result to int would throw NullPointerException.
         */
        public PromoVarData() {

        }

        public PromoVarData(final Integer promoVar, final Integer costCenter, final Integer value) {
            this.promoVar = promoVar;
            this.costCenter = costCenter;
            this.value = value;
        }

        @Override
        public Integer getPromoVar() {
            return promoVar;
        }

        @Override
        public Integer getCostCenter() {
            return costCenter;
        }

        @Override
        public Integer getValue() {
            return value;
        }

        @Override
        public void setPromoVar(Integer promoVar) {
            this.promoVar = promoVar;
        }

        public void setCostCenter(Integer costCenter) {
            this.costCenter = costCenter;
        }

        @Override
        public void setValue(Integer value) {
            this.value = value;
        }

        @Override
        public Object getResponse() {
            // The object is its own response, so anything done through the returned reference acts
            // on this same instance rather than on a copy.
            return this;
        }

    }

    /**
     * Ordered collection of PromoVarData entries. The list starts empty and grows only through
     * add, keeping insertion order and allowing duplicates.
     */
    public static class PromoVarsData implements Serializable, ILoyaltyConnection.IPromoVarsData {

        private List<PromoVarData> list = new ArrayList<>();

        @Override
        public void add(ILoyaltyConnection.IPromoVarData pv) {
            // The cast means only PromoVarData instances can be added, and any other IPromoVarData
            // implementation throws ClassCastException here. A null argument casts without error
            // and is stored as a null entry.
            list.add((PromoVarData) pv);
        }

        @Override
        public List<ILoyaltyConnection.IPromoVarData> getPromoVarData() {
            // A new list is built on each call, so adding to or removing from the result leaves
            // the stored list untouched. The entries are the same objects, though, so calling
            // setValue on one changes the stored entry. With two entries added, the result has
            // size 2 in the same order.
            List<ILoyaltyConnection.IPromoVarData> ls = new ArrayList<>();
            for (PromoVarData p : list) {
                ls.add(p);
            }
            return ls;
        }

        @Override
        public PromoVarsData getResponse() {
            return this;
        }

    }

    public static class UpdateLoyaltyResponse implements Serializable, ILoyaltyConnection.IUpdateLoyaltyResponse {

        /**
         * This is a primitive int, so an object built with the no-arg constructor reports 0 here
         * while id stays null.
         */
        private int errorCode;
        private String id;

        public UpdateLoyaltyResponse() {
        }

        public UpdateLoyaltyResponse(final int errorCode, final String id) {
            this.errorCode = errorCode;
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public void setId(String id) {
            this.id = id;
        }

        @Override
        public int getErrorCode() {
            return errorCode;
        }

        @Override
        public void setErrorCode(int code) {
            this.errorCode = code;
        }
    }

    /**
     * Six address strings fixed at construction. There are no setters, so an Address made with the
     * no-arg constructor wraps null in every getter.
     */
    public static class Address implements Serializable, ILoyaltyConnection.IAddress {

        private String city;
        private String estate;
        private String streetName;
        private String streetNumber;
        private String zipCode;
        private String district;

        public Address() {

        }

        public Address(final String city, final String estate, final String streetName, final String streetNumber, final String zipCode, final String district) {
            this.city = city;
            this.estate = estate;
            this.streetName = streetName;
            this.streetNumber = streetNumber;
            this.zipCode = zipCode;
            this.district = district;
        }

        @Override
        public JAXBElement<String> getCity() {
            // A new JAXBElement is created on each call, so two calls return different wrapper
            // objects around the same String. A null city comes back as a wrapper holding null,
            // not as a null return; the same holds for every wrapping getter in this file.
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.city);
        }

        @Override
        public JAXBElement<String> getEstate() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.estate);
        }

        @Override
        public JAXBElement<String> getStreetName() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.streetName);
        }

        @Override
        public JAXBElement<String> getStreetNumber() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.streetNumber);
        }

        @Override
        public JAXBElement<String> getZipCode() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.zipCode);
        }

        @Override
        public JAXBElement<String> getDistrict() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.district);
        }

    }

    /**
     * Ordered list of Address objects that is exposed read-side through the interface. Entries can
     * be added only from inside the package.
     */
    public static class Addresses implements Serializable, ILoyaltyConnection.IAddresses {

        private List<Address> list = new ArrayList<>();

        @SuppressWarnings("unchecked")
        @Override
        public List<ILoyaltyConnection.IAddress> getAdress() {
            if (this.list == null) {
                return null;
            } else {
                // Copies each stored Address into a new interface-typed list, so the caller can
                // add or remove entries without changing this object; the Address objects
                // themselves are shared. The raw ArrayList here is what the unchecked suppression
                // on the method covers.
                List<ILoyaltyConnection.IAddress> list = new ArrayList();
                for (Address a : this.list) {
                    list.add(a);
                }
                return list;
            }
        }

        /**
         * Package-private, so only code in com.norsarel.asr, such as main below, can fill the
         * list. The IAddresses interface offers no way to add entries.
         */
        void add(Address a) {
            this.list.add(a);
        }

    }

    /**
     * Invoice customer record with twenty text properties, an Integer error code, a Short dispatch
     * guide and an Addresses container. Text fields are stored unwrapped and re-wrapped on every
     * read.
     */
    public static class InvoiceCustomerQueryResponse implements Serializable, ILoyaltyConnection.IInvoiceCustomerQueryResponse {

        private Integer errorCode;
        private String errorMessage;
        private String name;
        private String tradeName;
        private String surname;
        private String thirdName;
        private String streetName;
        private String streetNumber;
        private String city;
        private String email;
        private String reservedField1;
        private String reservedField2;
        private String reservedField3;
        private String reservedField4;
        private String reservedField5;
        private String reservedField6;
        private String reservedField7;
        private String reservedField8;
        private String reservedField9;
        private String reservedField10;
        private String district;
        private Short dispatchGuide;
        private String state;
        private String apartmentNumber;
        private Addresses addresses;

        public InvoiceCustomerQueryResponse() {

        }

        /**
         * Assigns every argument as given, with no checks or copies. The addresses container is
         * kept by reference, so entries added to it later show up through getAdresses.
         */
        public InvoiceCustomerQueryResponse(final Integer errorCode, final String errorMessage, final String name, final String tradeName, final String surname,
                final String thirdName, final String streetName, final String streetNumber, final String city, final String email, final String reservedField1,
                final String reservedField2, final String reservedField3, final String reservedField4, final String reservedField5, final String reservedField6,
                final String reservedField7, final String reservedField8, final String reservedField9, final String reservedField10, final String district, final Short dispatchGuide,
                final String state, final String apartmentNumber, final Addresses addresses) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.name = name;
            this.tradeName = tradeName;
            this.surname = surname;
            this.thirdName = thirdName;
            this.streetName = streetName;
            this.streetNumber = streetNumber;
            this.city = city;
            this.email = email;
            this.reservedField1 = reservedField1;
            this.reservedField2 = reservedField2;
            this.reservedField3 = reservedField3;
            this.reservedField4 = reservedField4;
            this.reservedField5 = reservedField5;
            this.reservedField6 = reservedField6;
            this.reservedField7 = reservedField7;
            this.reservedField8 = reservedField8;
            this.reservedField9 = reservedField9;
            this.reservedField10 = reservedField10;
            this.district = district;
            this.dispatchGuide = dispatchGuide;
            this.state = state;
            this.apartmentNumber = apartmentNumber;
            this.addresses = addresses;
        }

        @Override
        public Integer getErrorCode() {
            return errorCode;
        }

        @Override
        public JAXBElement<String> getErrorMessage() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.errorMessage);
        }

        @Override
        public JAXBElement<String> getTradeName() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.tradeName);
        }

        /**
         * Returns the raw String, unlike the other text getters in this class, which wrap their
         * value. The matching setApartmentNumber still takes a JAXBElement and unwraps it.
         */
        public String getApartmentNumber() {
            return apartmentNumber;
        }

        @Override
        public JAXBElement<String> getName() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.name);
        }

        @Override
        public JAXBElement<String> getSurname() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.surname);
        }

        @Override
        public JAXBElement<String> getThirdname() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.thirdName);
        }

        @Override
        public JAXBElement<String> getStreetName() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.streetName);
        }

        @Override
        public JAXBElement<String> getStreetNumber() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.streetNumber);
        }

        @Override
        public JAXBElement<String> getCity() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.city);
        }

        @Override
        public JAXBElement<String> getEmail() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.email);
        }

        @Override
        public JAXBElement<String> getReservedField1() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField1);
        }

        @Override
        public JAXBElement<String> getReservedField2() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField2);
        }

        @Override
        public JAXBElement<String> getReservedField3() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField3);
        }

        @Override
        public JAXBElement<String> getReservedField4() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField4);
        }

        @Override
        public JAXBElement<String> getReservedField5() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField5);
        }

        @Override
        public JAXBElement<String> getReservedField6() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField6);
        }

        @Override
        public JAXBElement<String> getReservedField7() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField7);
        }

        @Override
        public JAXBElement<String> getReservedField8() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField8);
        }

        @Override
        public JAXBElement<String> getReservedField9() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField9);
        }

        @Override
        public JAXBElement<String> getReservedField10() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField10);
        }

        @Override
        public JAXBElement<String> getDistrict() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.district);
        }

        @Override
        public Short getDispatchGuide() {
            return this.dispatchGuide;
        }

        @Override
        public ILoyaltyConnection.IAddresses getAdresses() {
            return this.addresses;
        }

        @Override
        public JAXBElement<String> getState() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.state);
        }

        public void setErrorCode(Integer errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMessage(javax.xml.bind.JAXBElement<String> errorMessage) {
            // Throws NullPointerException when the element itself is null. An element that holds a
            // null value simply sets the field to null, and every JAXBElement setter in this class
            // behaves the same way.
            this.errorMessage = errorMessage.getValue();
        }

        public void setName(javax.xml.bind.JAXBElement<String> name) {
            this.name = name.getValue();
        }

        @Override
        public void setTradeName(javax.xml.bind.JAXBElement<String> tradeName) {
            this.tradeName = tradeName.getValue();
        }

        public void setSurname(javax.xml.bind.JAXBElement<String> surname) {
            this.surname = surname.getValue();
        }

        public void setThirdName(javax.xml.bind.JAXBElement<String> thirdName) {
            this.thirdName = thirdName.getValue();
        }

        @Override
        public void setStreetName(javax.xml.bind.JAXBElement<String> streetName
        ) {
            this.streetName = streetName.getValue();
        }

        @Override
        public void setStreetNumber(javax.xml.bind.JAXBElement<String> streetNumber) {
            this.streetNumber = streetNumber.getValue();
        }

        @Override
        public void setCity(javax.xml.bind.JAXBElement<String> city) {
            this.city = city.getValue();
        }

        public void setEmail(javax.xml.bind.JAXBElement<String> email) {
            this.email = email.getValue();
        }

        @Override
        public void setReservedField1(javax.xml.bind.JAXBElement<String> reservedField1) {
            this.reservedField1 = reservedField1.getValue();
        }

        public void setReservedField2(javax.xml.bind.JAXBElement<String> reservedField2) {
            this.reservedField2 = reservedField2.getValue();
        }

        public void setReservedField3(javax.xml.bind.JAXBElement<String> reservedField3) {
            this.reservedField3 = reservedField3.getValue();
        }

        public void setReservedField4(javax.xml.bind.JAXBElement<String> reservedField4) {
            this.reservedField4 = reservedField4.getValue();
        }

        public void setReservedField5(javax.xml.bind.JAXBElement<String> reservedField5) {
            this.reservedField5 = reservedField5.getValue();
        }

        public void setReservedField6(javax.xml.bind.JAXBElement<String> reservedField6) {
            this.reservedField6 = reservedField6.getValue();
        }

        public void setReservedField7(javax.xml.bind.JAXBElement<String> reservedField7) {
            this.reservedField7 = reservedField7.getValue();
        }

        public void setReservedField8(javax.xml.bind.JAXBElement<String> reservedField8) {
            this.reservedField8 = reservedField8.getValue();
        }

        public void setReservedField9(javax.xml.bind.JAXBElement<String> reservedField9) {
            this.reservedField9 = reservedField9.getValue();
        }

        public void setReservedField10(javax.xml.bind.JAXBElement<String> reservedField10) {
            this.reservedField10 = reservedField10.getValue();
        }

        @Override
        public void setDistrict(javax.xml.bind.JAXBElement<String> district) {
            this.district = district.getValue();
        }

        @Override
        public void setDispatchGuide(Short dispatchGuide) {
            this.dispatchGuide = dispatchGuide;
        }

        public void setState(JAXBElement<String> state) {
            this.state = state.getValue();
        }

        /**
         * Takes the concrete Addresses type while getAdresses returns the interface. A value read
         * from one object's getAdresses therefore needs a cast before it can be set on another.
         */
        public void setAddresses(SimulatorObjects.Addresses addresses) {
            this.addresses = addresses;
        }

        @Override
        public void setApartmentNumber(JAXBElement<String> value) {
            this.apartmentNumber = value.getValue();
        }

        @Override
        public Object getResponse() {
            return this;
        }
    }

    /**
     * Minimal error result. The constructor takes errorCode first and errorMessage second, the
     * reverse of the field order, and both stay null with the no-arg constructor.
     */
    public static class OperationResponse implements Serializable, ILoyaltyConnection.IOperationResponse {

        private String errorMessage;
        private Integer errorCode;

        public OperationResponse() {

        }

        public OperationResponse(final Integer errorCode, final String errorMessage) {
            this.errorMessage = errorMessage;
            this.errorCode = errorCode;
        }

        @Override
        public Integer getErrorCode() {
            return this.errorCode;
        }

        @Override
        public JAXBElement<String> getErrorMessage() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.errorMessage);
        }
    }

    /**
     * Loyalty query response objects
     */
    public static class LoyaltyQueryResponse implements Serializable, ILoyaltyConnection.ILoyaltyQueryResponse {

        private Integer errorCode;
        private String errorMessage;
        private String dbIdType;
        private String dbIdNumber;
        private String dbCardNumber;
        private Integer points;
        private String id;
        private String birthDate;
        private String name;
        private String surName;
        private String thirdName;
        private String email;
        private String gender;
        private String phone;
        private String city;
        private String district;
        private String apartmentNumber;
        private String streetName;
        private String streetNumber;
        private String mobile;
        private String state;
        /**
         * Kept by reference from the constructor and returned as is by getCustomerPromotions. It
         * is null after the no-arg constructor and otherwise shared with whatever list the caller
         * passed in.
         */
        private List<String> customerPromotions;
        private String zipCode;
        private Integer level;
        /**
         * A boxed Long that getPointsToExpire returns without wrapping, so it may be null.
         */
        private Long pointsToExpire;
        private String reservedField1;
        private String reservedField2;
        private String reservedField3;
        private String reservedField4;
        private String reservedField5;
        private String reservedField6;
        private String reservedField7;
        private String reservedField8;
        private String reservedField9;
        private String reservedField10;
        private String expirationDate;
        /**
         * Stored as the concrete PromoVarsData, which is why setPromoVarsData has to cast its
         * interface-typed argument.
         */
        private PromoVarsData promoVarsData;
        private String pointsBalanceDate;

        public LoyaltyQueryResponse() {

        }

        /**
         * The arguments are positional and mostly Strings, so swapping two of them still compiles.
         * zipCode, level and pointsToExpire sit between customerPromotions and reservedField1, and
         * expirationDate, promoVarsData and pointsBalanceDate come last.
         */
        public LoyaltyQueryResponse(final Integer errorCode, final String errorMessage, final String dbIdType, final String dbIdNumber, final String dbCardNumber,
                final Integer points, final String id, final String birthDate, final String name, final String surName, final String thirdName, final String email, final String gender,
                final String phone, final String city, final String district, final String apartmentNumber, final String streetName, final String streetNumber, final String mobile,
                final String state, final List<String> customerPromotions, final String zipCode, final Integer level, final Long pointsToExpire, final String reservedField1,
                final String reservedField2, final String reservedField3, final String reservedField4, final String reservedField5, final String reservedField6, final String reservedField7,
                final String reservedField8, final String reservedField9, final String reservedField10, final String expirationDate, final PromoVarsData promoVarsData, final String pointsBalanceDate) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.dbIdType = dbIdType;
            this.dbIdNumber = dbIdNumber;
            this.dbCardNumber = dbCardNumber;
            this.points = points;
            this.id = id;
            this.birthDate = birthDate;
            this.name = name;
            this.surName = surName;
            this.thirdName = thirdName;
            this.email = email;
            this.gender = gender;
            this.phone = phone;
            this.city = city;
            this.district = district;
            this.apartmentNumber = apartmentNumber;
            this.streetName = streetName;
            this.streetNumber = streetNumber;
            this.mobile = mobile;
            this.state = state;
            this.customerPromotions = customerPromotions;
            this.zipCode = zipCode;
            this.level = level;
            this.pointsToExpire = pointsToExpire;
            this.reservedField1 = reservedField1;
            this.reservedField2 = reservedField2;
            this.reservedField3 = reservedField3;
            this.reservedField4 = reservedField4;
            this.reservedField5 = reservedField5;
            this.reservedField6 = reservedField6;
            this.reservedField7 = reservedField7;
            this.reservedField8 = reservedField8;
            this.reservedField9 = reservedField9;
            this.reservedField10 = reservedField10;
            this.expirationDate = expirationDate;
            this.promoVarsData = promoVarsData;
            this.pointsBalanceDate = pointsBalanceDate;
        }

        @Override
        public Integer getErrorCode() {
            return this.errorCode;
        }

        @Override
        public JAXBElement<String> getErrorMessage() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.errorMessage);
        }

        @Override
        public JAXBElement<String> getDbIdType() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.dbIdType);
        }

        @Override
        public JAXBElement<String> getDbIdNumber() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.dbIdNumber);
        }

        @Override
        public JAXBElement<String> getDbCardNumber() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.dbCardNumber);
        }

        @Override
        public Integer getPoints() {
            return this.points;
        }

        @Override
        public JAXBElement<String> getId() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.id);
        }

        @Override
        public ILoyaltyConnection.IPromoVarsData getPromoVarsData() {
            // Returns the stored container itself, so entries added to it afterwards are visible
            // to anyone holding this response.
            return this.promoVarsData;
        }

        @Override
        public JAXBElement<String> getBirthdate() {
            // Reads the birthDate field. The getter and setter spell it birthdate, but both act on
            // this single field.
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, birthDate);
        }

        @Override
        public JAXBElement<String> getName() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.name);
        }

        @Override
        public JAXBElement<String> getSurname() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.surName);
        }

        @Override
        public JAXBElement<String> getThirdName() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.thirdName);
        }

        @Override
        public JAXBElement<String> getEmail() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.email);
        }

        @Override
        public JAXBElement<String> getGender() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.gender);
        }

        @Override
        public JAXBElement<String> getPhone() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.phone);
        }

        @Override
        public JAXBElement<String> getCity() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.city);
        }

        @Override
        public JAXBElement<String> getDistrict() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.district);
        }

        @Override
        public JAXBElement<String> getApartmentNumber() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.apartmentNumber);
        }

        @Override
        public JAXBElement<String> getStreetName() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.streetName);
        }

        @Override
        public JAXBElement<String> getStreetNumber() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.streetNumber);
        }

        @Override
        public JAXBElement<String> getMobile() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.mobile);
        }

        @Override
        public JAXBElement<String> getState() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.state);
        }

        @Override
        public List<String> getCustomerPromotions() {
            // Returns the very list passed to the constructor, so later changes to that list are
            // visible here.
            return this.customerPromotions;
        }

        @Override
        public JAXBElement<String> getZipCode() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.zipCode);
        }

        @Override
        public Integer getLevel() {
            return this.level;
        }

        @Override
        public JAXBElement<String> getPointsBalanceDate() {
            // Wrapped like the other text fields. It is set only through the constructor, since no
            // setter writes it.
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.pointsBalanceDate);
        }

        @Override
        public Long getPointsToExpire() {
            return this.pointsToExpire;
        }

        @Override
        public JAXBElement<String> getReservedField(final int field) {
            // Selects one of the ten reserved fields by its 1-based number, so getReservedField(3)
            // wraps reservedField3. Any number outside 1 to 10, such as 0 or 11, gets null itself
            // instead of a wrapper. Callers must therefore tell an unknown field number (null
            // return) apart from an unset field (a wrapper holding null).
            switch (field) {
                case 1:
                    return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField1);
                case 2:
                    return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField2);
                case 3:
                    return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField3);
                case 4:
                    return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField4);
                case 5:
                    return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField5);
                case 6:
                    return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField6);
                case 7:
                    return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField7);
                case 8:
                    return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField8);
                case 9:
                    return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField9);
                case 10:
                    return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.reservedField10);

                default:
                    // Out-of-range numbers, including negatives, end here with a plain null
                    // return.
                    return null;
            }
        }

        @Override
        public JAXBElement<String> getExpirationDate() {
            return new JAXBElement<>(new javax.xml.namespace.QName("simulator"), String.class, this.expirationDate);
        }

        /**
         * Does nothing; the error code is only set through the constructor.
         *
         * @param value ignored.
         */
        @Override
        public void setErrorCode(final Integer value) {

        }

        /**
         * Setter for property errorMessage.
         *
         * @param value New value of property errorMessage.
         */
        @Override
        public void setErrorMessage(final JAXBElement<String> value) {
            // Unwraps the element. A null element throws NullPointerException, while an element
            // holding null clears the message; every JAXBElement setter below follows the same
            // rule.
            this.errorMessage = value.getValue();
        }

        /**
         * Setter for property apartmentNumber.
         *
         * @param value New value of property apartmentNumber.
         */
        @Override
        public void setApartmentNumber(final JAXBElement<String> value) {
            this.apartmentNumber = value.getValue();
        }

        /**
         * Setter for property birthdate.
         *
         * @param value New value of property birthdate.
         */
        @Override
        public void setBirthdate(final JAXBElement<String> value) {
            this.birthDate = value.getValue();
        }

        /**
         * Setter for property city.
         *
         * @param value New value of property city.
         */
        @Override
        public void setCity(final JAXBElement<String> value) {
            this.city = value.getValue();
        }

        /**
         * Setter for property district.
         *
         * @param value New value of property district.
         */
        @Override
        public void setDistrict(final JAXBElement<String> value) {
            this.district = value.getValue();
        }

        /**
         * Setter for property email.
         *
         * @param value New value of property email.
         */
        @Override
        public void setEmail(final JAXBElement<String> value) {
            this.email = value.getValue();
        }

        /**
         * Setter for property gender.
         *
         * @param value New value of property gender.
         */
        @Override
        public void setGender(final JAXBElement<String> value) {
            this.gender = value.getValue();
        }

        /**
         * Setter for property id.
         *
         * @param value New value of property id.
         */
        @Override
        public void setId(final JAXBElement<java.lang.String> value) {
            // java.lang.String is the same type as String elsewhere here; only the element's value
            // is kept.
            this.id = value.getValue();
        }

        /**
         * Setter for property level.
         *
         * @param value New value of property level.
         */
        @Override
        public void setLevel(final Integer value) {
            // Stored directly without wrapping, so null is accepted and later returned by
            // getLevel.
            this.level = value;
        }

        /**
         * Setter for property mobile.
         *
         * @param value New value of property mobile.
         */
        @Override
        public void setMobile(final JAXBElement<String> value) {
            this.mobile = value.getValue();
        }

        /**
         * Setter for property name.
         *
         * @param value New value of property name.
         */
        @Override
        public void setName(final JAXBElement<String> value) {
            this.name = value.getValue();
        }

        /**
         * Setter for property phone.
         *
         * @param value New value of property phone.
         */
        @Override
        public void setPhone(final JAXBElement<String> value) {
            this.phone = value.getValue();
        }

        /**
         * Setter for property points.
         *
         * @param value New value of property points.
         */
        @Override
        public void setPoints(final Integer value) {
            // Stored directly; null is accepted and returned as is by getPoints.
            this.points = value;
        }

        /**
         * Setter for property promoVarsData.
         *
         * @param value New value of property promoVarsData.
         */
        @Override
        public void setPromoVarsData(final QName qName, final ILoyaltyConnection.IPromoVarsData value) {
            // The qName argument is ignored and the value is cast, so only a PromoVarsData or null
            // is accepted; any other IPromoVarsData implementation throws ClassCastException. The
            // container is stored by reference, not copied.
            this.promoVarsData = (PromoVarsData) value;
        }

        /**
         * Setter for property state.
         *
         * @param value New value of property state.
         */
        @Override
        public void setState(final JAXBElement<String> value) {
            this.state = value.getValue();
        }

        /**
         * Setter for property streetName.
         *
         * @param value New value of property streetName.
         */
        @Override
        public void setStreetName(final JAXBElement<String> value) {
            this.streetName = value.getValue();
        }

        /**
         * Setter for property streetNumber.
         *
         * @param value New value of property streetNumber.
         */
        @Override
        public void setStreetNumber(final JAXBElement<String> value) {
            this.streetNumber = value.getValue();
        }

        /**
         * Setter for property surname.
         *
         * @param value New value of property surname.
         */
        @Override
        public void setSurname(final JAXBElement<String> value) {
            // Writes the surName field, which getSurname reads back.
            this.surName = value.getValue();
        }

    }

    /**
     * Plain list of promotion code strings that grows through add.
     */
    public static class CustomerPromotions implements ILoyaltyConnection.ICustomerPromotions, Serializable {

        private final List<String> customerPromotions;

        public CustomerPromotions() {
            // The list is created once here and the field is final, so getCustPromotions never
            // returns null.
            customerPromotions = new ArrayList<>();
        }

        @Override
        public List<String> getCustPromotions() {
            // Returns the live list, so any change the caller makes to it is a change to this
            // object.
            return customerPromotions;
        }

        @Override
        public void add(final String promotionCode) {
            // No checks are made, so duplicates and null codes are both kept in insertion order.
            this.customerPromotions.add(promotionCode);
        }

    }

    /* Demo */
    public static void main(String[] args) {
        // Builds one Address from six empty strings and puts it in the container that the invoice
        // response below receives. This works from main because add is package-private and main is
        // in the same package.
        Addresses as = new Addresses();
        as.add(new Address("", "", "", "", "", ""));

        // Twenty empty strings fill errorMessage through district, then (short) 0 fills
        // dispatchGuide, two more empty strings fill state and apartmentNumber, and the Addresses
        // container comes last. Each object goes to a fresh SimulatorCem.create() instance, and
        // the returned text is printed.
        System.out.println(SimulatorCem.create().toJson(new InvoiceCustomerQueryResponse(0, "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", (short) 0,
                "", "", as)));

        // Error code 0 and an empty message, in the constructor's errorCode-then-message order.
        System.out.println(SimulatorCem.create().toJson(new OperationResponse(0, "")));

        // Error code 0 and an empty id.
        System.out.println(SimulatorCem.create().toJson(new UpdateLoyaltyResponse(0, "")));

        List<String> customerPromotions = new ArrayList<>();
        // A single empty promotion code. The list is later held by reference inside the loyalty
        // response.
        customerPromotions.add("");

        PromoVarsData promoVarsData = new PromoVarsData();
        // One entry with promoVar, costCenter and value all 0. The cast inside add succeeds
        // because the entry is a PromoVarData.
        promoVarsData.add(new SimulatorObjects.PromoVarData(0, 0, 0));

        // Arguments in position: errorCode 0, four empty strings, points 0, then id, birthDate,
        // name and surName. After those come eleven strings from thirdName to state, the
        // promotions list, zipCode, level 0 and pointsToExpire 1L. The call ends with ten reserved
        // fields, expirationDate, the promo container and pointsBalanceDate.
        System.out.println(SimulatorCem.create().toJson(new LoyaltyQueryResponse(0, "", "", "", "", 0, "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", customerPromotions,
                "", 0, 1L, "", "", "", "", "", "", "", "", "", "", "", promoVarsData, "")));
    }

}
