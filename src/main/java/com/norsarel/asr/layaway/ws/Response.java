/*
 * Holds the outcome that the payment, sale-confirmation, void and creation operations of Server
 * return: a text description and an error code. JAXB writes them to the XML type response in that
 * order.
 */
package com.norsarel.asr.layaway.ws;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response", propOrder = {
        "description",
        "errorCode"
})
public class Response implements Serializable {

    protected String description;
    protected ErrorCode errorCode;

    public Response() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorCode value) {
        this.errorCode = value;
    }
}
