package com.norsarel.asr.layaway.ws;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for layaway complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="layaway">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="actual_delivery_date" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="additionalData" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="allow_bigger_payment" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="allow_smaller_payment" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="allowed_tenders" type="{http://www.w3.org/2001/XMLSchema}long" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="amount_due" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="cancel_fee_amount" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="creation_date" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="creation_store" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="customer_identification_number" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="customer_identification_type" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="customer_name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="customer_surname" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="days_between_payments" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="due_date" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="estimate_delivery_date" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="installment_due_count" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="items" type="item" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="layaway_id" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="layaway_type_id" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="location" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="max_items" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="max_payment" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="min_advance_amount" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="min_payment" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="payments" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="plans" type="plan" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="presale_delivery_date" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="presale_tolerance_days" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="salesman_id" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="salesman_name" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="seller_commission_amount" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="sold_date" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="status" type="layawayStatusEnum" minOccurs="0"/>
 *         &lt;element name="suggested_payment" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="total_amount" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="type" type="layawayTypeEnum" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "layaway", propOrder = {
    "actualDeliveryDate",
    "additionalData",
    "allowBiggerPayment",
    "allowSmallerPayment",
    "allowedTenders",
    "amountDue",
    "cancelFeeAmount",
    "creationDate",
    "creationStore",
    "customerIdentificationNumber",
    "customerIdentificationType",
    "customerName",
    "customerSurname",
    "daysBetweenPayments",
    "description",
    "dueDate",
    "estimateDeliveryDate",
    "installmentDueCount",
    "items",
    "layawayId",
    "layawayTypeId",
    "location",
    "maxItems",
    "maxPayment",
    "minAdvanceAmount",
    "minPayment",
    "payments",
    "plans",
    "presaleDeliveryDate",
    "presaleToleranceDays",
    "salesmanId",
    "salesmanName",
    "sellerCommissionAmount",
    "soldDate",
    "status",
    "suggestedPayment",
    "totalAmount",
    "type"
})
public class Layaway
    implements Serializable
{

    // In this class, dates, strings and enums are omitted from XML when null, matching their
    // minOccurs="0". Primitive fields are always written, as 0 or false when unset. propOrder
    // names the Java fields, and the snake_case annotation names are what goes in the message.
    @XmlElement(name = "actual_delivery_date")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar actualDeliveryDate;
    // Has no annotation, so the element name stays additionalData, in camel case unlike most
    // elements here.
    protected String additionalData;
    // A primitive boolean, so false and a missing element cannot be told apart.
    @XmlElement(name = "allow_bigger_payment")
    protected boolean allowBiggerPayment;
    @XmlElement(name = "allow_smaller_payment")
    protected boolean allowSmallerPayment;
    // Typed as List of Long so entries can be null, each written as an xsi:nil element. An empty
    // list writes no allowed_tenders element.
    @XmlElement(name = "allowed_tenders", nillable = true)
    protected List<Long> allowedTenders;
    // Stored as given. Nothing in this class keeps amountDue consistent with totalAmount or the
    // payment fields.
    @XmlElement(name = "amount_due")
    protected long amountDue;
    @XmlElement(name = "cancel_fee_amount")
    protected long cancelFeeAmount;
    // Getters return this same calendar object rather than a copy, so changing a returned calendar
    // changes the layaway.
    @XmlElement(name = "creation_date")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar creationDate;
    @XmlElement(name = "creation_store")
    protected String creationStore;
    @XmlElement(name = "customer_identification_number")
    protected String customerIdentificationNumber;
    // A plain int code with no check on its value. It is 0 when unset.
    @XmlElement(name = "customer_identification_type")
    protected int customerIdentificationType;
    @XmlElement(name = "customer_name")
    protected String customerName;
    @XmlElement(name = "customer_surname")
    protected String customerSurname;
    // 0 when unset. Nothing here requires a positive interval.
    @XmlElement(name = "days_between_payments")
    protected int daysBetweenPayments;
    // Has no annotation, so the element name is description.
    protected String description;
    @XmlElement(name = "due_date")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dueDate;
    @XmlElement(name = "estimate_delivery_date")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar estimateDeliveryDate;
    // 0 when unset. It is not checked against plans or payments here.
    @XmlElement(name = "installment_due_count")
    protected int installmentDueCount;
    // May contain null entries, written as xsi:nil. An empty list writes no items element.
    @XmlElement(nillable = true)
    protected List<Item> items;
    // 0 when unset, so this class cannot tell an unset id from id 0.
    @XmlElement(name = "layaway_id")
    protected long layawayId;
    @XmlElement(name = "layaway_type_id")
    protected long layawayTypeId;
    // Has no annotation, so the element name is location.
    protected String location;
    // Not checked against the size of items here.
    @XmlElement(name = "max_items")
    protected int maxItems;
    // maxPayment, minAdvanceAmount and minPayment are stored independently. No ordering between
    // them is enforced here.
    @XmlElement(name = "max_payment")
    protected long maxPayment;
    @XmlElement(name = "min_advance_amount")
    protected long minAdvanceAmount;
    @XmlElement(name = "min_payment")
    protected long minPayment;
    // A primitive int, so it is always written and is 0 when unset, even though the schema marks
    // payments as optional.
    protected int payments;
    // May contain null entries, written as xsi:nil. An empty list writes no plans element.
    @XmlElement(nillable = true)
    protected List<Plan> plans;
    @XmlElement(name = "presale_delivery_date")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar presaleDeliveryDate;
    // 0 when unset. Any use of it together with presaleDeliveryDate happens outside this class.
    @XmlElement(name = "presale_tolerance_days")
    protected int presaleToleranceDays;
    @XmlElement(name = "salesman_id")
    protected String salesmanId;
    @XmlElement(name = "salesman_name")
    protected String salesmanName;
    // 0 when unset, like every long amount here.
    @XmlElement(name = "seller_commission_amount")
    protected long sellerCommissionAmount;
    @XmlElement(name = "sold_date")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar soldDate;
    // Maps to the schema type layawayStatusEnum. When null, the status element is omitted.
    protected StatusEnum status;
    @XmlElement(name = "suggested_payment")
    protected long suggestedPayment;
    @XmlElement(name = "total_amount")
    protected long totalAmount;
    // Maps to the schema type layawayTypeEnum. When null, the type element is omitted.
    protected TypeEnum type;

    /**
     * Gets the value of the actualDeliveryDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getActualDeliveryDate() {
        // Returns the stored calendar itself, so changes made through it affect this object. May
        // be null because the element is optional.
        return actualDeliveryDate;
    }

    /**
     * Sets the value of the actualDeliveryDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setActualDeliveryDate(XMLGregorianCalendar value) {
        this.actualDeliveryDate = value;
    }

    /**
     * Gets the value of the additionalData property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAdditionalData() {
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
        // Created on first access, so this never returns null and tenders are added through the
        // returned list.
        if (allowedTenders == null) {
            allowedTenders = new ArrayList<Long>();
        }
        return this.allowedTenders;
    }

    /**
     * Gets the value of the amountDue property.
     * 
     */
    public long getAmountDue() {
        return amountDue;
    }

    /**
     * Sets the value of the amountDue property.
     * 
     */
    public void setAmountDue(long value) {
        this.amountDue = value;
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
     * Gets the value of the creationDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getCreationDate() {
        return creationDate;
    }

    /**
     * Sets the value of the creationDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setCreationDate(XMLGregorianCalendar value) {
        this.creationDate = value;
    }

    /**
     * Gets the value of the creationStore property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCreationStore() {
        return creationStore;
    }

    /**
     * Sets the value of the creationStore property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCreationStore(String value) {
        this.creationStore = value;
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
     * Gets the value of the dueDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getDueDate() {
        return dueDate;
    }

    /**
     * Sets the value of the dueDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setDueDate(XMLGregorianCalendar value) {
        this.dueDate = value;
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
        this.estimateDeliveryDate = value;
    }

    /**
     * Gets the value of the installmentDueCount property.
     * 
     */
    public int getInstallmentDueCount() {
        return installmentDueCount;
    }

    /**
     * Sets the value of the installmentDueCount property.
     * 
     */
    public void setInstallmentDueCount(int value) {
        this.installmentDueCount = value;
    }

    /**
     * Gets the value of the items property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the items property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getItems().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Item }
     * 
     * 
     */
    public List<Item> getItems() {
        // Created on first access, so this never returns null.
        if (items == null) {
            items = new ArrayList<Item>();
        }
        return this.items;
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
     * Gets the value of the location property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocation() {
        return location;
    }

    /**
     * Sets the value of the location property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocation(String value) {
        this.location = value;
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
     * Gets the value of the maxPayment property.
     * 
     */
    public long getMaxPayment() {
        return maxPayment;
    }

    /**
     * Sets the value of the maxPayment property.
     * 
     */
    public void setMaxPayment(long value) {
        this.maxPayment = value;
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
     * Gets the value of the minPayment property.
     * 
     */
    public long getMinPayment() {
        return minPayment;
    }

    /**
     * Sets the value of the minPayment property.
     * 
     */
    public void setMinPayment(long value) {
        this.minPayment = value;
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
     * Gets the value of the plans property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the plans property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPlans().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Plan }
     * 
     * 
     */
    public List<Plan> getPlans() {
        // Created on first access, so this never returns null.
        if (plans == null) {
            plans = new ArrayList<Plan>();
        }
        return this.plans;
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
     * Gets the value of the soldDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getSoldDate() {
        return soldDate;
    }

    /**
     * Sets the value of the soldDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setSoldDate(XMLGregorianCalendar value) {
        this.soldDate = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link StatusEnum }
     *     
     */
    public StatusEnum getStatus() {
        // May be null, since the status element is optional.
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link StatusEnum }
     *     
     */
    public void setStatus(StatusEnum value) {
        this.status = value;
    }

    /**
     * Gets the value of the suggestedPayment property.
     * 
     */
    public long getSuggestedPayment() {
        return suggestedPayment;
    }

    /**
     * Sets the value of the suggestedPayment property.
     * 
     */
    public void setSuggestedPayment(long value) {
        this.suggestedPayment = value;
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

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link TypeEnum }
     *     
     */
    public TypeEnum getType() {
        // May be null, since the type element is optional.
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
