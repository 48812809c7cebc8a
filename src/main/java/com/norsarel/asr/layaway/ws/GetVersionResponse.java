/*
 * JAXB bean for the getVersionResponse type, with field access and one string child.
 */
package com.norsarel.asr.layaway.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getVersionResponse", propOrder = {
    "result"
})
public class GetVersionResponse {

    // The XML element is named return, which is a Java keyword. The field is therefore called
    // result, while the accessors keep the XML name.
    @XmlElement(name = "return")
    protected String result;

    public String getReturn() {
        return result;
    }

    public void setReturn(String value) {
        this.result = value;
    }

}
