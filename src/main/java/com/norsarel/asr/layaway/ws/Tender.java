/*
 * Pairs an amount with a tender identifier as the XML type tender. Lists of it go to Server's
 * payment, confirmation, void and creation operations. Both fields are primitives and default to
 * zero.
 */
package com.norsarel.asr.layaway.ws;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tender", propOrder = {
        "amount",
        "tenderID"
})
public class Tender implements Serializable {

    protected long amount;
    protected int tenderID;

    public Tender() {
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long value) {
        this.amount = value;
    }

    public int getTenderID() {
        return tenderID;
    }

    public void setTenderID(int value) {
        this.tenderID = value;
    }
}
