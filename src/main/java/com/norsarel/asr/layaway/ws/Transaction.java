/*
 * Holds one transaction record exchanged with Server: queryLastPayment and queryPayments return
 * it, and voidPayment takes it as its first argument. JAXB reads the fields directly, writes them
 * in the alphabetical propOrder, and renames two of them to underscore-separated element names.
 */
package com.norsarel.asr.layaway.ws;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "transaction", propOrder = {
        "amount",
        "cashier",
        "date",
        "layawayId",
        "paymentEntry",
        "pos",
        "sequence",
        "store"
})
public class Transaction implements Serializable {

    protected long amount;
    protected String cashier;
    // Mapped to xs:dateTime, so the calendar should hold both date and time fields. The setter
    // stores the given object and the getter returns it without copying, so a change made through
    // either reference shows in both.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar date;
    // On the wire the element is named layaway_id. Renaming the Java field leaves the XML
    // unchanged, but this name must match what the other side's schema expects.
    @XmlElement(name = "layaway_id")
    protected long layawayId;
    // Sent as payment_entry; as an int it reads as 0 when the element is absent.
    @XmlElement(name = "payment_entry")
    protected int paymentEntry;
    // pos, sequence and store are Strings, so leading zeros and non-numeric codes survive the
    // round trip unchanged.
    protected String pos;
    protected String sequence;
    protected String store;

    public Transaction() {
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long value) {
        this.amount = value;
    }

    public String getCashier() {
        return cashier;
    }

    public void setCashier(String value) {
        this.cashier = value;
    }

    public XMLGregorianCalendar getDate() {
        return date;
    }

    public void setDate(XMLGregorianCalendar value) {
        this.date = value;
    }

    public long getLayawayId() {
        return layawayId;
    }

    public void setLayawayId(long value) {
        this.layawayId = value;
    }

    public int getPaymentEntry() {
        return paymentEntry;
    }

    public void setPaymentEntry(int value) {
        this.paymentEntry = value;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String value) {
        this.pos = value;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String value) {
        this.sequence = value;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String value) {
        this.store = value;
    }
}
