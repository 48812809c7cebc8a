package com.norsarel.asr.layaway.ws;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for layawayRequest complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="layawayRequest"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="additionalData" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="cancel_fee_amount" type="{http://www.w3.org/2001/XMLSchema}long"/&gt;
 *         &lt;element name="cashier" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="customer_identification_number" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="customer_identification_type" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="customer_name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="customer_surname" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="date" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/&gt;
 *         &lt;element name="estimate_delivery_date" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/&gt;
 *         &lt;element name="layaway_id" type="{http://www.w3.org/2001/XMLSchema}long"/&gt;
 *         &lt;element name="layaway_type_id" type="{http://www.w3.org/2001/XMLSchema}long"/&gt;
 *         &lt;element name="min_advance_amount" type="{http://www.w3.org/2001/XMLSchema}long"/&gt;
 *         &lt;element name="payments" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="pos" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="salesman_id" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="salesman_name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="seller_commission_amount" type="{http://www.w3.org/2001/XMLSchema}long"/&gt;
 *         &lt;element name="sequence" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="store" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="total_amount" type="{http://www.w3.org/2001/XMLSchema}long"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "layawayRequest", propOrder = {
    "additionalData",
    "cancelFeeAmount",
    "cashier",
    "customerIdentificationNumber",
    "customerIdentificationType",
    "customerName",
    "customerSurname",
    "date",
    "estimateDeliveryDate",
    "layawayId",
    "layawayTypeId",
    "minAdvanceAmount",
    "payments",
    "pos",
    "salesmanId",
    "salesmanName",
    "sellerCommissionAmount",
    "sequence",
    "store",
    "totalAmount"
})
public class LayawayRequest implements Serializable{

    // Class-level comment: every field is bound directly by JAXB (FIELD access), so renaming a
    // Java field changes nothing on the wire, but the name must still match its entry in propOrder
    // or the JAXB context fails to build. The propOrder list fixes the element order of the schema
    // sequence; reordering it changes the XML that is produced.
    protected String additionalData;
    // The Java name differs from the XML element name, so the element name must stay as given
    // here. Primitive long fields are always written, with 0 when never set, which matches the
    // schema declaring them without minOccurs="0".
    @XmlElement(name = "cancel_fee_amount")
    protected long cancelFeeAmount;
    protected String cashier;
    // Only fields whose XML name differs from the Java name carry an explicit element name; the
    // others default to the field name.
    @XmlElement(name = "customer_identification_number")
    protected String customerIdentificationNumber;
    // A primitive int cannot be null, so an unset identification type marshals as 0 and is
    // indistinguishable from an explicit 0.
    @XmlElement(name = "customer_identification_type")
    protected int customerIdentificationType;
    @XmlElement(name = "customer_name")
    protected String customerName;
    @XmlElement(name = "customer_surname")
    protected String customerSurname;
    // The dateTime schema type makes JAXB write the full date and time form. A null calendar is
    // left out, which minOccurs="0" permits.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar date;
    @XmlElement(name = "estimate_delivery_date")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar estimateDeliveryDate;
    // As a primitive long, an unset id is sent as 0 rather than omitted.
    @XmlElement(name = "layaway_id")
    protected long layawayId;
    @XmlElement(name = "layaway_type_id")
    protected long layawayTypeId;
    @XmlElement(name = "min_advance_amount")
    protected long minAdvanceAmount;
    // Unset payments is sent as 0, because the element is required and the field is primitive.
    protected int payments;
    protected String pos;
    @XmlElement(name = "salesman_id")
    protected String salesmanId;
    @XmlElement(name = "salesman_name")
    protected String salesmanName;
    @XmlElement(name = "seller_commission_amount")
    protected long sellerCommissionAmount;
    protected String sequence;
    protected String store;
    // The amount fields are long and not decimal, so any fractional part has to be carried by a
    // convention outside this class.
    @XmlElement(name = "total_amount")
    protected long totalAmount;

    /**
     * Gets the value of the additionalData property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAdditionalData() {
        // Returns the same reference the field holds; String values are immutable, so callers
        // cannot alter this object through it.
        return additionalData;
    }

    /**
     * Sets the value of the additionalData property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAdditionalData(String value) {
        this.additionalData = value;
    }

    /**
     * Gets the value of the cancelFeeAmount property.
     * 
     */
    public long getCancelFeeAmount() {
        return cancelFeeAmount;
    }

    /**
     * Sets the value of the cancelFeeAmount property.
     * 
     */
    public void setCancelFeeAmount(long value) {
        this.cancelFeeAmount = value;
    }

