/*
 * A reply listing Transaction beans under repeated return elements. There is no setter, so callers
 * add to the list that getReturn() creates on first use, and nillable lets a null entry be written
 * as a nil element.
 */
package com.norsarel.asr.layaway.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryPaymentsResponse", propOrder = {
    "result"
})
public class QueryPaymentsResponse {

    @XmlElement(name = "return", nillable = true)
    protected List<Transaction> result;

    public List<Transaction> getReturn() {
        if (result == null) {
            result = new ArrayList<Transaction>();
        }
        return this.result;
    }

}
