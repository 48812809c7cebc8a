package com.norsarel.asr.layaway.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for createLayaway complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="createLayaway">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="arg0" type="layawayRequest"/>
 *         &lt;element name="arg1" type="tender" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="arg2" type="item" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="arg3" type="plan" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createLayaway", propOrder = {
    "arg0",
    "arg1",
    "arg2",
    "arg3"
})
public class CreateLayaway {

    // The request element comes first, as propOrder dictates. A null request is left out of the
    // message.
    protected LayawayRequest arg0;
    // All three lists are nillable: null entries are written as xsi:nil elements, and an empty
    // list writes nothing for that argument.
    @XmlElement(nillable = true)
    protected List<Tender> arg1;
    @XmlElement(nillable = true)
    protected List<Item> arg2;
    @XmlElement(nillable = true)
    protected List<Plan> arg3;

    /**
     * Gets the value of the arg0 property.
     * 
     * @return
     *     possible object is
     *     {@link LayawayRequest }
     *     
     */
    public LayawayRequest getArg0() {
        return arg0;
    }

    /**
     * Sets the value of the arg0 property.
     * 
     * @param value
     *     allowed object is
     *     {@link LayawayRequest }
     *     
     */
    public void setArg0(LayawayRequest value) {
        this.arg0 = value;
    }

    /**
     * Gets the value of the arg1 property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the arg1 property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getArg1().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Tender }
     * 
     * 
     */
    public List<Tender> getArg1() {
        // Created on first access, so this never returns null.
        if (arg1 == null) {
            arg1 = new ArrayList<Tender>();
        }
        return this.arg1;
    }

    /**
     * Gets the value of the arg2 property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the arg2 property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getArg2().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Item }
     * 
     * 
     */
    public List<Item> getArg2() {
        // Created on first access, so this never returns null.
        if (arg2 == null) {
            arg2 = new ArrayList<Item>();
        }
        return this.arg2;
    }

    /**
     * Gets the value of the arg3 property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the arg3 property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getArg3().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Plan }
     * 
     * 
     */
    public List<Plan> getArg3() {
        // Created on first access, so this never returns null.
        if (arg3 == null) {
            arg3 = new ArrayList<Plan>();
        }
        return this.arg3;
    }

}
