/*
 * Response wrapper for Server.voidPayment, holding the single Response returned in an element
 * named return.
 */
package com.norsarel.asr.layaway.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "voidPaymentResponse", propOrder = {
        "_return"
})
public class VoidPaymentResponse {

    // The field is named _return because return is a Java keyword, and the annotation restores the
    // XML element name return.
    @XmlElement(name = "return")
    protected Response _return;

    public VoidPaymentResponse() {
    }

    public Response getReturn() {
        return _return;
    }

    public void setReturn(Response value) {
        this._return = value;
    }
}
