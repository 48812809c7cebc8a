/*
 * Adapts a generated SOAP loyalty client (the Loyalty service, its LoyaltyPortType port and the
 * xsd data classes) to the ILoyaltyConnection interface. Nested static classes wrap each generated
 * reply or data object, pass getters and setters straight through to it, and keep it in a response
 * field so it can be unwrapped and sent back to the port. Replies travel from the port through the
 * private static create overloads, which turn a null reply into null and otherwise wrap it.
 * Requests go the other way: callers get an empty wrapper from a createX factory, fill it with
 * setters and pass it to a service method, which casts getResponse back to the generated type. A
 * connect method has to run first, because every service call goes through the connection field,
 * which is null until then.
 */
package com.norsarel.asr;

import com.norsarel.cem.loyalty.Loyalty;
import com.norsarel.cem.loyalty.LoyaltyClientVersion;
import com.norsarel.cem.loyalty.LoyaltyPortType;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Version;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

public class LoyaltyConnection_1_23_0 implements Serializable, ILoyaltyConnection
{

    /**
     * When true, create(OperationResponse) and loyaltyAndPointsUpdate log the request arguments
     * and the reply through Log; it starts out false.
     */
    private static boolean debug = false;

    /**
     * Wraps one generated promo variable entry. Setters write straight into the generated object,
     * so a change made through this wrapper also shows up in any generated list that holds the
     * same object.
     */
    public static class PromoVarData implements Serializable, ILoyaltyConnection.IPromoVarData
    {

        /**
         * The generated object this wrapper reads and writes; getResponse hands it out typed as
         * Object, so callers cast it back before it reaches the port.
         */
        public final com.norsarel.cem.loyalty.xsd.PromoVarData response;


        public PromoVarData(com.norsarel.cem.loyalty.xsd.PromoVarData response)
        {
            this.response = response;
        }

        @Override
        public void setPromoVar(Integer value)
        {
            response.setPromoVar(value);
        }

        @Override
        public void setValue(Integer value)
        {
            response.setValue(value);
        }


        @Override
        public Integer getCostCenter()
        {
            return response.getCostCenter();
        }

        @Override
        public Integer getPromoVar()
        {
            return response.getPromoVar();
        }

        @Override
        public Integer getValue()
        {
            return response.getValue();
        }

        @Override
        public Object getResponse()
        {
            return response;
        }


    }

    /**
     * Keeps two lists in step: the generated list inside response, which is what gets sent, and a
     * list of wrappers over the same items, which is what callers read.
     */
    public static class PromoVarsData implements Serializable, ILoyaltyConnection.IPromoVarsData
    {

        public final com.norsarel.cem.loyalty.xsd.PromoVarsData response;
        /**
         * Built once from the generated list in the constructor; after that only add keeps it
         * matched with response.
         */
        private final List<ILoyaltyConnection.IPromoVarData> list;

        public PromoVarsData(com.norsarel.cem.loyalty.xsd.PromoVarsData response)
        {
            this.response = response;
            // create(List) makes one new wrapper per generated item, so a generated object holding
            // two entries gives a list of two wrappers, each over the same entry object. A null
            // generated list would throw NullPointerException here.
            this.list = create(response.getPromoVarData());
        }

        @Override
        public void add(ILoyaltyConnection.IPromoVarData pv)
        {
            // The cast requires pv to wrap a generated PromoVarData, as those from
            // createPromoVarData do; any other IPromoVarData throws ClassCastException before
            // either list changes, so the two lists stay the same size.
            response.getPromoVarData().add((com.norsarel.cem.loyalty.xsd.PromoVarData) pv.getResponse());
            this.list.add(pv);
        }

        @Override
        public List<ILoyaltyConnection.IPromoVarData> getPromoVarData()
        {
            // Returns the live wrapper list; an item appended to it directly is not put into
            // response and so is never sent. Appending has to go through add.
            return list;
        }

        @Override
        public com.norsarel.cem.loyalty.xsd.PromoVarsData getResponse()
        {
            return response;
        }


    }

    public static class Address implements ILoyaltyConnection.IAddress
    {


