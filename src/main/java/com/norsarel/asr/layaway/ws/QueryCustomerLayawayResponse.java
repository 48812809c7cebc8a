/*
 * Holds the Layaway beans returned under repeated return elements. Marking them nillable lets a
 * null entry travel as a nil element. The getter creates the list on first use, so it never
 * returns null and callers fill it in place.
 */
package com.norsarel.asr.layaway.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryCustomerLayawayResponse", propOrder = {
    "result"
})
public class QueryCustomerLayawayResponse {

    @XmlElement(name = "return", nillable = true)
    protected List<Layaway> result;

    public List<Layaway> getReturn() {
        if (result == null) {
            result = new ArrayList<Layaway>();
        }
        return this.result;
    }

}
