/*
 * Adapts the generated SOAP loyalty client to the ILoyaltyConnection interface by wrapping each
 * generated xsd object in a small Serializable class whose getters and setters forward to it. A
 * caller first calls one of the connect methods to get the port. The service methods then pass
 * their arguments straight to that port and run each reply through a private create overload,
 * which turns null into null and otherwise wraps the object. Request payloads go the other way:
 * the create... factory methods build empty wrappers, the caller fills them through setters, and
 * the service methods cast getResponse back to the generated type before sending. The port field
 * is transient, so it is left out of serialization.
 */
package com.norsarel.asr;

import com.norsarel.cem.loyalty.Loyalty;
import com.norsarel.cem.loyalty.LoyaltyClientVersion;
import com.norsarel.cem.loyalty.LoyaltyPortType;
import com.norsarel.jutils.Version;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

/**
 * Holds no state but the port, so every service method on one instance goes through whichever port
 * the latest connect call stored.
 */
public class LoyaltyConnection_1_24_0 implements Serializable, ILoyaltyConnection {
    /**
     * Set only by connect. It is null before that and again after deserialization, because
     * transient fields are not restored, so any service method called in that state throws
     * NullPointerException.
     */
    private transient LoyaltyPortType connection;

    /**
     * Builds the generated service from the given WSDL location and service name and keeps its
     * SOAP 1.1 HTTP endpoint port; calling it again replaces the earlier port for all later calls.
     */
    public void connect(URL url, QName qName) {
        connection = new Loyalty(url, qName).getLoyaltyHttpSoap11Endpoint();
    }

    /**
     * Works like the other connect but uses the generated service's no-argument constructor, so
     * the location and service name come from that class.
     */
    public void connect() {
        connection = new Loyalty().getLoyaltyHttpSoap11Endpoint();
    }

    /**
     * Wraps one xsd PromoVarData. Setters write through to the wrapped object, so a value set here
     * is what the service receives once this wrapper is added to a PromoVarsData.
     */
    public static class PromoVarData implements Serializable, ILoyaltyConnection.IPromoVarData {
        public final com.norsarel.cem.loyalty.xsd.PromoVarData response;

        public PromoVarData(com.norsarel.cem.loyalty.xsd.PromoVarData response) {
            this.response = response;
        }

        public void setPromoVar(Integer value) {
            response.setPromoVar(value);
        }

        public void setValue(Integer value) {
            response.setValue(value);
        }

        public Integer getCostCenter() {
            return response.getCostCenter();
        }

        public Integer getPromoVar() {
            return response.getPromoVar();
        }

        public Integer getValue() {
            return response.getValue();
        }

        /**
         * Returns the wrapped xsd object typed as Object. PromoVarsData.add casts it back, so only
         * wrappers whose response is an xsd PromoVarData can be added there.
         */
        public Object getResponse() {
            return response;
        }
    }

    /**
     * Wraps an xsd PromoVarsData and keeps a parallel list of wrappers over its entries.
     */
    public static class PromoVarsData implements Serializable, ILoyaltyConnection.IPromoVarsData {
        public final com.norsarel.cem.loyalty.xsd.PromoVarsData response;
        /**
         * Built once in the constructor, and only add keeps it in step with the xsd list
         * afterwards. Entries put straight into response.getPromoVarData() do not show up here.
         */
        private List<IPromoVarData> list;

        public PromoVarsData(com.norsarel.cem.loyalty.xsd.PromoVarsData response) {
            this.response = response;
            // The list helper loops over the xsd list, so the response must return a non-null list
            // at this point.
            list = create(response.getPromoVarData());
        }

        /**
         * Appends to both lists in the same order, so index i in getPromoVarData and in the xsd
         * list name the same entry. If pv does not wrap an xsd PromoVarData, the cast throws
         * ClassCastException before either list changes.
         */
        public void add(ILoyaltyConnection.IPromoVarData pv) {
            response.getPromoVarData().add((com.norsarel.cem.loyalty.xsd.PromoVarData) pv.getResponse());
            list.add(pv);
        }

