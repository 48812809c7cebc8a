/*
 * Carries one reward as the XML type reward. JAXB reads and writes the fields directly and emits
 * them in the alphabetical order given by propOrder. Every field but text is a primitive, so a
 * fresh instance has zero numbers, a false flag and a null text until set or unmarshalled.
 */
package com.norsarel.asr.layaway.ws;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "reward", propOrder = {
        "department",
        "discount",
        "extendedDepartment",
        "itemDiscount",
        "promotionCode",
        "text"
})
public class Reward implements Serializable {

    protected int department;
    // Held as a long, the same width as the amounts in Tender and Transaction; this class does not
    // fix its unit.
    protected long discount;
    protected int extendedDepartment;
    // Being primitive, it reads as false when the element is absent. Its getter takes the
    // JavaBeans is-prefix used for booleans.
    protected boolean itemDiscount;
    protected long promotionCode;
    protected String text;

    public Reward() {
    }

    public int getDepartment() {
        return department;
    }

    public void setDepartment(int value) {
        this.department = value;
    }

    public long getDiscount() {
        return discount;
    }

    public void setDiscount(long value) {
        this.discount = value;
    }

    public int getExtendedDepartment() {
        return extendedDepartment;
    }

    public void setExtendedDepartment(int value) {
        this.extendedDepartment = value;
    }

    public boolean isItemDiscount() {
        return itemDiscount;
    }

    public void setItemDiscount(boolean value) {
        this.itemDiscount = value;
    }

    public long getPromotionCode() {
        return promotionCode;
    }

    public void setPromotionCode(long value) {
        this.promotionCode = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }
}
