/*
 * Client adapter for a SOAP loyalty web service. connect obtains a JAX-WS port from the generated
 * Loyalty service class. Each service method passes its arguments to that port and wraps the
 * generated JAXB reply in a nested class that implements a program-level interface. Most nested
 * wrappers keep the generated object in a response field and delegate getters and setters to it,
 * so edits made through a wrapper go into the object that a later call, such as addInvoiceCustomer
 * or loyaltyAndPointsUpdate, casts back and sends. Overloaded static create methods do the
 * wrapping, and most of them map a null reply to null. connect must run before any service method,
 * because the port field starts null.
 */
package com.norsarel.asr;

import com.norsarel.cem.loyalty.Loyalty;
import com.norsarel.cem.loyalty.LoyaltyClientVersion;
import com.norsarel.cem.loyalty.LoyaltyPortType;
import com.norsarel.cem.loyalty.ObjectFactory;
import com.norsarel.cem.loyalty.xsd.IdChanged;
import com.norsarel.cem.loyalty.xsd.UpdateLoyaltyCustomerResponse;
import com.norsarel.jutils.Version;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

/**
 * The class is Serializable, but its only instance field, the port, is transient. A deserialized
 * instance therefore has no port until connect is called again.
 */
public class LoyaltyConnection implements Serializable, ILoyaltyConnection {

    /**
     * Thin wrapper over one generated promo variable entry. Every accessor reads or writes the
     * wrapped object directly, so setPromoVar and setValue change the data that is later
     * marshalled.
     */
    public static class PromoVarData implements Serializable, IPromoVarData {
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
         * Returned as Object, so callers must cast it back to the generated type, as
         * PromoVarsData.add does. The cast only succeeds for wrappers built by this class.
         */
        public Object getResponse() {
            return response;
        }
    }

    /**
     * Keeps two views of the same entries: the generated list that is sent to the service, and a
     * list of wrappers built from it. add keeps the two in step.
     */
    public static class PromoVarsData implements Serializable, IPromoVarsData {
        public final com.norsarel.cem.loyalty.xsd.PromoVarsData response;
        /**
         * Built once in the constructor. Entries added to the generated list directly, and not
         * through add, never appear here.
         */
        private List<IPromoVarData> list;

        public PromoVarsData(com.norsarel.cem.loyalty.xsd.PromoVarsData response) {
            this.response = response;
            // Each wrapper shares its generated element with the response's list. Setting a value
            // on a wrapper from getPromoVarData therefore changes what gets sent.
            list = create(response.getPromoVarData());
        }

        public void add(IPromoVarData pv) {
            // Appends to the generated list first and then to the wrapper list, so both keep the
            // same length and order. pv must be a PromoVarData wrapper from this class, for
            // example one from createPromoVarData, or the cast throws ClassCastException.
            response.getPromoVarData().add((com.norsarel.cem.loyalty.xsd.PromoVarData) pv.getResponse());
            list.add(pv);
        }

        /**
         * Returns the internal wrapper list itself. Adding to it directly skips the generated
         * list, and the element would not reach the service.
         */
        public List<IPromoVarData> getPromoVarData() {
            return list;
        }

        public com.norsarel.cem.loyalty.xsd.PromoVarsData getResponse() {
            return response;
        }
    }

    /**
     * Unlike the other wrappers, this one copies the id and error code out of the reply once, so
     * its setters only change this object.
     */
    public static class UpdateLoyaltyResponse implements Serializable, IUpdateLoyaltyResponse {
        private String id;
        private int code;

        /**
         * When response is null, id stays null and code stays 0.
         */
        public UpdateLoyaltyResponse(UpdateLoyaltyCustomerResponse response) {
            if (response != null) {
                // Scans every id change, and the last one named "id" wins. For example, changes
                // ("id","A") then ("id","B") leave id as "B". If none matches, id stays null.
                for (IdChanged idChange : response.getIdChanges()) {
                    if (idChange.getAttributeId().getName().equals("id")) {
                        id = idChange.getAttributeId().getValue();
                    }
                }
                // The error code is read after the scan and does not depend on whether any id
                // change matched.
                code = response.getErrorCode();
            }
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getErrorCode() {
            return code;
        }

        public void setErrorCode(int code) {
            this.code = code;
        }
    }