        /**
         * Returns the internal list itself. A caller adding to it directly changes this view but
         * not the xsd payload that the service methods send.
         */
        public List<ILoyaltyConnection.IPromoVarData> getPromoVarData() {
            return list;
        }

        public com.norsarel.cem.loyalty.xsd.PromoVarsData getResponse() {
            return response;
        }
    }

    /**
     * Read-only wrapper over one xsd Address. The constructor is private, so instances come only
     * from create(Address).
     */
    public static class Address implements Serializable, ILoyaltyConnection.IAddress {
        public final com.norsarel.cem.loyalty.xsd.Address response;

        private Address(com.norsarel.cem.loyalty.xsd.Address address) {
            this.response = address;
        }

        public JAXBElement<String> getCity() {
            return response.getCity();
        }

        public JAXBElement<String> getEstate() {
            return response.getEstate();
        }

        public JAXBElement<String> getStreetName() {
            return response.getStreetName();
        }

        public JAXBElement<String> getStreetNumber() {
            return response.getStreetNumber();
        }

        public JAXBElement<String> getZipCode() {
            return response.getZipCode();
        }

        public JAXBElement<String> getDistrict() {
            return response.getDistrict();
        }
    }

    public static class Addresses implements Serializable, ILoyaltyConnection.IAddresses {
        public final com.norsarel.cem.loyalty.xsd.Addresses response;

        private Addresses(com.norsarel.cem.loyalty.xsd.Addresses response) {
            this.response = response;
        }

        /**
         * Builds a new wrapper list on every call. A null xsd list gives null rather than an empty
         * list, and each null element becomes a null entry because create(Address) maps null to
         * null.
         */
        public List<IAddress> getAdress() {
            if (response.getAdress() == null) {
                return null;
            }
            List<IAddress> list = new ArrayList<IAddress>();
            for (com.norsarel.cem.loyalty.xsd.Address address : response.getAdress()) {
                list.add(create(address));
            }
            return list;
        }
    }

    /**
     * Wraps the invoice customer payload, which serves both as the reply of invoiceCustomerQuery
     * and as the request body of addInvoiceCustomer.
     */
    public static class InvoiceCustomerQueryResponse implements Serializable, ILoyaltyConnection.IInvoiceCustomerQueryResponse {
        public final com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse response;

        /**
         * Used by create to wrap a reply from the service.
         */
        private InvoiceCustomerQueryResponse(com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse response) {
            this.response = response;
        }

        /**
         * Starts from an empty xsd object, so a caller can fill it through the setters before
         * passing it to addInvoiceCustomer. The field is final, so each instance wraps exactly one
         * payload.
         */
        public InvoiceCustomerQueryResponse() {
            response = new com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse();
        }

        public Integer getErrorCode() {
            return response.getErrorCode();
        }

        public JAXBElement<String> getErrorMessage() {
            return response.getErrorMessage();
        }

        public void setTradeName(JAXBElement<String> value) {
            response.setTradeName(value);
        }

        public JAXBElement<String> getTradeName() {
            return response.getTradeName();
        }

        public JAXBElement<String> getName() {
            return response.getName();
        }

        public JAXBElement<String> getSurname() {
            return response.getSurname();
        }

        public JAXBElement<String> getThirdname() {
            return response.getThirdname();
        }

        public JAXBElement<String> getStreetName() {
            return response.getStreetName();
        }

        public JAXBElement<String> getStreetNumber() {
            return response.getStreetNumber();
        }

        public JAXBElement<String> getCity() {
            return response.getCity();
        }

        public JAXBElement<String> getEmail() {
            return response.getEmail();
        }

        public JAXBElement<String> getReservedField1() {
            return response.getReservedField1();
        }

        public JAXBElement<String> getReservedField2() {
            return response.getReservedField2();
        }

        public JAXBElement<String> getReservedField3() {
            return response.getReservedField3();
        }

        public JAXBElement<String> getReservedField4() {
            return response.getReservedField4();
        }

        public JAXBElement<String> getReservedField5() {
            return response.getReservedField5();
        }

        public JAXBElement<String> getReservedField6() {
            return response.getReservedField6();
        }

        public JAXBElement<String> getReservedField7() {
            return response.getReservedField7();
        }

