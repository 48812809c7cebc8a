/*
 * A reply holding at most one Transaction under the element return. When the element is absent,
 * getReturn() yields null, so callers must check for it.
 */
package com.norsarel.asr.layaway.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryLastPaymentResponse", propOrder = {
    "result"
})
public class QueryLastPaymentResponse {

    @XmlElement(name = "return")
    protected Transaction result;

    public Transaction getReturn() {
        return result;
    }

    public void setReturn(Transaction value) {
        this.result = value;
    }

}
