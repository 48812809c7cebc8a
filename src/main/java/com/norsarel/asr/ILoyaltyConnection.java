/*
 * Declares a client for a loyalty and invoice customer web service. Its nested types wrap JAXB
 * data, mostly as JAXBElement<String>, so a present value, an empty one and an absent one stay
 * distinct. Factory methods build the request objects and the service calls return response views.
 * connect comes in two forms, and getConnection exposes the BindingProvider so callers can
 * reconfigure the endpoint.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Version;

import java.net.URL;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

public interface ILoyaltyConnection
{

  /**
   * Error code and message come first; the error code is a boxed Integer, so callers must handle
   * null before comparing.
   */
  interface IInvoiceCustomerQueryResponse
  {
    public Integer getErrorCode();

    public JAXBElement<String> getErrorMessage();

    public void setTradeName(JAXBElement<String> value);

    public JAXBElement<String> getTradeName();

    public JAXBElement<String> getName();

    public JAXBElement<String> getSurname();

    public JAXBElement<String> getThirdname();

    public JAXBElement<String> getStreetName();

    public JAXBElement<String> getStreetNumber();

    public JAXBElement<String> getCity();

    public JAXBElement<String> getEmail();

    /**
     * The ten reserved fields have separate getters here, while ILoyaltyQueryResponse reads its
     * reserved fields by number.
     */
    public JAXBElement<String> getReservedField1();

    public JAXBElement<String> getReservedField2();

    public JAXBElement<String> getReservedField3();

    public JAXBElement<String> getReservedField4();

    public JAXBElement<String> getReservedField5();

    public JAXBElement<String> getReservedField6();

    public JAXBElement<String> getReservedField7();

    public JAXBElement<String> getReservedField8();

    public JAXBElement<String> getReservedField9();

    public JAXBElement<String> getReservedField10();

    public JAXBElement<String> getDistrict();

    public Short getDispatchGuide();

    /**
     * The getter is spelled getAdresses and returns a wrapper whose getAdress gives the list of
     * addresses.
     */
    public IAddresses getAdresses();

    public JAXBElement<String> getState();

    public void setStreetName(JAXBElement<String> streetName);

    public void setStreetNumber(JAXBElement<String> streetNumber);

    public void setApartmentNumber(JAXBElement<String> apartmentNumber);

    public void setDistrict(JAXBElement<String> district);

    public void setCity(JAXBElement<String> city);

    public void setReservedField1(JAXBElement<String> reservedField1);

    public void setDispatchGuide(Short dispatchGuide);

    /**
     * Returns an untyped Object, so any caller must cast it.
     */
    public Object getResponse();
  }

  interface IAddresses
  {

    public List<IAddress> getAdress();

  }

  interface IAddress
  {
    public JAXBElement<String> getCity();

    public JAXBElement<String> getEstate();

    public JAXBElement<String> getStreetName();

    public JAXBElement<String> getStreetNumber();

    public JAXBElement<String> getZipCode();

    public JAXBElement<String> getDistrict();
  }

  /**
   * Only promoVar and value can be set; the cost center can only be read.
   */
  interface IPromoVarData
  {
    public Object getResponse();

    public void setPromoVar(Integer promoVar);

    public void setValue(Integer value);

    public Integer getCostCenter();

    public Integer getPromoVar();

    public Integer getValue();

  }

  /**
   * Groups IPromoVarData entries; loyaltyAndPointsUpdate and
   * ILoyaltyQueryResponse.setPromoVarsData both accept it.
   */
  interface IPromoVarsData
  {

    public void add(IPromoVarData promoVarData);

    public List<IPromoVarData> getPromoVarData();

    public Object getResponse();
  }

  interface ILoyaltyQueryResponse
  {

    public Integer getErrorCode();

    public JAXBElement<String> getErrorMessage();

    public JAXBElement<String> getDbIdType();

    public JAXBElement<String> getDbIdNumber();

    public JAXBElement<String> getDbCardNumber();

    public Integer getPoints();

    public JAXBElement<String> getId();

    public IPromoVarsData getPromoVarsData();

    public JAXBElement<String> getBirthdate();

    public JAXBElement<String> getName();

    public JAXBElement<String> getSurname();

    public JAXBElement<String> getThirdName();

    public JAXBElement<String> getEmail();

    public JAXBElement<String> getGender();

    public JAXBElement<String> getPhone();

    public JAXBElement<String> getCity();

    public JAXBElement<String> getDistrict();

    public JAXBElement<String> getApartmentNumber();

    public JAXBElement<String> getStreetName();

    public JAXBElement<String> getStreetNumber();

    public JAXBElement<String> getMobile();

    public JAXBElement<String> getState();

    public JAXBElement<String> getZipCode();

    public Integer getLevel();

    public List<String> getCustomerPromotions();

    public void setErrorCode(Integer errorCode);

    public void setErrorMessage(JAXBElement<String> value);

    public void setApartmentNumber(JAXBElement<String> value);

    public void setBirthdate(JAXBElement<String> value);

    public void setCity(JAXBElement<String> value);

    public void setDistrict(JAXBElement<String> value);

    public void setEmail(JAXBElement<String> value);

    public void setGender(JAXBElement<String> value);

    public void setId(JAXBElement<String> value);

    public void setLevel(Integer value);

    public void setMobile(JAXBElement<String> value);

    public void setName(JAXBElement<String> value);

    public void setPhone(JAXBElement<String> value);

    public void setPoints(Integer value);

    /**
     * This setter is the one that takes a QName with a plain value, while the others receive an
     * already built JAXBElement.
     */
    public void setPromoVarsData(QName qName, IPromoVarsData promoVarsData);

    public void setState(JAXBElement<String> value);

    public void setStreetName(JAXBElement<String> value);

    public void setStreetNumber(JAXBElement<String> value);

    public void setSurname(JAXBElement<String> value);

    public JAXBElement<String> getPointsBalanceDate();

    public Long getPointsToExpire();

    /**
     * Selects a reserved field by number; the valid range depends on the implementation.
     */
    public JAXBElement<String> getReservedField(int number);

    public JAXBElement<String> getExpirationDate();

  }

  /**
   * Shares its simple name with the gift card IOperationResponse in another package; the two types
   * are unrelated, so imports must pick the right one.
   */
  interface IOperationResponse
  {
    public Integer getErrorCode();

    public JAXBElement<String> getErrorMessage();
  }

  /**
   * Uses a plain String and int instead of JAXB wrappers, so its error code is never null.
   */
  interface IUpdateLoyaltyResponse
  {
    /**
     * Obtiene el identificador único del cliente.
     * 
     * @return Identificador del cliente
     */
    public abstract String getId();

    /**
     * Setea el identificador del cliente
     * 
     * @param id
     *          Identificador
     */
    public abstract void setId(String id);

    /**
     * Código de error de la operación
     * 
     * @return Código de error.
     */
    public abstract int getErrorCode();

    /**
     * Setea el error code
     * 
     * @param errorCode
     */
    public abstract void setErrorCode(int errorCode);

  }

  public interface ICustomerPromotions
  {
    public List<String> getCustPromotions();

    public void add(String promocion);
  }

  /**
   * Versión de la libreria.
   * 
   * @return {@link Version} de la libreria.
   */
  public Version getVersion();

  /**
   * The create methods let callers build request and response objects without depending on the
   * implementation classes.
   */
  public IInvoiceCustomerQueryResponse createInvoiceCustomerQueryResponse();

  public ILoyaltyQueryResponse createLoyaltyQueryResponse();

  /**
   * Wraps raw customer XML text in the JAXBElement form that the service expects.
   */
  public JAXBElement<String> createUpdateLoyaltyCustomerCustomerXmlData(String value);

  public IPromoVarsData createPromoVarsData();

  public ICustomerPromotions createCustomerPromotions();

  public IPromoVarData createPromoVarData();

  /**
   * Crea la conexión al servicio web con la informacion básica.
   * 
   * @param uri
   *          {@link URL} del webservice
   * @param qName
   */
  public void connect(URL uri, QName qName);

  /**
   * Crea la conexión al servicio web.
   */
  public void connect();

  /**
   * 
   * @param storeNumber
   *          Número de la tienda.
   * @param tradeName
   *          Nombre del cliente.
   * 
   * @return Respuesta del servidor.
   */
  public IInvoiceCustomerQueryResponse invoiceCustomerQuery(Integer storeNumber, String tradeName);

  /**
   * Permite indicar que se ha creado una factura y ha sido imprimida, por lo
   * tanto se debe persistir cualquier otro cambio que se haya realizado en el
   * maestro de clientes para facturas.
   * 
   * @param storeNumber
   *          Número de la tienda
   * @param tradeName
   *          Nombre del cliente
   * 
   * @return Respuesta del servidor
   */
  public IOperationResponse addInvoiceCustomer(Integer storeNumber, String tradeName, IInvoiceCustomerQueryResponse invoiceCustomerQueryResponse);

  /**
   * Takes the old and the new trade name, both as Strings in adjacent positions, so swapping them
   * still compiles.
   */
  public IOperationResponse updateInvoiceCustomerTradeName(Integer storeNumber, String oldTradeName, String newTradeName);

  /**
   * The customer data travels as one XML string, unlike the point updates, which take separate
   * fields.
   */
  public IUpdateLoyaltyResponse updateLoyaltyCustomer(String customerXmlData, Integer store, String employee);

  /**
   * The parameters are positional, and many neighbouring Strings share the same type, so a
   * reordered argument compiles silently; boxed Integers allow null.
   */
  public IOperationResponse loyaltyAndPointsUpdate(Integer storeNumber, String customerId, Integer cashPoints, IPromoVarsData promoVarsData, String cardNumber, String idType, String idNumber, String name, String surname, String email, String phone, Integer points, Integer level, String birthdate, String gender, String district, String city);

  /**
   * Has the same parameters in the same order as loyaltyAndPointsUpdate, plus a customer
   * promotions list at the end.
   */
  public IOperationResponse loyaltyAndPointsUpdateCustomerPromotions(Integer storeNumber, String customerId, Integer cashPoints, IPromoVarsData promoVarsData, String cardNumber, String idType, String idNumber, String name, String surname, String email, String phone, Integer points, Integer level, String birthdate, String gender, String district, String city, ICustomerPromotions customerPromotions);

  /**
   * Besides the store, the query takes a customer, a phone and a cashier card number, all as
   * Strings.
   */
  public ILoyaltyQueryResponse loyaltyQueryWithCashierCardNum(Integer store, String customer, String phone, String cashierCardNumber);

  /**
   * Devuelve el {@link BindingProvider} para configurar el endpoint de la
   * conexión en caso de verificaciones.
   * 
   * @return {@link BindingProvider} de la conexión.
   */
  public BindingProvider getConnection();

}