        public JAXBElement<String> getReservedField8() {
            return response.getReservedField8();
        }

        public JAXBElement<String> getReservedField9() {
            return response.getReservedField9();
        }

        public JAXBElement<String> getReservedField10() {
            return response.getReservedField10();
        }

        public JAXBElement<String> getDistrict() {
            return response.getDistrict();
        }

        public Short getDispatchGuide() {
            return response.getDispatchGuide();
        }

        /**
         * Unwraps the JAXBElement. A missing element gives null, and an element whose value is
         * null also gives null through create(Addresses). Each call builds a new wrapper.
         */
        public IAddresses getAdresses() {
            if(response.getAdresses() == null) {
                return null;
            }
            return create(response.getAdresses().getValue());
        }

        public JAXBElement<String> getState() {
            return response.getState();
        }

        public void setStreetName(JAXBElement<String> value) {
            response.setStreetName(value);
        }

        public void setStreetNumber(JAXBElement<String> value) {
            response.setStreetNumber(value);
        }

        public void setApartmentNumber(JAXBElement<String> value) {
            response.setApartmentNumber(value);
        }

        public void setDistrict(JAXBElement<String> value) {
            response.setDistrict(value);
        }

        public void setCity(JAXBElement<String> value) {
            response.setCity(value);
        }

        public void setReservedField1(JAXBElement<String> value) {
            response.setReservedField1(value);
        }

        public void setDispatchGuide(Short value) {
            response.setDispatchGuide(value);
        }

        /**
         * addInvoiceCustomer casts this result back, so the payload it sends is this same object
         * with every setter change made before the call.
         */
        public com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse getResponse() {
            return response;
        }
    }

    /**
     * Carries only the error code and message of a reply; no getter exposes the xsd object.
     */
    public static class OperationResponse implements Serializable, ILoyaltyConnection.IOperationResponse {
        private com.norsarel.cem.loyalty.xsd.OperationResponse response;

        private OperationResponse(com.norsarel.cem.loyalty.xsd.OperationResponse response) {
            this.response = response;
        }

        public Integer getErrorCode() {
            return response.getErrorCode();
        }

        public JAXBElement<String> getErrorMessage() {
            return response.getErrorMessage();
        }
    }

    /**
     * Wraps a loyalty query reply. The public no-argument constructor makes an empty one that
     * callers fill through the setters.
     */
    public static class LoyaltyQueryResponse implements Serializable, ILoyaltyConnection.ILoyaltyQueryResponse {
        public final com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse response;

        private LoyaltyQueryResponse(com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse response) {
            this.response = response;
        }

        public LoyaltyQueryResponse() {
            response = new com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse();
        }

        public Integer getErrorCode() {
            return response.getErrorCode();
        }

        public JAXBElement<String> getErrorMessage() {
            return response.getErrorMessage();
        }

        public JAXBElement<String> getDbIdType() {
            return response.getDbIdType();
        }

        public JAXBElement<String> getDbIdNumber() {
            return response.getDbIdNumber();
        }

        public JAXBElement<String> getDbCardNumber() {
            return response.getDbCardNumber();
        }

        public Integer getPoints() {
            return response.getPoints();
        }

        public JAXBElement<String> getId() {
            return response.getId();
        }

        /**
         * Each call wraps the current element value in a new PromoVarsData whose wrapper list is
         * built at that moment. Two calls therefore give separate wrapper lists over the same xsd
         * list, and add through one is not seen in the other's list.
         */
        public IPromoVarsData getPromoVarsData() {
            if (response.getPromoVarsData() == null) {
                return null;
            }
            return create(response.getPromoVarsData().getValue());
        }

        public JAXBElement<String> getBirthdate() {
            return response.getBirthdate();
        }

        public JAXBElement<String> getName() {
            return response.getName();
        }

        public JAXBElement<String> getSurname() {
            return response.getSurname();
        }

        public JAXBElement<String> getThirdName() {
            return null;
        }

        public JAXBElement<String> getEmail() {
            return response.getEmail();
        }

        public JAXBElement<String> getGender() {
            return response.getGender();
        }

        public JAXBElement<String> getPhone() {
            return response.getPhone();
        }

