/*
 * Holds one amount and one due date, written as amount then due_date. The XmlElement name maps the
 * camel-case field to the underscored element, and the dateTime schema type fixes how the calendar
 * is written.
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
@XmlType(name = "plan", propOrder = {
    "amount",
    "dueDate"
})
public class Plan implements Serializable {

    // Because it is primitive, an unset amount goes out as 0.
    protected long amount;

    @XmlElement(name = "due_date")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dueDate;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long value) {
        this.amount = value;
    }

    public XMLGregorianCalendar getDueDate() {
        return dueDate;
    }

    public void setDueDate(XMLGregorianCalendar value) {
        this.dueDate = value;
    }

}
