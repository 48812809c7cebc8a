/*
 * A reply carrying a single Layaway in the return element, unlike the customer query, which
 * returns a list. getReturn() gives null when the element was absent.
 */
package com.norsarel.asr.layaway.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryLayawayResponse", propOrder = {
    "result"
})
public class QueryLayawayResponse {

    @XmlElement(name = "return")
    protected Layaway result;

    public Layaway getReturn() {
        return result;
    }

    public void setReturn(Layaway value) {
        this.result = value;
    }
}