        @Override
        public javax.xml.bind.JAXBElement<String> getCity()
        {
            return null;
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getEstate()
        {
            return null;
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getStreetName()
        {
            return null;
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getStreetNumber()
        {
            return null;
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getZipCode()
        {
            return null;
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getDistrict()
        {
            return null;
        }


    }

    public static class Addresses implements Serializable, ILoyaltyConnection.IAddresses
    {

        @Override
        public List<ILoyaltyConnection.IAddress> getAdress()
        {
            return new java.util.ArrayList<ILoyaltyConnection.IAddress>();
        }

    }

    /**
     * Wraps the generated invoice customer record. The same class serves both as the reply of
     * invoiceCustomerQuery and, built empty and filled through setters, as the customer data that
     * addInvoiceCustomer sends.
     */
    public static class InvoiceCustomerQueryResponse implements Serializable, ILoyaltyConnection.IInvoiceCustomerQueryResponse
    {

        public final com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse response;

        /**
         * Used only by create to wrap a reply that came from the port.
         */
        private InvoiceCustomerQueryResponse(com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse response)
        {
            this.response = response;
        }

        /**
         * Starts from a fresh generated object whose fields are unset until setters run;
         * createInvoiceCustomerQueryResponse returns one of these.
         */
        public InvoiceCustomerQueryResponse()
        {
            this.response = new com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse();
        }


        @Override
        public Integer getErrorCode()
        {
            return response.getErrorCode();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getErrorMessage()
        {
            return response.getErrorMessage();
        }


        @Override
        public void setTradeName(javax.xml.bind.JAXBElement<String> value)
        {
            response.setTradeName(value);
        }

        @Override
        public javax.xml.bind.JAXBElement<String> getTradeName()
        {
            return response.getTradeName();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getName()
        {
            return response.getName();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getSurname()
        {
            return response.getSurname();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getThirdname()
        {
            return response.getThirdname();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getStreetName()
        {
            return response.getStreetName();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getStreetNumber()
        {
            return response.getStreetNumber();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getCity()
        {
            return response.getCity();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getEmail()
        {
            return response.getEmail();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getReservedField1()
        {
            return response.getReservedField1();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getReservedField2()
        {
            return response.getReservedField2();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getReservedField3()
        {
            return response.getReservedField3();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getReservedField4()
        {
            return response.getReservedField4();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getReservedField5()
        {
            return response.getReservedField5();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getReservedField6()
        {
            return null;
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getReservedField7()
        {
            return null;
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getReservedField8()
        {
            return null;
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getReservedField9()
        {
            return null;
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getReservedField10()
        {
            return null;
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getDistrict()
        {
            return response.getDistrict();
        }


        @Override
        public Short getDispatchGuide()
        {
            return response.getDispatchGuide();
        }


        @Override
        public ILoyaltyConnection.IAddresses getAdresses()
        {
            return new LoyaltyConnection_1_23_0.Addresses();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getState()
        {
            return response.getState();
        }


        @Override
        public void setStreetName(javax.xml.bind.JAXBElement<String> value)
        {
            response.setStreetName(value);
        }


        @Override
        public void setStreetNumber(javax.xml.bind.JAXBElement<String> value)
        {
            response.setStreetNumber(value);
        }


        @Override
        public void setApartmentNumber(javax.xml.bind.JAXBElement<String> value)
        {
            response.setApartmentNumber(value);
        }


        @Override
        public void setDistrict(javax.xml.bind.JAXBElement<String> value)
        {
            response.setDistrict(value);
        }


        @Override
        public void setCity(javax.xml.bind.JAXBElement<String> value)
        {
            response.setCity(value);
        }


        @Override
        public void setReservedField1(javax.xml.bind.JAXBElement<String> value)
        {
            response.setReservedField1(value);
        }


        @Override
        public void setDispatchGuide(Short value)
        {
            response.setDispatchGuide(value);
        }


        /**
         * addInvoiceCustomer casts the interface's getResponse result to this generated type, so
         * only this class's instances can be sent.
         */
        @Override
        public com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse getResponse()
        {
            return response;
        }


    }

    /**
     * Exposes only the error code and message of a write operation's reply. The constructor is
     * private, so the create overload is the only way to get an instance.
     */
    public static class OperationResponse implements Serializable, ILoyaltyConnection.IOperationResponse
    {

        private com.norsarel.cem.loyalty.xsd.OperationResponse response;


        private OperationResponse(com.norsarel.cem.loyalty.xsd.OperationResponse response)
        {
            this.response = response;
        }

        @Override
        public Integer getErrorCode()
        {
            return response.getErrorCode();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getErrorMessage()
        {
            return response.getErrorMessage();
        }


    }

    /**
     * Wraps the generated loyalty customer record. It holds replies from
     * loyaltyQueryWithCashierCardNum and, through the public constructor and setters, records that
     * callers build themselves.
     */
    public static class LoyaltyQueryResponse implements Serializable, ILoyaltyConnection.ILoyaltyQueryResponse
    {

        public final com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse response;

        /**
         * Called only by create once the null check has passed, so response is not null here.
         */
        private LoyaltyQueryResponse(com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse response)
        {
            this.response = response;
        }

        /**
         * Reached through createLoyaltyQueryResponse; every field starts unset.
         */
        public LoyaltyQueryResponse()
        {
            this.response = new com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse();
        }

        @Override
        public Integer getErrorCode()
        {
            return response.getErrorCode();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getErrorMessage()
        {
            return response.getErrorMessage();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getDbIdType()
        {
            return response.getDbIdType();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getDbIdNumber()
        {
            return response.getDbIdNumber();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getDbCardNumber()
        {
            return response.getDbCardNumber();
        }


        @Override
        public Integer getPoints()
        {
            return response.getPoints();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getId()
        {
            return response.getId();
        }


        /**
         * Builds a new PromoVarsData wrapper on each call. Two calls therefore return different
         * wrapper objects with separate wrapper lists, even though both sit on the same generated
         * object.
         */
        @Override
        public IPromoVarsData getPromoVarsData()
        {
            // An absent element gives null here. A present element with no value also gives null,
            // because create(PromoVarsData) maps a null value to null.
            if (response.getPromoVarsData() == null)
            {
                return null;
            } else
            {
                // Example: an element holding three entries gives a wrapper whose getPromoVarData
                // has three new PromoVarData wrappers, built fresh on this call.
                return create(response.getPromoVarsData().getValue());
            }

        }


        @Override
        public javax.xml.bind.JAXBElement<String> getBirthdate()
        {
            return response.getBirthdate();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getName()
        {
            return response.getName();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getSurname()
        {
            return response.getSurname();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getThirdName()
        {
            return null;
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getEmail()
        {
            return response.getEmail();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getGender()
        {
            return response.getGender();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getPhone()
        {
            return response.getPhone();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getCity()
        {
            return response.getCity();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getDistrict()
        {
            return response.getDistrict();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getApartmentNumber()
        {
            return response.getApartmentNumber();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getStreetName()
        {
            return response.getStreetName();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getStreetNumber()
        {
            return response.getStreetNumber();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getMobile()
        {
            return response.getMobile();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getState()
        {
            return response.getState();
        }


        @Override
        public javax.xml.bind.JAXBElement<String> getZipCode()
        {
            return null;
        }


        @Override
        public List<String> getCustomerPromotions()
        {
            return null;
        }

        @Override
        public void setErrorCode(Integer value)
        {
            response.setErrorCode(value);
        }


        @Override
        public void setErrorMessage(javax.xml.bind.JAXBElement<String> value)
        {
            response.setErrorMessage(value);
        }

        @Override
        public void setApartmentNumber(javax.xml.bind.JAXBElement<String> value)
        {
            response.setApartmentNumber(value);
        }


        @Override
        public void setBirthdate(javax.xml.bind.JAXBElement<String> value)
        {
            response.setBirthdate(value);
        }

        @Override
        public void setCity(javax.xml.bind.JAXBElement<String> value)
        {
            response.setCity(value);
        }

        @Override
        public void setDistrict(javax.xml.bind.JAXBElement<String> value)
        {
            response.setDistrict(value);
        }


        @Override
        public void setEmail(javax.xml.bind.JAXBElement<String> value)
        {
            response.setEmail(value);
        }


        @Override
        public void setGender(javax.xml.bind.JAXBElement<String> value)
        {

            response.setGender(value);
        }

        @Override
        public void setId(javax.xml.bind.JAXBElement<String> value)
        {
            response.setId(value);
        }


        @Override
        public void setLevel(Integer value)
        {
            response.setLevel(value);
        }

        @Override
        public void setMobile(javax.xml.bind.JAXBElement<String> value)
        {
            response.setMobile(value);
        }

        @Override
        public void setName(javax.xml.bind.JAXBElement<String> value)
        {
            response.setName(value);
        }


        @Override
        public void setPhone(javax.xml.bind.JAXBElement<String> value)
        {
            response.setPhone(value);
        }


        @Override
        public void setPoints(Integer value)
        {
            response.setPoints(value);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void setPromoVarsData(javax.xml.namespace.QName qName, IPromoVarsData value)
        {
            // The declared type is the xsd type and the value is the xsd object. getResponse
            // returns Object, which is why the raw type and the unchecked suppression are needed.
            // A null value throws NullPointerException.
            response.setPromoVarsData(new javax.xml.bind.JAXBElement(qName, com.norsarel.cem.loyalty.xsd.PromoVarsData.class, value.getResponse()));
        }


        @Override
        public void setState(javax.xml.bind.JAXBElement<String> value)
        {
            response.setState(value);
        }


        @Override
        public void setStreetName(javax.xml.bind.JAXBElement<String> value)
        {
            response.setStreetName(value);
        }


        @Override
        public void setStreetNumber(javax.xml.bind.JAXBElement<String> value)
        {
            response.setStreetNumber(value);
        }


        @Override
        public void setSurname(javax.xml.bind.JAXBElement<String> value)
        {
            response.setSurname(value);
        }

        @Override
        public Integer getLevel()
        {
            return this.response.getLevel();
        }

        @Override
        public javax.xml.bind.JAXBElement<String> getPointsBalanceDate()
        {
            return null;
        }

        @Override
        public Long getPointsToExpire()
        {
            return null;
        }

        @Override
        public JAXBElement<String> getReservedField(int field)
        {
            return null;
        }

        @Override
        public JAXBElement<String> getExpirationDate()
        {
            return null;
        }


    }

    /**
     * Transient, so serialization skips the port; after deserialization it is null again until a
     * connect method runs. Until then, every service method throws NullPointerException.
     */
    private transient LoyaltyPortType connection;

    /**
     * Builds the service from the given WSDL location and service name, then takes its SOAP 1.1
     * HTTP port. Each call replaces any port from an earlier connect.
     */
    @Override
    public void connect(URL url, QName qName)
    {
        connection = (new Loyalty(url, qName)).getLoyaltyHttpSoap11Endpoint();
    }

    /**
     * Uses Loyalty's no-argument constructor, so the location and service name come from that
     * class, not from the caller.
     */
    @Override
    public void connect()
    {
        connection = (new Loyalty()).getLoyaltyHttpSoap11Endpoint();
    }

    /**
     * Maps a missing reply to null so callers can tell no reply apart from a reply with an error
     * code.
     */
    private static ILoyaltyQueryResponse create(com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse response)
    {
        if (response == null)
        {
            return null;
        }
        return new LoyaltyQueryResponse(response);
    }

    // Every reply is wrapped with its error code; only a missing reply yields null.
    private static IOperationResponse create(com.norsarel.cem.loyalty.xsd.OperationResponse response)
    {
        // Runs before the null check, so with debug on a missing reply is still logged, as null.
        if (debug)
            Log.group(LoyaltyConnection_1_23_0.class).info("Response code: " + response);
        // Only a null reply maps to null. Otherwise the wrapper carries the service's error code
        // and message as they are.
        if (response == null)
        {
            return null;
        }
        if (debug)
        {
            Log.group(LoyaltyConnection_1_23_0.class).info("Response code: " + response.getErrorCode());
            Log.group(LoyaltyConnection_1_23_0.class).info("Response msg: " + response.getErrorMessage().getValue());
        }
        return new OperationResponse(response);
    }

    /**
     * Returns the concrete class rather than the interface, although its only caller returns the
     * interface type.
     */
    private static InvoiceCustomerQueryResponse create(com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse response)
    {
        if (response == null)
        {
            return null;
        }
        return new InvoiceCustomerQueryResponse(response);
    }

    /**
     * Always wraps, even an empty object; a null argument (a nil element) gives null.
     */
    private static IPromoVarsData create(com.norsarel.cem.loyalty.xsd.PromoVarsData pv)
    {
        if (pv == null)
        {
            return null;
        }
        return new PromoVarsData(pv);
    }

    /**
     * Unlike the other overloads, this one has no null check: a null argument still gives a
     * wrapper, and every call on that wrapper then throws NullPointerException.
     */
    private static IPromoVarData create(com.norsarel.cem.loyalty.xsd.PromoVarData pv)
    {
        return new PromoVarData(pv);
    }


    /**
     * Returns a new ArrayList, which PromoVarsData.add can append to; an empty input gives an
     * empty list. A null input throws NullPointerException in the loop.
     */
    private static List<IPromoVarData> create(List<com.norsarel.cem.loyalty.xsd.PromoVarData> promoVarData)
    {
        final List<IPromoVarData> ls = new ArrayList<IPromoVarData>();
        for (com.norsarel.cem.loyalty.xsd.PromoVarData pv : promoVarData)
        {
            ls.add(new PromoVarData(pv));
        }
        return ls;
    }

    /**
     * Starts an empty set whose generated list and wrapper list both have zero entries; entries go
     * in through add so both lists grow together.
     */
    @Override
    public ILoyaltyConnection.IPromoVarsData createPromoVarsData()
    {
        return create(new com.norsarel.cem.loyalty.xsd.PromoVarsData());
    }

    /**
     * Returns a wrapper over a fresh generated entry whose fields stay unset until setPromoVar and
     * setValue run.
     */
    @Override
    public ILoyaltyConnection.IPromoVarData createPromoVarData()
    {
        return create(new com.norsarel.cem.loyalty.xsd.PromoVarData());
    }

    @Override
    public ILoyaltyConnection.IInvoiceCustomerQueryResponse createInvoiceCustomerQueryResponse()
    {
        return new LoyaltyConnection_1_23_0.InvoiceCustomerQueryResponse();
    }


    @Override
    public ILoyaltyConnection.ILoyaltyQueryResponse createLoyaltyQueryResponse()
    {
        return new LoyaltyConnection_1_23_0.LoyaltyQueryResponse();
    }

    @Override
    public javax.xml.bind.JAXBElement<String> createUpdateLoyaltyCustomerCustomerXmlData(String data)
    {
        return null;
    }

    @Override
    public ICustomerPromotions createCustomerPromotions()
    {
        return null;
    }


    /**
     * Forwards to the port and wraps the reply; a null reply gives null. Nothing here catches
     * exceptions thrown by the port, so SOAP faults reach the caller unchanged.
     */
    @Override
    public IInvoiceCustomerQueryResponse invoiceCustomerQuery(Integer idType, String idNumber)
    {
        return create(connection.invoiceCustomerQuery(idType, idNumber));
    }

    /**
     * customerData must wrap a generated InvoiceCustomerQueryResponse, as those from
     * createInvoiceCustomerQueryResponse or invoiceCustomerQuery do; anything else throws
     * ClassCastException, and null throws NullPointerException before any request is sent.
     */
    @Override
    public ILoyaltyConnection.IOperationResponse addInvoiceCustomer(Integer idType, String idNumber, IInvoiceCustomerQueryResponse customerData)
    {
        return create(connection.addInvoiceCustomer(idType, idNumber, (com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse) customerData.getResponse()));
    }

    @Override
    public ILoyaltyConnection.IUpdateLoyaltyResponse updateLoyaltyCustomer(String code, Integer type, String customerXmlData)
    {
        return null;
    }

    @Override
    public IOperationResponse updateInvoiceCustomerTradeName(Integer idType, String idNumber, String tradeName)
    {
        // Returns null only when there is no reply.
        return create(connection.updateInvoiceCustomerTradeName(idType, idNumber, tradeName));
    }

    /**
     * promoVarsData must wrap a generated PromoVarsData, as one from createPromoVarsData does,
     * because both the debug block and the request cast getResponse to that type. A null reply
     * gives null, and the other arguments go to the port as they are.
     */
    @Override
    public ILoyaltyConnection.IOperationResponse loyaltyAndPointsUpdate(Integer idType, String idNumber, Integer newPoints,
                                                                        IPromoVarsData promoVarsData, String cashier, String nroTarjeta, String trxType, String date,
                                                                        String branch, String pos, String sequence, Integer points,
                                                                        Integer redemptedPoints, String originalDate, String originalBranch, String originalPos,
                                                                        String originalSequence)
    {

        // Each value is logged right after its name with no separator, so an idType of 2 is logged
        // as idType2.
        if (debug)
        {
            Log.group(LoyaltyConnection_1_23_0.class).info("idType" + idType);
            Log.group(LoyaltyConnection_1_23_0.class).info("idNumber" + idNumber);
            Log.group(LoyaltyConnection_1_23_0.class).info("newPoints" + newPoints);
            Log.group(LoyaltyConnection_1_23_0.class).info("cashier" + cashier);
            Log.group(LoyaltyConnection_1_23_0.class).info("nroTarjeta" + nroTarjeta);
            Log.group(LoyaltyConnection_1_23_0.class).info("trxType" + trxType);
            Log.group(LoyaltyConnection_1_23_0.class).info("date" + date);
            Log.group(LoyaltyConnection_1_23_0.class).info("branch" + branch);
            Log.group(LoyaltyConnection_1_23_0.class).info("pos" + pos);
            Log.group(LoyaltyConnection_1_23_0.class).info("sequence" + sequence);
            Log.group(LoyaltyConnection_1_23_0.class).info("points" + points);
            Log.group(LoyaltyConnection_1_23_0.class).info("redemptedPoints" + redemptedPoints);
            Log.group(LoyaltyConnection_1_23_0.class).info("originalDate" + originalDate);
            Log.group(LoyaltyConnection_1_23_0.class).info("originalBranch" + originalBranch);
            Log.group(LoyaltyConnection_1_23_0.class).info("originalPos" + originalPos);
            Log.group(LoyaltyConnection_1_23_0.class).info("originalSequence" + originalSequence);

            // The loop reads the generated list, not the wrapper list, so it logs exactly what is
            // about to be sent. The two lists match only if every entry was added through
            // PromoVarsData.add.
            final com.norsarel.cem.loyalty.xsd.PromoVarsData data = (com.norsarel.cem.loyalty.xsd.PromoVarsData) promoVarsData.getResponse();

            for (com.norsarel.cem.loyalty.xsd.PromoVarData d : data.getPromoVarData())
            {
                Log.group(LoyaltyConnection_1_23_0.class).info("promo var" + d.getPromoVar());
                Log.group(LoyaltyConnection_1_23_0.class).info("promo cc" + d.getCostCenter());
                Log.group(LoyaltyConnection_1_23_0.class).info("promo value" + d.getValue());
            }

        }
        // Returns null only when there is no reply. A null promoVarsData throws
        // NullPointerException before the request goes out.
        return create(connection.loyaltyAndPointsUpdate(idType, idNumber, newPoints, (com.norsarel.cem.loyalty.xsd.PromoVarsData) promoVarsData.getResponse(), cashier, nroTarjeta, trxType, date,
                branch, pos, sequence, points,
                redemptedPoints, originalDate, originalBranch, originalPos,
                originalSequence));
    }

    @Override
    public ILoyaltyConnection.IOperationResponse loyaltyAndPointsUpdateCustomerPromotions(Integer idType, String idNumber, Integer newPoints, IPromoVarsData promoVarsData, String cashier,
                                                                                           String nroTarjeta, String trxType, String date, String branch, String pos, String sequence, Integer points, Integer redemptedPoints,
                                                                                           String originalDate, String originalBranch, String originalPos, String originalSequence, ICustomerPromotions customerPromotions)
    {

        return null;
    }

    /**
     * Forwards to the port and wraps the reply; a null reply gives null, and exceptions from the
     * port are not caught here.
     */
    @Override
    public ILoyaltyQueryResponse loyaltyQueryWithCashierCardNum(Integer idType, String idNumber, String cashier, String nroTarjeta)
    {
        return create(connection.loyaltyQueryWithCashierCardNum(idType, idNumber, cashier, nroTarjeta));
    }

    /**
     * Reports the version constant held by LoyaltyClientVersion, not one stored in this class.
     */
    @Override
    public Version getVersion()
    {
        return LoyaltyClientVersion.VERSION;
    }

    /**
     * JAX-WS ports implement BindingProvider, so the cast lets callers reach the request context,
     * for example to change the endpoint address. It returns null before connect has run.
     */
    @Override
    public BindingProvider getConnection()
    {
        return (BindingProvider) connection;
    }
}