    /**
     * The constructor is private, so instances come only from create(Address), which
     * Addresses.getAdress calls for each element.
     */
    public static class Address implements Serializable, IAddress {
        public final com.norsarel.cem.loyalty.xsd.Address response;

        private Address(com.norsarel.cem.loyalty.xsd.Address address) {
            this.response = address;
        }

        @Override
        public JAXBElement<String> getCity() {
            return response.getCity();
        }

        @Override
        public JAXBElement<String> getEstate() {
            return response.getEstate();
        }

        @Override
        public JAXBElement<String> getStreetName() {
            return response.getStreetName();
        }

        @Override
        public JAXBElement<String> getStreetNumber() {
            return response.getStreetNumber();
        }

        @Override
        public JAXBElement<String> getZipCode() {
            return response.getZipCode();
        }

        @Override
        public JAXBElement<String> getDistrict() {
            return response.getDistrict();
        }
    }

    /**
     * The constructor is private and reached only through create(Addresses), which turns a null
     * input into null.
     */
    public static class Addresses implements Serializable, IAddresses {
        public final com.norsarel.cem.loyalty.xsd.Addresses response;

        private Addresses(com.norsarel.cem.loyalty.xsd.Addresses addresses) {
            this.response = addresses;
        }

        /**
         * Builds a fresh wrapper list on each call, in the order of the generated list. A null
         * generated list gives null, an empty one gives an empty list, and null elements become
         * null entries through create(Address).
         */
        public List<IAddress> getAdress() {
            if (response.getAdress() == null)
                return null;

            List<IAddress> list = new ArrayList<IAddress>();
            for (com.norsarel.cem.loyalty.xsd.Address address : response.getAdress())
                list.add(create(address));
            return list;
        }

    }

    /**
     * Has two constructors. The private one wraps a reply from invoiceCustomerQuery. The public
     * one creates an empty generated object that callers fill through the setters before passing
     * it to addInvoiceCustomer.
     */
    public static class InvoiceCustomerQueryResponse implements Serializable, IInvoiceCustomerQueryResponse {
        public final com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse response;

        private InvoiceCustomerQueryResponse(com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse response) {
            this.response = response;
        }

        public InvoiceCustomerQueryResponse() {
            this.response = new com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse();
        }

        public Integer getErrorCode() {
            return response.getErrorCode();
        }

        public JAXBElement<String> getErrorMessage() {
            return response.getErrorMessage();
        }

        @Override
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
         * A null element gives null. Otherwise the element's value is unwrapped, and a nil value
         * also gives null through create(Addresses). Each call returns a new wrapper.
         */
        public IAddresses getAdresses() {
            if (response.getAdresses() == null)
                return null;
            else
                return create(response.getAdresses().getValue());
        }

        public JAXBElement<String> getState() {
            return response.getState();
        }

        @Override
        public void setStreetName(JAXBElement<String> value) {
            response.setStreetName(value);
        }

        @Override
        public void setStreetNumber(JAXBElement<String> value) {
            response.setStreetNumber(value);
        }

        @Override
        public void setApartmentNumber(JAXBElement<String> value) {
            response.setApartmentNumber(value);
        }

        @Override
        public void setDistrict(JAXBElement<String> value) {
            response.setDistrict(value);
        }

        @Override
        public void setCity(JAXBElement<String> value) {
            response.setCity(value);
        }

        @Override
        public void setReservedField1(JAXBElement<String> value) {
            response.setReservedField1(value);
        }

        @Override
        public void setDispatchGuide(Short value) {
            response.setDispatchGuide(value);
        }

