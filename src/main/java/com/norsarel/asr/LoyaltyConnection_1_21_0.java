/*
 * Adapts a SOAP loyalty service client to the ILoyaltyConnection interfaces by wrapping each
 * generated request or reply object in a nested class that forwards getters and setters to it. A
 * caller first runs one of the connect methods to get the port, then calls a query or update
 * method. Each method unwraps any wrapper argument back to its generated object through
 * getResponse, calls the port, and wraps the reply through one of the overloaded static create
 * methods, where a null reply becomes null. Some operations and fields give fixed null or empty
 * values without calling the port. The static debug flag adds logging of replies and of the points
 * update arguments.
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

/**
 * This class provides connection to the Loyalty web service, version 1.21.0.
 * It implements methods described in ILoyaltyConnection interface.
 */
public class LoyaltyConnection_1_21_0 implements Serializable, ILoyaltyConnection {

   /**
    * Static, so shared by every instance. When true, create(OperationResponse) and
    * loyaltyAndPointsUpdate write to this class's log group. Nothing in this file sets it to true.
    */
   private static boolean debug = false;

   /**
    * Every setter writes straight into the wrapped generated object, so a change shows in any
    * PromoVarsData list or request that holds that same object.
    */
   public static class PromoVarData implements Serializable, ILoyaltyConnection.IPromoVarData {

      /**
       * Public and final so the outer class and callers can hand the same generated object back to
       * the port.
       */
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
       * Typed as Object; PromoVarsData.add casts it back to the generated PromoVarData.
       */
      public Object getResponse() {
         return response;
      }

   }

   /**
    * Keeps two lists in step: the generated object's own PromoVarData list, which is what the port
    * receives, and a list of wrappers built from it for callers.
    */
   public static class PromoVarsData implements Serializable,
         ILoyaltyConnection.IPromoVarsData {

      public final com.norsarel.cem.loyalty.xsd.PromoVarsData response;
      /**
       * Built once in the constructor. Later changes made directly to the generated list do not
       * show here; only changes made through add reach both lists.
       */
      private List<IPromoVarData> list;

      public PromoVarsData(com.norsarel.cem.loyalty.xsd.PromoVarsData response) {
         this.response = response;
         // Wraps each element present now, keeping their order; an empty generated list gives an
         // empty wrapper list.
         this.list = create(response.getPromoVarData());
      }

      /**
       * pv must come from this connection class (for example createPromoVarData); any other
       * IPromoVarData whose getResponse() is not a com.norsarel.cem.loyalty.xsd.PromoVarData fails with
       * ClassCastException.
       */
      public void add(IPromoVarData pv) {
         // The cast runs before either list changes, so a failed cast leaves both lists as they
         // were. The generated list is updated first so the element goes out with the request.
         response.getPromoVarData().add(
               (com.norsarel.cem.loyalty.xsd.PromoVarData) pv.getResponse());
         list.add(pv);
      }

      public List<IPromoVarData> getPromoVarData() {
         // Returns the field itself, not a copy. Adding to it directly changes only the wrapper
         // list, not the generated list sent to the service.
         return list;
      }

      public com.norsarel.cem.loyalty.xsd.PromoVarsData getResponse() {
         return response;
      }
   }

   /**
    * Holds no state; every getter returns null.
    */
   public static class Address implements IAddress {

      public JAXBElement<String> getCity() {
         return null;
      }

      public JAXBElement<String> getEstate() {
         return null;
      }

      public JAXBElement<String> getStreetName() {
         return null;
      }

      public JAXBElement<String> getStreetNumber() {
         return null;
      }

      public JAXBElement<String> getZipCode() {
         return null;
      }

      public JAXBElement<String> getDistrict() {
         return null;
      }

   };

   public static class Addresses implements Serializable,
         ILoyaltyConnection.IAddresses {

      /**
       * Builds a new empty list on each call, so items added to a returned list are not kept
       * anywhere.
       */
      public List<IAddress> getAdress() {
         return new ArrayList<IAddress>();
      }
   }

