/*
 * Request wrapper that JAX-WS marshals for Server.voidLayaway. Each field holds the argument of
 * the same position, and propOrder writes them as elements arg0 through arg7, so it must follow
 * the interface's parameter order. Both long fields default to zero when their elements are
 * absent.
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
@XmlType(name = "voidLayaway", propOrder = {
        "arg0",
        "arg1",
        "arg2",
        "arg3",
        "arg4",
        "arg5",
        "arg6",
        "arg7"
})
public class VoidLayaway {

    protected long arg0;
    // Typed xs:dateTime, so the calendar is written with both date and time.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar arg1;
    protected String arg2;
    protected String arg3;
    protected String arg4;
    protected String arg5;
    protected long arg6;
    // nillable lets an explicit nil element stand for a null entry in the tender list.
    @XmlElement(nillable = true)
    protected List<Tender> arg7;

    public VoidLayaway() {
    }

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

    // There is no setter, so callers add tenders to the list this returns. The list is created
    // empty on first call, which means this never returns null and repeated calls hand back the
    // same instance.
    public List<Tender> getArg7() {
        if (arg7 == null) {
            arg7 = new ArrayList<>();
        }
        return this.arg7;
    }
}
