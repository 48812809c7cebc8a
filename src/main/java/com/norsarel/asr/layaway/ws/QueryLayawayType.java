/*
 * JAXB bean for queryLayawayType. Its fields are bound directly, and propOrder fixes the child
 * order as arg0 then arg1.
 */
package com.norsarel.asr.layaway.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queryLayawayType", propOrder = {
    "arg0",
    "arg1"
})
public class QueryLayawayType {

    // The enum is typed as string in the schema, so it is written as PRESALE or LAYAWAY.
    @XmlSchemaType(name = "string")
    protected TypeEnum arg0;
    protected String arg1;

    public TypeEnum getArg0() {
        return arg0;
    }

    public void setArg0(TypeEnum value) {
        this.arg0 = value;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String value) {
        this.arg1 = value;
    }

}
