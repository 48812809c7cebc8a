/*
 * Request wrapper for Server.voidPayment. It carries a Transaction first, then the same argument
 * kinds as VoidLayaway shifted one position. JAXB reads the fields directly and writes them as
 * elements arg0 through arg8 in propOrder, which must follow the interface's parameter order. The
 * long fields default to zero when their elements are absent.
 */
package com.norsarel.asr.layaway.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "voidPayment", propOrder = {
        "arg0",
        "arg1",
        "arg2",
        "arg3",
        "arg4",
        "arg5",
        "arg6",
        "arg7",
        "arg8"
})
public class VoidPayment {

    // Serialized as a nested element using Transaction's own field order and its layaway_id and
    // payment_entry names.
    protected Transaction arg0;
    protected long arg1;
    // Typed xs:dateTime, like the date field in Transaction.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar arg2;
    protected String arg3;
    protected String arg4;
    protected String arg5;
    protected String arg6;
    protected long arg7;
    // nillable allows a nil entry inside the tender list.
    @XmlElement(nillable = true)
    protected List<Tender> arg8;

    public VoidPayment() {
    }

    public Transaction getArg0() {
        return arg0;
    }

    public void setArg0(Transaction value) {
        this.arg0 = value;
    }

    public long getArg1() {
        return arg1;
    }

    public void setArg1(long value) {
        this.arg1 = value;
    }

    public XMLGregorianCalendar getArg2() {
        return arg2;
    }

    public void setArg2(XMLGregorianCalendar value) {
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

    public String getArg6() {
        return arg6;
    }

    public void setArg6(String value) {
        this.arg6 = value;
    }

    public long getArg7() {
        return arg7;
    }

    public void setArg7(long value) {
        this.arg7 = value;
    }

    // Creates an empty list on first call, so this never returns null and every call returns the
    // same instance. With no setter, callers add tenders to that list directly.
    public List<Tender> getArg8() {
        if (arg8 == null) {
            arg8 = new ArrayList<>();
        }
        return this.arg8;
    }
}