        public JAXBElement<String> getCity() {
            return response.getCity();
        }

        public JAXBElement<String> getDistrict() {
            return response.getDistrict();
        }

        public JAXBElement<String> getApartmentNumber() {
            return response.getApartmentNumber();
        }

        public JAXBElement<String> getStreetName() {
            return response.getStreetName();
        }

        public JAXBElement<String> getStreetNumber() {
            return response.getStreetNumber();
        }

        public JAXBElement<String> getMobile() {
            return response.getMobile();
        }

        public JAXBElement<String> getState() {
            return response.getState();
        }

        /**
         * Returns the xsd object's own list without wrapping, so changes to it change the reply
         * object.
         */
        public List<String> getCustomerPromotions() {
            return response.getCustomerPromotions();
        }

        public JAXBElement<String> getZipCode() {
            return response.getZipCode();
        }

        public void setErrorCode(Integer value) {
            response.setErrorCode(value);
        }

        public void setErrorMessage(JAXBElement<String> value) {
            response.setErrorMessage(value);
        }

        public void setApartmentNumber(JAXBElement<String> value) {
            response.setApartmentNumber(value);
        }

        public void setBirthdate(JAXBElement<String> value) {
            response.setBirthdate(value);
        }

        public void setCity(JAXBElement<String> value) {
            response.setCity(value);
        }

        public void setDistrict(JAXBElement<String> value) {
            response.setDistrict(value);
        }

        public void setEmail(JAXBElement<String> value) {
            response.setEmail(value);
        }

        public void setGender(JAXBElement<String> value) {
            response.setGender(value);
        }

        public void setId(JAXBElement<String> value) {
            response.setId(value);
        }

        public void setLevel(Integer value) {
            response.setLevel(value);
        }

        public void setMobile(JAXBElement<String> value) {
            response.setMobile(value);
        }

        public void setName(JAXBElement<String> value) {
            response.setName(value);
        }

        public void setPhone(JAXBElement<String> value) {
            response.setPhone(value);
        }

        public void setPoints(Integer value) {
            response.setPoints(value);
        }

        /**
         * Wraps the xsd object of value in a raw JAXBElement under the caller's qName, with
         * declared type xsd PromoVarsData. value must be non-null, since getResponse is called on
         * it at once.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void setPromoVarsData(QName qName, ILoyaltyConnection.IPromoVarsData value) {
            response.setPromoVarsData(new JAXBElement(
                qName,
                com.norsarel.cem.loyalty.xsd.PromoVarsData.class,
                value.getResponse()
            ));
        }

        public void setState(JAXBElement<String> value) {
            response.setState(value);
        }

        public void setStreetName(JAXBElement<String> value) {
            response.setStreetName(value);
        }

        public void setStreetNumber(JAXBElement<String> value) {
            response.setStreetNumber(value);
        }

        public void setSurname(JAXBElement<String> value) {
            response.setSurname(value);
        }

        public Integer getLevel() {
            return response.getLevel();
        }

        public JAXBElement<String> getPointsBalanceDate() {
            return response.getPointsBalanceDate();
        }

        public Long getPointsToExpire() {
            return response.getPointsToExpire();
        }

        /**
         * Maps 1 to 10 onto the ten reserved-field getters. For example, 3 returns
         * getReservedField3(), while 0, 11 or a negative number returns null instead of throwing.
         */
        public JAXBElement<String> getReservedField(int field) {
            switch (field) {
                case 1:
                    return response.getReservedField1();

                case 2:
                    return response.getReservedField2();

                case 3:
                    return response.getReservedField3();

                case 4:
                    return response.getReservedField4();

                case 5:
                    return response.getReservedField5();

                case 6:
                    return response.getReservedField6();

                case 7:
                    return response.getReservedField7();

                case 8:
                    return response.getReservedField8();

                case 9:
                    return response.getReservedField9();

                case 10:
                    return response.getReservedField10();

                default:
                    return null;
            }
        }

        public JAXBElement<String> getExpirationDate() {
            return response.getExpirationDate();
        }
    }