        /**
         * addInvoiceCustomer casts the interface's getResponse result to this generated type and
         * sends it unchanged.
         */
        public com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse getResponse() {
            return response;
        }
    }

    /**
     * Read-only view of a service status reply. It exposes only the code and message.
     */
    public static class OperationResponse implements Serializable, IOperationResponse {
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
     * A null generated address list maps to null. Otherwise the list is wrapped without being
     * copied.
     */
    private static IAddresses create(com.norsarel.cem.loyalty.xsd.Addresses adresses) {
        if (adresses == null)
            return null;

        return new Addresses(adresses);
    }

    /**
     * Uses the same two-constructor pattern as InvoiceCustomerQueryResponse. The public
     * constructor backs createLoyaltyQueryResponse, so callers can build a reply object field by
     * field through the setters.
     */
    public static class LoyaltyQueryResponse implements Serializable, ILoyaltyQueryResponse {
        public final com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse response;

        private LoyaltyQueryResponse(com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse response) {
            this.response = response;
        }

        public LoyaltyQueryResponse() {
            this.response = new com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse();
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
         * A missing element gives null. Otherwise a new PromoVarsData wrapper is built on each
         * call, and its wrapper list is a snapshot of the generated entries at that moment.
         */
        public IPromoVarsData getPromoVarsData() {
            if (response.getPromoVarsData() == null) {
                return null;
            } else {
                return create(response.getPromoVarsData().getValue());
            }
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

        /**
         * The interface method name uses "ThirdName", while the generated getter is getThirdname.
         */
        public JAXBElement<String> getThirdName() {
            return response.getThirdname();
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
         * Returns the generated list directly, so changes to it go into the wrapped reply.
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
         * Builds a new JAXBElement from the given QName, which becomes the element name when
         * marshalled, and the generated PromoVarsData class. value must be a PromoVarsData wrapper
         * from this class for the cast on getResponse to succeed.
         */
        public void setPromoVarsData(QName qName, IPromoVarsData value) {
            response.setPromoVarsData(new JAXBElement<com.norsarel.cem.loyalty.xsd.PromoVarsData>(qName,
                    com.norsarel.cem.loyalty.xsd.PromoVarsData.class, (com.norsarel.cem.loyalty.xsd.PromoVarsData) value
                    .getResponse()));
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
         * Only fields 1 through 10 map to a getter. Any other number, such as 0 or 11, returns
         * null. A null result can therefore mean either an out-of-range index or an absent field.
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
     * Holds the list it was given without copying it, so add appends to the caller's list.
     * createCustomerPromotions supplies a fresh ArrayList.
     */
    public static class CustomerPromotions implements ICustomerPromotions, Serializable {
        private final List<String> customerPromotions;

        public CustomerPromotions(List<String> customerPromotions) {
            this.customerPromotions = customerPromotions;
        }

        public List<String> getCustPromotions() {
            return customerPromotions;
        }

        public void add(String promotionCode) {
            customerPromotions.add(promotionCode);
        }
    }

    /**
     * Null until connect is called. The service methods dereference it directly.
     */
    private transient LoyaltyPortType connection;

    /**
     * Builds the service from the WSDL URL and the service QName, then takes its SOAP 1.1 HTTP
     * endpoint port. Calling connect again replaces the previous port.
     */
    public void connect(URL url, QName qName) {
        connection = new Loyalty(url, qName).getLoyaltyHttpSoap11Endpoint();
    }

    /**
     * Uses the generated Loyalty class's built-in default location and name instead of
     * caller-supplied ones.
     */
    public void connect() {
        connection = new Loyalty().getLoyaltyHttpSoap11Endpoint();
    }

    /**
     * A null reply from a query maps to null. Otherwise the reply is wrapped without being copied.
     */
    private static ILoyaltyQueryResponse create(com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse response) {
        if (response == null)
            return null;
        return new LoyaltyQueryResponse(response);
    }

    private static IOperationResponse create(com.norsarel.cem.loyalty.xsd.OperationResponse response) {
        // Only a null reply maps to null. Otherwise the wrapper carries the service's error code
        // and message as they are, including a non-zero or null error code.
        if (response == null)
            return null;
        return new OperationResponse(response);
    }

    /**
     * A null reply maps to null. Otherwise the id and error code are copied into a new
     * UpdateLoyaltyResponse.
     */
    private static IUpdateLoyaltyResponse create(UpdateLoyaltyCustomerResponse response) {
        if (response == null)
            return null;
        return new UpdateLoyaltyResponse(response);
    }

    private static IAddress create(com.norsarel.cem.loyalty.xsd.Address address) {
        if (address == null)
            return null;
        return new Address(address);
    }

    private static InvoiceCustomerQueryResponse create(com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse response) {
        if (response == null) {
            return null;
        }
        return new InvoiceCustomerQueryResponse(response);
    }

    /**
     * Like the other factories, a null pv (a nil element) gives null.
     */
    private static IPromoVarsData create(com.norsarel.cem.loyalty.xsd.PromoVarsData pv) {
        if (pv == null)
            return null;
        return new PromoVarsData(pv);
    }

    /**
     * Wraps without a null check. Its only caller here, createPromoVarData, always passes a new
     * object.
     */
    private static IPromoVarData create(com.norsarel.cem.loyalty.xsd.PromoVarData pv) {
        return new PromoVarData(pv);
    }

    /**
     * promoVarData must not be null. The result is a new list of wrappers in the same order, and
     * an empty input gives an empty list.
     */
    private static List<IPromoVarData> create(List<com.norsarel.cem.loyalty.xsd.PromoVarData> promoVarData) {
        List<IPromoVarData> ls = new ArrayList<IPromoVarData>();
        for (com.norsarel.cem.loyalty.xsd.PromoVarData pv : promoVarData)
            ls.add(new PromoVarData(pv));
        return ls;
    }

    /**
     * An instance method that copies the caller's promotion codes into a new generated object. For
     * example, ["P1","P2"] becomes a generated list ["P1","P2"]. Later adds to promotions do not
     * affect the copy, and promotions must not be null.
     */
    private com.norsarel.cem.loyalty.xsd.CustomerPromotions create(ICustomerPromotions promotions) {
        com.norsarel.cem.loyalty.xsd.CustomerPromotions cp = new com.norsarel.cem.loyalty.xsd.CustomerPromotions();
        cp.getCustPromotions().addAll(promotions.getCustPromotions());
        return cp;
    }

    /**
     * Starts with an empty generated list and an empty wrapper list. Entries are added through
     * add, using wrappers from createPromoVarData.
     */
    public IPromoVarsData createPromoVarsData() {
        return create(new com.norsarel.cem.loyalty.xsd.PromoVarsData());
    }

    public IPromoVarData createPromoVarData() {
        return create(new com.norsarel.cem.loyalty.xsd.PromoVarData());
    }

    /**
     * Empty request object, filled by the caller through the setters before addInvoiceCustomer.
     */
    public IInvoiceCustomerQueryResponse createInvoiceCustomerQueryResponse() {
        return new InvoiceCustomerQueryResponse();
    }

    public ILoyaltyQueryResponse createLoyaltyQueryResponse() {
        return new LoyaltyQueryResponse();
    }

    /**
     * Uses the generated JAXB ObjectFactory to wrap data in the element that
     * updateLoyaltyCustomer's XML data field uses. A new factory is created on each call.
     */
    public JAXBElement<String> createUpdateLoyaltyCustomerCustomerXmlData(String data) {
        ObjectFactory cem = new ObjectFactory();
        return cem.createUpdateLoyaltyCustomerCustomerXmlData(data);
    }

    public ICustomerPromotions createCustomerPromotions() {
        LoyaltyConnection.CustomerPromotions cp = new CustomerPromotions(new ArrayList<String>());
        return cp;
    }

    /**
     * Requires a prior connect. A null reply from the port gives null instead of a wrapper.
     */
    public IInvoiceCustomerQueryResponse invoiceCustomerQuery(Integer idType, String idNumber) {
        return create(connection.invoiceCustomerQuery(idType, idNumber));
    }

    /**
     * customerData must be this class's InvoiceCustomerQueryResponse, from
     * createInvoiceCustomerQueryResponse or invoiceCustomerQuery. Its generated object is sent as
     * it is, including any fields set on it earlier.
     */
    public IOperationResponse addInvoiceCustomer(Integer idType, String idNumber,
            IInvoiceCustomerQueryResponse customerData) {
        return create(connection.addInvoiceCustomer(idType, idNumber,
                (com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse) customerData.getResponse()));
    }

    /**
     * The parameter order differs from the port's: this method takes code before type, while the
     * port receives type before code.
     */
    public IUpdateLoyaltyResponse updateLoyaltyCustomer(String code, Integer type, String customerXmlData) {
        return create(connection.updateLoyaltyCustomer(type, code, customerXmlData));
    }

    public IOperationResponse updateInvoiceCustomerTradeName(Integer idType, String idNumber, String tradeName) {
        return create(connection.updateInvoiceCustomerTradeName(idType, idNumber, tradeName));
    }

    /**
     * promoVarsData must be a non-null PromoVarsData wrapper from this class. Its generated object
     * is sent, and all other arguments pass through unchanged in the same order.
     */
    public IOperationResponse loyaltyAndPointsUpdate(Integer idType, String idNumber, Integer newPoints,
            IPromoVarsData promoVarsData, String cashier, String nroTarjeta, String trxType, String date,
            String branch, String pos, String sequence, Integer points, Integer redemptedPoints,
            String originalDate, String originalBranch, String originalPos, String originalSequence) {
        return create(connection.loyaltyAndPointsUpdate(idType, idNumber, newPoints,
                (com.norsarel.cem.loyalty.xsd.PromoVarsData) promoVarsData.getResponse(), cashier, nroTarjeta, trxType, date, branch, pos,
                sequence, points, redemptedPoints, originalDate, originalBranch, originalPos, originalSequence));
    }

    /**
     * Same as loyaltyAndPointsUpdate, but customerPromotions is also converted by the instance
     * create into a generated copy taken at call time.
     */
    public IOperationResponse loyaltyAndPointsUpdateCustomerPromotions(Integer idType, String idNumber,
            Integer newPoints, IPromoVarsData promoVarsData, String cashier, String nroTarjeta, String trxType,
            String date, String branch, String pos, String sequence, Integer points, Integer redemptedPoints,
            String originalDate, String originalBranch, String originalPos, String originalSequence,
            ICustomerPromotions customerPromotions) {
        return create(connection.loyaltyAndPointsUpdateCustomerPromotions(idType, idNumber, newPoints, 
                (com.norsarel.cem.loyalty.xsd.PromoVarsData) promoVarsData.getResponse(), cashier, nroTarjeta, trxType,
                date, branch, pos, sequence, points, redemptedPoints, originalDate, originalBranch, originalPos,
                originalSequence, create(customerPromotions)));
    }

    /**
     * The reply is wrapped so that getPromoVarsData and getReservedField can be read through the
     * interface. A null reply gives null.
     */
    public ILoyaltyQueryResponse loyaltyQueryWithCashierCardNum(Integer idType, String idNumber, String cashier,
            String nroTarjeta) {
        return create(connection.loyaltyQueryWithCashierCardNum(idType, idNumber, cashier, nroTarjeta));
    }

    /**
     * Reports the version constant of the generated client classes, not a value fetched from the
     * service.
     */
    public Version getVersion() {
        return LoyaltyClientVersion.VERSION;
    }

    /**
     * JAX-WS ports implement BindingProvider, so callers can adjust the request context, such as
     * the endpoint address. The result is null before connect.
     */
    public BindingProvider getConnection() {
        return (BindingProvider) connection;
    }

}
