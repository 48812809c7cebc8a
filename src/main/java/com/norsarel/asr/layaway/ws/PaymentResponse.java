/*
 * Wraps the reply to a payment call: one Response bean written under the element name return, a
 * name the field cannot take because it is a Java keyword.
 */
package com.norsarel.asr.layaway.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentResponse", propOrder = {
    "result"
})
public class PaymentResponse {

    @XmlElement(name = "return")
    protected Response result;

    public Response getReturn() {
        return result;
    }

    public void setReturn(Response value) {
        this.result = value;
    }
}
