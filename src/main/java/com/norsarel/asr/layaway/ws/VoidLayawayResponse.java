/*
 * Response wrapper for Server.voidLayaway, holding the single Response returned in an element
 * named return.
 */
package com.norsarel.asr.layaway.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "voidLayawayResponse", propOrder = {
        "_return"
})
public class VoidLayawayResponse {

    // The Java field is named _return because return is a reserved word, and the annotation keeps
    // the XML element name return.
    @XmlElement(name = "return")
    protected Response _return;

    public VoidLayawayResponse() {
    }

    public Response getReturn() {
        return _return;
    }

    public void setReturn(Response value) {
        this._return = value;
    }
}