   /**
    * Serves as the reply of invoiceCustomerQuery and also as customer data for addInvoiceCustomer,
    * which sends the object from getResponse.
    */
   public static class InvoiceCustomerQueryResponse implements Serializable,
         ILoyaltyConnection.IInvoiceCustomerQueryResponse {

      public final com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse response;

      /**
       * Private: only create uses it, to wrap a service reply. The public constructor below starts
       * a fresh generated object for callers who build data to send.
       */
      private InvoiceCustomerQueryResponse(
            com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse response) {
         super();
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

      /**
       * Reserved fields 6 to 10 return null without reading the wrapped object; only fields 1 to 5
       * forward.
       */
      public JAXBElement<String> getReservedField6() {
         return null;
      }

      public JAXBElement<String> getReservedField7() {
         return null;
      }

      public JAXBElement<String> getReservedField8() {
         return null;
      }

      public JAXBElement<String> getReservedField9() {
         return null;
      }

      public JAXBElement<String> getReservedField10() {
         return null;
      }

      public JAXBElement<String> getDistrict() {
         return response.getDistrict();
      }

      public Short getDispatchGuide() {
         return response.getDispatchGuide();
      }

      /**
       * Returns a new empty Addresses on each call and does not read addresses from the wrapped
       * reply.
       */
      public IAddresses getAdresses() {
         return new Addresses();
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
       * addInvoiceCustomer casts customerData.getResponse() to this generated type. Any customer
       * data whose getResponse returns another type fails with ClassCastException.
       */
      public com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse getResponse() {
         return response;
      }
   }

   /**
    * Exposes only the error code and message of a generated OperationResponse.
    */
   public static class OperationResponse implements Serializable,
         IOperationResponse {

      private com.norsarel.cem.loyalty.xsd.OperationResponse response;

      /**
       * Only create(OperationResponse) calls this, after its null check, so response is not null
       * here.
       */
      private OperationResponse(com.norsarel.cem.loyalty.xsd.OperationResponse response) {
         super();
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
    * Wraps the reply of loyaltyQueryWithCashierCardNum. The public constructor and the setters
    * also let callers fill one from scratch.
    */
   public static class LoyaltyQueryResponse implements Serializable,
         ILoyaltyQueryResponse {

      public final com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse response;

      private LoyaltyQueryResponse(
            com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse response) {
         super();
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

      public IPromoVarsData getPromoVarsData() {
         // The promo vars data comes inside a JAXBElement. A missing element gives null here, and
         // an element with a nil value gives null through create(PromoVarsData).
         if (response.getPromoVarsData() == null) {
            return null;
         }
         // Each call builds a new PromoVarsData wrapper over the same generated object. Wrappers
         // from two calls share the list sent to the service but not their wrapper lists, so an
         // add through one is not seen through the other's getPromoVarData.
         return create(response
               .getPromoVarsData().getValue());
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
       * Returns null without reading the reply, like getZipCode and getCustomerPromotions below.
       */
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

      @Override
      public JAXBElement<String> getZipCode() {
         return null;
      }

      @Override
      public List<String> getCustomerPromotions() {
         return null;
      }

      /**
       * The setters from here on write into the same generated object that getResponse-style
       * callers and the getters see.
       */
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
       * qName names the XML element that wraps the data; value must wrap a
       * com.norsarel.cem.loyalty.xsd.PromoVarsData or the cast fails.
       */
      public void setPromoVarsData(QName qName, IPromoVarsData value) {
         // Only value's generated object is stored, wrapped under qName with PromoVarsData as its
         // declared type; value's wrapper list is not kept. A null value fails with
         // NullPointerException at getResponse.
         response.setPromoVarsData(new JAXBElement<com.norsarel.cem.loyalty.xsd.PromoVarsData>(
               qName, com.norsarel.cem.loyalty.xsd.PromoVarsData.class,
               (com.norsarel.cem.loyalty.xsd.PromoVarsData) value.getResponse()));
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

      /**
       * This getter and the three after it return null without reading the reply.
       */
      @Override
      public JAXBElement<String> getPointsBalanceDate() {
         return null;
      }

      @Override
      public Long getPointsToExpire() {
         return null;
      }

      /**
       * field is not read, so every index gives null.
       */
      @Override
      public JAXBElement<String> getReservedField(int field) {
         return null;
      }

      @Override
      public JAXBElement<String> getExpirationDate() {
         return null;
      }
   }

   /**
    * Null until a connect method runs. Each operation that calls the port dereferences it, so
    * calling one before connect throws NullPointerException.
    */
   private LoyaltyPortType connection;

   /**
    * Builds the service from the given WSDL location and service name and keeps its SOAP 1.1 port;
    * a second call replaces the port.
    */
   public void connect(URL wsdl, QName sname) {
      this.connection = new Loyalty(wsdl, sname).getLoyaltyHttpSoap11Endpoint();
   }

   /**
    * Same as the other connect, but uses Loyalty's no-argument constructor.
    */
   public void connect() {
      this.connection = new Loyalty().getLoyaltyHttpSoap11Endpoint();
   }

   /**
    * The create overloads are chosen by the static type of the argument. Each reply-wrapping
    * overload maps null to null, so callers of the operations must check for null before reading
    * an error code.
    */
   private static ILoyaltyQueryResponse create(
         com.norsarel.cem.loyalty.xsd.LoyaltyQueryResponse response) {
      if (response == null) {
         return null;
      }
      return new LoyaltyQueryResponse(response);
   }

   private static IOperationResponse create(
         com.norsarel.cem.loyalty.xsd.OperationResponse response) {
      if (debug)
         Log.group(LoyaltyConnection_1_21_0.class).info("Response: " + response);
      // Only a null reply maps to null. Otherwise the wrapper carries the service's error code
      // and message as they are.
      if (response == null) {
         return null;
      } else {
         if (debug) {
            Log.group(LoyaltyConnection_1_21_0.class).info(
                  "Response code: " + response.getErrorCode());
            // A response without an error message element would throw here, but only while debug
            // is on.
            Log.group(LoyaltyConnection_1_21_0.class).info(
                  "Response msg: " + response.getErrorMessage().getValue());
         }
         return new OperationResponse(response);
      }
   }

   /**
    * Returns the concrete class rather than the interface.
    */
   private static InvoiceCustomerQueryResponse create(
         com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse response) {
      if (response == null) {
         return null;
      }
      return new InvoiceCustomerQueryResponse(response);
   }

   /**
    * For example, a LoyaltyQueryResponse whose promo vars element holds a nil value reaches here
    * with pv null and gives null.
    */
   private static IPromoVarsData create(
         com.norsarel.cem.loyalty.xsd.PromoVarsData pv) {
      // A null pv (a nil element) gives null; the PromoVarsData constructor reads its list at once.
      if (pv == null) {
         return null;
      }
      return new PromoVarsData(pv);
   }

   /**
    * Used by the PromoVarsData constructor. A null list fails with NullPointerException in the
    * loop.
    */
   private static List<IPromoVarData> create(
         List<com.norsarel.cem.loyalty.xsd.PromoVarData> promoVarData) {
      List<IPromoVarData> ls = new ArrayList<ILoyaltyConnection.IPromoVarData>();
      for (com.norsarel.cem.loyalty.xsd.PromoVarData pv : promoVarData) {
         ls.add(new PromoVarData(pv));
      }
      return ls;
   }

   /**
    * Has no null check. Its only caller, createPromoVarData, passes a fresh object.
    */
   private static IPromoVarData create(com.norsarel.cem.loyalty.xsd.PromoVarData pv) {
      return new PromoVarData(pv);
   }

   public IPromoVarsData createPromoVarsData() {
      // Passes a fresh generated object, so create never returns null here.
      return create(new com.norsarel.cem.loyalty.xsd.PromoVarsData());
   }

   public IPromoVarData createPromoVarData() {
      return create(new com.norsarel.cem.loyalty.xsd.PromoVarData());
   }

   /**
    * Returns null; no promotions object is built.
    */
   public ICustomerPromotions createCustomerPromotions() {
      return null;
   }

   /**
    * Starts an empty generated object that callers fill through the setters before passing it to
    * addInvoiceCustomer.
    */
   public IInvoiceCustomerQueryResponse createInvoiceCustomerQueryResponse() {
      return new InvoiceCustomerQueryResponse();
   }

   public ILoyaltyQueryResponse createLoyaltyQueryResponse() {
      return new LoyaltyQueryResponse();
   }

   /**
    * Returns null whatever value is.
    */
   public JAXBElement<String> createUpdateLoyaltyCustomerCustomerXmlData(
         String value) {
      return null;
   }

   public IInvoiceCustomerQueryResponse invoiceCustomerQuery(Integer idType,
         String idNum) {
      // The arguments pass to the port as given; a null reply gives null.
      return create(connection.invoiceCustomerQuery(idType, idNum));
   }

   public IOperationResponse addInvoiceCustomer(Integer idType,
         String idNumber, IInvoiceCustomerQueryResponse customerData) {
      // customerData must not be null, since getResponse is called on it before the port call.
      return create(connection.addInvoiceCustomer(idType, idNumber,
            (com.norsarel.cem.loyalty.xsd.InvoiceCustomerQueryResponse) customerData
                  .getResponse()));
   }

   public IUpdateLoyaltyResponse updateLoyaltyCustomer(String code,
         Integer type, String customerXmlData) {
      // Returns null without calling the port or reading any argument.
      return null;
   }

   public IOperationResponse updateInvoiceCustomerTradeName(Integer idType,
         String idNumber, String tradeName) {
      return create(connection.updateInvoiceCustomerTradeName(idType, idNumber,
            tradeName));
   }

   public IOperationResponse loyaltyAndPointsUpdate(Integer idType,
         String idNumber, Integer newPoints, IPromoVarsData promoVarsData,
         String cashier, String nroTarjeta, String trxType, String date,
         String branch, String pos, String sequence, Integer points,
         Integer redemptedPoints, String originalDate, String originalBranch,
         String originalPos, String originalSequence) {
      // Each log line joins its label and value with no separator; for example, idType 3 logs
      // "idType3".
      if (debug) {
         Log.group(LoyaltyConnection_1_21_0.class).info("idType" + idType);
         Log.group(LoyaltyConnection_1_21_0.class).info("idNumber" + idNumber);
         Log.group(LoyaltyConnection_1_21_0.class).info("newPoints" + newPoints);
         Log.group(LoyaltyConnection_1_21_0.class).info("cashier" + cashier);
         Log.group(LoyaltyConnection_1_21_0.class).info(
               "nroTarjeta" + nroTarjeta);
         Log.group(LoyaltyConnection_1_21_0.class).info("trxType" + trxType);
         Log.group(LoyaltyConnection_1_21_0.class).info("date" + date);
         Log.group(LoyaltyConnection_1_21_0.class).info("branch" + branch);
         Log.group(LoyaltyConnection_1_21_0.class).info("pos" + pos);
         Log.group(LoyaltyConnection_1_21_0.class).info("sequence" + sequence);
         Log.group(LoyaltyConnection_1_21_0.class).info("points" + points);
         Log.group(LoyaltyConnection_1_21_0.class).info(
               "redemptedPoints" + redemptedPoints);
         Log.group(LoyaltyConnection_1_21_0.class).info(
               "originalDate" + originalDate);
         Log.group(LoyaltyConnection_1_21_0.class).info(
               "originalBranch" + originalBranch);
         Log.group(LoyaltyConnection_1_21_0.class).info(
               "originalPos" + originalPos);
         Log.group(LoyaltyConnection_1_21_0.class).info(
               "originalSequence" + originalSequence);
         // promoVarsData's generated object is read here only for logging; the same cast is
         // repeated for the port call below.
         com.norsarel.cem.loyalty.xsd.PromoVarsData data = (com.norsarel.cem.loyalty.xsd.PromoVarsData) promoVarsData
               .getResponse();
         for (com.norsarel.cem.loyalty.xsd.PromoVarData d : data.getPromoVarData()) {
            Log.group(LoyaltyConnection_1_21_0.class).info(
                  "promo var" + d.getPromoVar());
            Log.group(LoyaltyConnection_1_21_0.class).info(
                  "promo cc" + d.getCostCenter());
            Log.group(LoyaltyConnection_1_21_0.class).info(
                  "promo value" + d.getValue());
         }
      }
      // promoVarsData must not be null, since getResponse is called on it whether or not debug is
      // on. The other arguments pass to the port as given and in the same order.
      return create(connection.loyaltyAndPointsUpdate(idType, idNumber,
            newPoints, (com.norsarel.cem.loyalty.xsd.PromoVarsData) promoVarsData
                  .getResponse(), cashier, nroTarjeta, trxType, date, branch,
            pos, sequence, points, redemptedPoints, originalDate,
            originalBranch, originalPos, originalSequence));
   }

   public IOperationResponse loyaltyAndPointsUpdateCustomerPromotions(Integer idType,
         String idNumber, Integer newPoints, IPromoVarsData promoVarsData,
         String cashier, String nroTarjeta, String trxType, String date,
         String branch, String pos, String sequence, Integer points,
         Integer redemptedPoints, String originalDate, String originalBranch,
         String originalPos, String originalSequence, ICustomerPromotions value) {
      // Returns null; the port is not called and no argument is used.
      return null;
   }

   public ILoyaltyQueryResponse loyaltyQueryWithCashierCardNum(Integer idType,
         String idNumber, String cashier, String nroTarjeta) {
      // A null reply gives null; otherwise the result wraps the generated reply, so its setters
      // change that same object.
      return create(connection.loyaltyQueryWithCashierCardNum(idType, idNumber,
            cashier, nroTarjeta));
   }

   public Version getVersion() {
      // Reports the client library's version constant, not a value read from the service.
      return LoyaltyClientVersion.VERSION;
   }

   public BindingProvider getConnection() {
      // The cast exposes the port's request context, for example to change the endpoint address.
      // Before connect this returns null, since casting null gives null.
      return (BindingProvider) connection;
   }
}
