/*
 * A request holding one long argument, arg0, bound from the field. Being primitive, it is always
 * written, as 0 when never set.
 */
package com.norsarel.asr.layaway.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryLastPayment", propOrder = {
    "arg0"
})
public class QueryLastPayment {

    protected long arg0;

    public long getArg0() {
        return arg0;
    }

    public void setArg0(long value) {
        this.arg0 = value;
    }
}
