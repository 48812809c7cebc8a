/*
 * A request of three positional arguments, bound from the fields and written in the order arg0,
 * arg1, arg2.
 */
package com.norsarel.asr.layaway.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryCustomerLayaway", propOrder = {
    "arg0",
    "arg1",
    "arg2"
})
public class QueryCustomerLayaway {

    protected int arg0;
    protected String arg1;

    // A null value here, as with arg1, leaves the element out of the request. arg0 is primitive,
    // so it is always sent, as 0 when unset.
    protected StatusEnum arg2;

    public int getArg0() {
        return arg0;
    }

    public void setArg0(int value) {
        this.arg0 = value;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String value) {
        this.arg1 = value;
    }

    public StatusEnum getArg2() {
        return arg2;
    }

    public void setArg2(StatusEnum value) {
        this.arg2 = value;
    }

}
