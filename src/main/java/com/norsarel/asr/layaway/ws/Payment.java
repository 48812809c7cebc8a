/*
 * Carries the arguments of a payment request as eight positional elements, arg0 to arg7, bound
 * straight from the fields, so JAXB ignores the getters and setters. The propOrder list fixes the
 * order in which the elements are written and expected.
 */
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "payment", propOrder = {
    "arg0",
    "arg1",
    "arg2",
    "arg3",
    "arg4",
    "arg5",
    "arg6",
    "arg7"
})
public class Payment implements Serializable {

    // Primitive longs arg0 and arg6 default to 0 and are always written, so an unset value cannot
    // be told apart from a real 0.
    protected long arg0;
    // This is written as an xsd:dateTime. A null calendar leaves the element out.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar arg1;
    protected String arg2;
    protected String arg3;
    protected String arg4;
    protected String arg5;
    protected long arg6;

    @XmlElement(nillable = true)
    protected List<Tender> arg7;

    public long getArg0() {
        return arg0;
    }

    public void setArg0(long value) {
        this.arg0 = value;
    }

    public XMLGregorianCalendar getArg1() {
        return arg1;
    }

    public void setArg1(XMLGregorianCalendar value) {
        this.arg1 = value;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String value) {
        this.arg2 = value;
    }

    public String getArg3() {
        return arg3;
    }

    public void setArg3(String value) {
        this.arg3 = value;
    }

    public String getArg4() {
        return arg4;
    }

    public void setArg4(String value) {
        this.arg4 = value;
    }

    public String getArg5() {
        return arg5;
    }

    public void setArg5(String value) {
        this.arg5 = value;
    }

    public long getArg6() {
        return arg6;
    }

    public void setArg6(long value) {
        this.arg6 = value;
    }

    public List<Tender> getArg7() {
        // The list is created on first access, so this never returns null and an absent element
        // reads as an empty list. With no setter, callers add tenders to this live list.
        if (arg7 == null) {
            arg7 = new ArrayList<Tender>();
        }
        return this.arg7;
    }

}
