package com.norsarel.asr.layaway.ws;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for item complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="item">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="item_code" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="item_description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="orderId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="quantity" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="rewards" type="reward" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="total_discount" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="total_net_price" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="total_net_price_override" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="unit_price" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "item", propOrder = {
    "itemCode",
    "itemDescription",
    "orderId",
    "quantity",
    "rewards",
    "totalDiscount",
    "totalNetPrice",
    "totalNetPriceOverride",
    "unitPrice"
})
public class Item
    implements Serializable
{

    // propOrder lists the Java field names, while the snake_case names in these annotations are
    // what appears in XML. Renaming a field means updating propOrder; renaming an element changes
    // the message.
    @XmlElement(name = "item_code")
    protected String itemCode;
    @XmlElement(name = "item_description")
    protected String itemDescription;
    // Has no annotation, so the element name is the field name, orderId.
    protected String orderId;
    // A primitive int, so it is always written and is 0 when unset.
    protected int quantity;
    // May hold null entries, each written as an xsi:nil element. An empty list writes no rewards
    // element.
    @XmlElement(nillable = true)
    protected List<Reward> rewards;
    // All four amounts are primitive longs, so they are always written and are 0 when unset. No
    // relation between them is enforced here; each setter stores its value as given.
    @XmlElement(name = "total_discount")
    protected long totalDiscount;
    @XmlElement(name = "total_net_price")
    protected long totalNetPrice;
    @XmlElement(name = "total_net_price_override")
    protected long totalNetPriceOverride;
    @XmlElement(name = "unit_price")
    protected long unitPrice;

    /**
     * Gets the value of the itemCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getItemCode() {
        return itemCode;
    }

    /**
     * Sets the value of the itemCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setItemCode(String value) {
        this.itemCode = value;
    }

    /**
     * Gets the value of the itemDescription property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getItemDescription() {
        return itemDescription;
    }

    /**
     * Sets the value of the itemDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setItemDescription(String value) {
        this.itemDescription = value;
    }

    /**
     * Gets the value of the orderId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Sets the value of the orderId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrderId(String value) {
        this.orderId = value;
    }

    /**
     * Gets the value of the quantity property.
     * 
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     * 
     */
    public void setQuantity(int value) {
        this.quantity = value;
    }

    /**
     * Gets the value of the rewards property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the rewards property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRewards().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Reward }
     * 
     * 
     */
    public List<Reward> getRewards() {
        // Created on first access, so getRewards never returns null.
        if (rewards == null) {
            rewards = new ArrayList<Reward>();
        }
        return this.rewards;
    }

    /**
     * Gets the value of the totalDiscount property.
     * 
     */
    public long getTotalDiscount() {
        return totalDiscount;
    }

    /**
     * Sets the value of the totalDiscount property.
     * 
     */
    public void setTotalDiscount(long value) {
        this.totalDiscount = value;
    }

    /**
     * Gets the value of the totalNetPrice property.
     * 
     */
    public long getTotalNetPrice() {
        return totalNetPrice;
    }

    /**
     * Sets the value of the totalNetPrice property.
     * 
     */
    public void setTotalNetPrice(long value) {
        this.totalNetPrice = value;
    }

    /**
     * Gets the value of the totalNetPriceOverride property.
     * 
     */
    public long getTotalNetPriceOverride() {
        return totalNetPriceOverride;
    }

    /**
     * Sets the value of the totalNetPriceOverride property.
     * 
     */
    public void setTotalNetPriceOverride(long value) {
        this.totalNetPriceOverride = value;
    }

    /**
     * Gets the value of the unitPrice property.
     * 
     */
    public long getUnitPrice() {
        return unitPrice;
    }

    /**
     * Sets the value of the unitPrice property.
     * 
     */
    public void setUnitPrice(long value) {
        this.unitPrice = value;
    }

}
