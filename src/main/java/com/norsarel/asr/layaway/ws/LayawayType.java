package com.norsarel.asr.layaway.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for layawayType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="layawayType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="advance" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="allow_bigger_payment" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="allow_smaller_payment" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="allowed_tenders" type="{http://www.w3.org/2001/XMLSchema}long" maxOccurs="unbounded" minOccurs="0" nillable="true"/&gt;
 *         &lt;element name="cancel_fee_amount" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="days_between_payments" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="layaway_type_id" type="{http://www.w3.org/2001/XMLSchema}long"/&gt;
 *         &lt;element name="max_items" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="max_payments" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="presale_delivery_date" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/&gt;
 *         &lt;element name="presale_tolerance_days" type="{http://www.w3.org/2001/XMLSchema}int"/&gt;
 *         &lt;element name="seller_commission_amount" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="type" type="typeEnum" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "layawayType", propOrder = {
    "advance",
    "allowBiggerPayment",
    "allowSmallerPayment",
    "allowedTenders",
    "cancelFeeAmount",
    "daysBetweenPayments",
    "description",
    "layawayTypeId",
    "maxItems",
    "maxPayments",
    "presaleDeliveryDate",
    "presaleToleranceDays",
    "sellerCommissionAmount",
    "type"
})
public class LayawayType {

    // Class-level comment: FIELD access binds each field directly to its element. Unlike the
    // request, amounts such as advance, cancel fee and seller commission are strings here, so they
    // must be parsed before any arithmetic with the long amounts in LayawayRequest.
    protected String advance;
    @XmlElement(name = "allow_bigger_payment")
    protected boolean allowBiggerPayment;
    @XmlElement(name = "allow_smaller_payment")
    protected boolean allowSmallerPayment;
    // With nillable=true, a null entry in the list is written as an element marked xsi:nil instead
    // of being dropped, so null elements survive a round trip. There is no setter, so the list can
    // only be changed through the getter.
    @XmlElement(name = "allowed_tenders", nillable = true)
    protected List<Long> allowedTenders;
    // This is a string, unlike the long cancel_fee_amount in the request, so converting between
    // the two types needs parsing and can fail on text that is not numeric.
    @XmlElement(name = "cancel_fee_amount")
    protected String cancelFeeAmount;
    // A primitive int, so a missing element reads as 0 rather than null.
    @XmlElement(name = "days_between_payments")
    protected int daysBetweenPayments;
    protected String description;
    @XmlElement(name = "layaway_type_id")
    protected long layawayTypeId;
    @XmlElement(name = "max_items")
    protected int maxItems;
    @XmlElement(name = "max_payments")
    protected int maxPayments;
    // A null value leaves the element out of the XML, as minOccurs="0" allows.
    @XmlElement(name = "presale_delivery_date")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar presaleDeliveryDate;
    @XmlElement(name = "presale_tolerance_days")
    protected int presaleToleranceDays;
    @XmlElement(name = "seller_commission_amount")
    protected String sellerCommissionAmount;
    // A null value omits the element. The permitted values come from the typeEnum schema type.
    protected TypeEnum type;

    /**
     * Gets the value of the advance property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAdvance() {
        return advance;
    }

    /**
     * Sets the value of the advance property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAdvance(String value) {
        this.advance = value;
    }

    /**
     * Gets the value of the allowBiggerPayment property.
     * 
     */
    public boolean isAllowBiggerPayment() {
        return allowBiggerPayment;
    }

    /**
     * Sets the value of the allowBiggerPayment property.
     * 
     */
    public void setAllowBiggerPayment(boolean value) {
        this.allowBiggerPayment = value;
    }

    /**
     * Gets the value of the allowSmallerPayment property.
     * 
     */
    public boolean isAllowSmallerPayment() {
        return allowSmallerPayment;
    }

    /**
     * Sets the value of the allowSmallerPayment property.
     * 
     */
    public void setAllowSmallerPayment(boolean value) {
        this.allowSmallerPayment = value;
    }

    /**
     * Gets the value of the allowedTenders property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the allowedTenders property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAllowedTenders().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Long }
     * 
     * 
     */
    public List<Long> getAllowedTenders() {
        // Lazily creates the list so the getter never returns null. This also means an absent
        // element and an empty list look the same to callers.
        if (allowedTenders == null) {
            allowedTenders = new ArrayList<Long>();
        }
        // Returns the live list rather than a copy, so a caller's additions become part of what
        // gets marshalled.
        return this.allowedTenders;
    }

    /**
     * Gets the value of the cancelFeeAmount property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCancelFeeAmount() {
        return cancelFeeAmount;
    }

    /**
     * Sets the value of the cancelFeeAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCancelFeeAmount(String value) {
        this.cancelFeeAmount = value;
    }

    /**
     * Gets the value of the daysBetweenPayments property.
     * 
     */
    public int getDaysBetweenPayments() {
        return daysBetweenPayments;
    }

    /**
     * Sets the value of the daysBetweenPayments property.
     * 
     */
    public void setDaysBetweenPayments(int value) {
        this.daysBetweenPayments = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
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
     * Gets the value of the maxItems property.
     * 
     */
    public int getMaxItems() {
        return maxItems;
    }

    /**
     * Sets the value of the maxItems property.
     * 
     */
    public void setMaxItems(int value) {
        this.maxItems = value;
    }

    /**
     * Gets the value of the maxPayments property.
     * 
     */
    public int getMaxPayments() {
        return maxPayments;
    }

    /**
     * Sets the value of the maxPayments property.
     * 
     */
    public void setMaxPayments(int value) {
        this.maxPayments = value;
    }

    /**
     * Gets the value of the presaleDeliveryDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getPresaleDeliveryDate() {
        return presaleDeliveryDate;
    }

    /**
     * Sets the value of the presaleDeliveryDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setPresaleDeliveryDate(XMLGregorianCalendar value) {
        this.presaleDeliveryDate = value;
    }

    /**
     * Gets the value of the presaleToleranceDays property.
     * 
     */
    public int getPresaleToleranceDays() {
        return presaleToleranceDays;
    }

    /**
     * Sets the value of the presaleToleranceDays property.
     * 
     */
    public void setPresaleToleranceDays(int value) {
        this.presaleToleranceDays = value;
    }

    /**
     * Gets the value of the sellerCommissionAmount property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSellerCommissionAmount() {
        return sellerCommissionAmount;
    }

    /**
     * Sets the value of the sellerCommissionAmount property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSellerCommissionAmount(String value) {
        this.sellerCommissionAmount = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link TypeEnum }
     *     
     */
    public TypeEnum getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link TypeEnum }
     *     
     */
    public void setType(TypeEnum value) {
        this.type = value;
    }

}