    /**
     * Holds the promotion codes by reference. add writes into the list given to the constructor,
     * so that list must be mutable, and whoever else holds it sees the additions.
     */
    public static class CustomerPromotions implements ICustomerPromotions, Serializable {

        private final List<String> customerPromotions;

        public CustomerPromotions(List<String> customerPromotions) {
            this.customerPromotions = customerPromotions;
        }

        @Override
        public List<String> getCustPromotions() {
            return customerPromotions;
        }

        @Override
        public void add(String promotionCode) {
            customerPromotions.add(promotionCode);
        }
    }

    /**
     * The create overloads are chosen by the static type of the argument. Each nullable one maps a
     * missing reply to null and otherwise wraps the given object by reference.
     */
    private static ILoyaltyQueryResponse create(com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse response) {
        if (response == null) {
            return null;
        }
        return new LoyaltyQueryResponse(response);
    }

    /**
     * Returns null only when there is no reply. Otherwise the wrapper carries the service's error
     * code and message, so callers can read why an operation failed.
     */
    private static IOperationResponse create(com.norsarel.cem.loyalty.xsd.OperationResponse response) {
        if (response == null) {
            return null;
        }
        return new OperationResponse(response);
    }

    private static IAddress create(com.norsarel.cem.loyalty.xsd.Address address) {
        if (address == null) {
            return null;
        }
        return new Address(address);
    }

    private static InvoiceCustomerQueryResponse create(com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse response) {
        if (response == null) {
            return null;
        }
        return new InvoiceCustomerQueryResponse(response);
    }

    private static IPromoVarsData create(com.norsarel.cem.loyalty.xsd.PromoVarsData pv) {
        if (pv == null) {
            return null;
        }
        return new PromoVarsData(pv);
    }

    /**
     * Unlike the other single-object overloads it has no null check, so a null input gives a
     * wrapper over null.
     */
    private static IPromoVarData create(com.norsarel.cem.loyalty.xsd.PromoVarData pv) {
        return new PromoVarData(pv);
    }

    /**
     * Wraps each element, in order, into a new list. The loop needs a non-null list, and an empty
     * one gives an empty list.
     */
    private static List<IPromoVarData> create(List<com.norsarel.cem.loyalty.xsd.PromoVarData> promoVarData) {
        List<IPromoVarData> ls = new ArrayList<IPromoVarData>();
        for(com.norsarel.cem.loyalty.xsd.PromoVarData pv : promoVarData) {
            ls.add(new PromoVarData(pv));
        }
        return ls;
    }

    private static IAddresses create(com.norsarel.cem.loyalty.xsd.Addresses adresses) {
        if (adresses == null) {
            return null;
        }
        return new Addresses(adresses);
    }

    /**
     * Copies the codes into a fresh xsd object at call time, so codes added to c afterwards are
     * not sent; c must be non-null.
     */
    private com.norsarel.cem.loyalty.xsd.CustomerPromotions create(ICustomerPromotions c) {
        com.norsarel.cem.loyalty.xsd.CustomerPromotions cp = new com.norsarel.cem.loyalty.xsd.CustomerPromotions();
        cp.getCustPromotions().addAll(c.getCustPromotions());
        return cp;
    }

    /**
     * The new xsd object goes through create(PromoVarsData), so the result is never null and its
     * wrapper list is built from the fresh object's entry list.
     */
    public IPromoVarsData createPromoVarsData() {
        return create(new com.norsarel.cem.loyalty.xsd.PromoVarsData());
    }

    public IPromoVarData createPromoVarData() {
        return create(new com.norsarel.cem.loyalty.xsd.PromoVarData());
    }

    /**
     * Returns an empty payload for the caller to fill and pass to addInvoiceCustomer.
     */
    public IInvoiceCustomerQueryResponse createInvoiceCustomerQueryResponse() {
        return new InvoiceCustomerQueryResponse();
    }

    public ILoyaltyQueryResponse createLoyaltyQueryResponse() {
        return new LoyaltyQueryResponse();
    }

    public JAXBElement<String> createUpdateLoyaltyCustomerCustomerXmlData(String data) {
        return null;
    }