    /**
     * Gets the value of the cashier property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCashier() {
        return cashier;
    }

    /**
     * Sets the value of the cashier property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCashier(String value) {
        this.cashier = value;
    }

    /**
     * Gets the value of the customerIdentificationNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomerIdentificationNumber() {
        return customerIdentificationNumber;
    }

    /**
     * Sets the value of the customerIdentificationNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomerIdentificationNumber(String value) {
        this.customerIdentificationNumber = value;
    }

    /**
     * Gets the value of the customerIdentificationType property.
     * 
     */
    public int getCustomerIdentificationType() {
        return customerIdentificationType;
    }

    /**
     * Sets the value of the customerIdentificationType property.
     * 
     */
    public void setCustomerIdentificationType(int value) {
        this.customerIdentificationType = value;
    }

    /**
     * Gets the value of the customerName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomerName() {
        return customerName;
    }

    /**
     * Sets the value of the customerName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomerName(String value) {
        this.customerName = value;
    }

    /**
     * Gets the value of the customerSurname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomerSurname() {
        return customerSurname;
    }

    /**
     * Sets the value of the customerSurname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomerSurname(String value) {
        this.customerSurname = value;
    }

    /**
     * Gets the value of the date property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getDate() {
        // Returns the live XMLGregorianCalendar, which is mutable, so changes a caller makes
        // through the returned object also change this request.
        return date;
    }

    /**
     * Sets the value of the date property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setDate(XMLGregorianCalendar value) {
        // Stores the caller's calendar object itself, so any later change the caller makes to that
        // calendar shows up in this request.
        this.date = value;
    }

    /**
     * Gets the value of the estimateDeliveryDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getEstimateDeliveryDate() {
        // Returns the live mutable calendar, the same as the date field.
        return estimateDeliveryDate;
    }

    /**
     * Sets the value of the estimateDeliveryDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setEstimateDeliveryDate(XMLGregorianCalendar value) {
        // Keeps the caller's reference instead of taking a copy.
        this.estimateDeliveryDate = value;
    }

    /**
     * Gets the value of the layawayId property.
     * 
     */
    public long getLayawayId() {
        return layawayId;
    }

    /**
     * Sets the value of the layawayId property.
     * 
     */
    public void setLayawayId(long value) {
        this.layawayId = value;
    }

    /**
     * Gets the value of the layawayTypeId property.
     * 
     */
    public long getLayawayTypeId() {
        return layawayTypeId;
    }

    /**
     * Sets the value of the layawayTypeId property.
     * 
     */
    public void setLayawayTypeId(long value) {
        this.layawayTypeId = value;
    }

    /**
     * Gets the value of the minAdvanceAmount property.
     * 
     */
    public long getMinAdvanceAmount() {
        return minAdvanceAmount;
    }

    /**
     * Sets the value of the minAdvanceAmount property.
     * 
     */
    public void setMinAdvanceAmount(long value) {
        this.minAdvanceAmount = value;
    }

    /**
     * Gets the value of the payments property.
     * 
     */
    public int getPayments() {
        return payments;
    }

    /**
     * Sets the value of the payments property.
     * 
     */
    public void setPayments(int value) {
        this.payments = value;
    }

    /**
     * Gets the value of the pos property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPos() {
        return pos;
    }

    /**
     * Sets the value of the pos property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPos(String value) {
        this.pos = value;
    }

    /**
     * Gets the value of the salesmanId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSalesmanId() {
        return salesmanId;
    }

    /**
     * Sets the value of the salesmanId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSalesmanId(String value) {
        this.salesmanId = value;
    }

    /**
     * Gets the value of the salesmanName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSalesmanName() {
        return salesmanName;
    }

    /**
     * Sets the value of the salesmanName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSalesmanName(String value) {
        this.salesmanName = value;
    }

    /**
     * Gets the value of the sellerCommissionAmount property.
     * 
     */
    public long getSellerCommissionAmount() {
        return sellerCommissionAmount;
    }

    /**
     * Sets the value of the sellerCommissionAmount property.
     * 
     */
    public void setSellerCommissionAmount(long value) {
        this.sellerCommissionAmount = value;
    }

    /**
     * Gets the value of the sequence property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSequence() {
        return sequence;
    }

    /**
     * Sets the value of the sequence property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSequence(String value) {
        this.sequence = value;
    }

    /**
     * Gets the value of the store property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStore() {
        return store;
    }

    /**
     * Sets the value of the store property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStore(String value) {
        this.store = value;
    }

    /**
     * Gets the value of the totalAmount property.
     * 
     */
    public long getTotalAmount() {
        return totalAmount;
    }

    /**
     * Sets the value of the totalAmount property.
     * 
     */
    public void setTotalAmount(long value) {
        this.totalAmount = value;
    }

}