    /**
     * Backs the wrapper with a new ArrayList, so add can grow it.
     */
    public ICustomerPromotions createCustomerPromotions() {
        CustomerPromotions cp = new CustomerPromotions(new ArrayList<String>());
        return cp;
    }

    /**
     * Passes the arguments to the port unchanged and wraps the reply; connect must have been
     * called first.
     */
    public IInvoiceCustomerQueryResponse invoiceCustomerQuery(Integer idType, String idNumber) {
        return create(connection.invoiceCustomerQuery(idType, idNumber));
    }

    /**
     * customerData must be non-null, and its getResponse must be an xsd
     * InvoiceCustomerQueryResponse, as from createInvoiceCustomerQueryResponse, or the cast
     * throws.
     */
    public IOperationResponse addInvoiceCustomer(Integer idType, String idNumber, IInvoiceCustomerQueryResponse customerData) {
        return create(connection.addInvoiceCustomer(idType, idNumber, (com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse) customerData.getResponse()));
    }

    public ILoyaltyConnection.IUpdateLoyaltyResponse updateLoyaltyCustomer(String code, Integer type, String customerXmlData) {
        return null;
    }

    /**
     * Same pattern as invoiceCustomerQuery: one port call, then create(OperationResponse) on the
     * reply.
     */
    public IOperationResponse updateInvoiceCustomerTradeName(Integer idType, String idNumber, String tradeName) {
        return create(connection.updateInvoiceCustomerTradeName(idType, idNumber, tradeName));
    }

    /**
     * promoVarsData must be non-null and created by this class, because its getResponse result is
     * cast to the xsd PromoVarsData. The result is null only when there is no reply.
     */
    public IOperationResponse loyaltyAndPointsUpdate(Integer idType, String idNumber, Integer newPoints, IPromoVarsData promoVarsData, String cashier, String nroTarjeta, String trxType, String date, String branch, String pos, String sequence, Integer points, Integer redemptedPoints, String originalDate, String originalBranch, String originalPos, String originalSequence) {
        return create(connection.loyaltyAndPointsUpdate(idType, idNumber, newPoints, (com.norsarel.cem.loyalty.xsd.PromoVarsData) promoVarsData.getResponse(), cashier, nroTarjeta, trxType, date, branch, pos, sequence, points, redemptedPoints, originalDate, originalBranch, originalPos, originalSequence));
    }

    /**
     * Like loyaltyAndPointsUpdate, but create(ICustomerPromotions) also copies the promotion codes
     * into a new xsd object at call time. Both promoVarsData and customerPromotions must be
     * non-null.
     */
    public IOperationResponse loyaltyAndPointsUpdateCustomerPromotions(Integer idType, String idNumber, Integer newPoints, IPromoVarsData promoVarsData, String cashier, String nroTarjeta, String trxType, String date, String branch, String pos, String sequence, Integer points, Integer redemptedPoints, String originalDate, String originalBranch, String originalPos, String originalSequence, ICustomerPromotions customerPromotions) {
        return create(connection.loyaltyAndPointsUpdateCustomerPromotions(idType, idNumber, newPoints, (com.norsarel.cem.loyalty.xsd.PromoVarsData) promoVarsData.getResponse(), cashier, nroTarjeta, trxType, date, branch, pos, sequence, points, redemptedPoints, originalDate, originalBranch, originalPos, originalSequence, create(customerPromotions)));
    }

    /**
     * Wraps the reply through create(LoyaltyQueryResponse), so a missing reply gives null.
     */
    public ILoyaltyQueryResponse loyaltyQueryWithCashierCardNum(Integer idType, String idNumber, String cashier, String nroTarjeta) {
        return create(connection.loyaltyQueryWithCashierCardNum(idType, idNumber, cashier, nroTarjeta));
    }

    /**
     * Reports the version constant of the generated client package rather than any value kept in
     * this class.
     */
    @Override
    public Version getVersion() {
        return LoyaltyClientVersion.VERSION;
    }

    /**
     * Exposes the port as a BindingProvider so callers can change its request context, such as the
     * endpoint address; JAX-WS port proxies implement that interface. It returns null before
     * connect.
     */
    @Override
    public BindingProvider getConnection() {
        return (BindingProvider) connection;
    }
}
