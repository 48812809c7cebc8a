/*
 * Declares the SOAP operations of the layaway service in its target namespace, for JAX-WS to build
 * client proxies or bind an implementation. Each operation's parameters are packed into the
 * request wrapper class named in its annotation, and its result into a response wrapper holding
 * one return element. A change to any signature must therefore be matched in that wrapper's fields
 * and propOrder. Parameters keep positional names arg0, arg1 and so on with an empty namespace,
 * and results likewise carry no namespace. @XmlSeeAlso adds ObjectFactory to the JAXB context
 * built for this interface.
 */
package com.norsarel.asr.layaway.ws;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(name = "Server", targetNamespace = "http://layaway.norsarel.com/")
@XmlSeeAlso({ObjectFactory.class})
public interface Server {


    // Published under the capitalized operation name Version and wrapped by the field-less Version
    // class and VersionResponse. Like getVersion below, it takes no arguments and returns a
    // String, but the two are separate operations in the contract.
    @WebMethod(operationName = "Version")
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "Version", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.Version")
    @ResponseWrapper(localName = "VersionResponse", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.VersionResponse")
    String version();


    // Returns a list of Layaway records. The int, String and StatusEnum arguments travel as arg0
    // to arg2, in that order, inside the QueryCustomerLayaway wrapper. The enum is sent as its
    // constant's name, for example ACTIVE.
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "queryCustomerLayaway", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.QueryCustomerLayaway")
    @ResponseWrapper(localName = "queryCustomerLayawayResponse", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.QueryCustomerLayawayResponse")
    List<Layaway> queryCustomerLayaway(
            @WebParam(name = "arg0", targetNamespace = "")
            int arg0,
            @WebParam(name = "arg1", targetNamespace = "")
            String arg1,
            @WebParam(name = "arg2", targetNamespace = "")
            StatusEnum arg2
    );


    // Looks up one Layaway from a single long argument, sent as arg0 in the QueryLayaway wrapper.
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "queryLayaway", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.QueryLayaway")
    @ResponseWrapper(localName = "queryLayawayResponse", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.QueryLayawayResponse")
    Layaway queryLayaway(
            @WebParam(name = "arg0", targetNamespace = "")
            long arg0
    );


    // Takes a TypeEnum and a String, in that order, and returns a list of LayawayType.
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "queryLayawayType", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.QueryLayawayType")
    @ResponseWrapper(localName = "queryLayawayTypeResponse", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.QueryLayawayTypeResponse")
    List<LayawayType> queryLayawayType(
            @WebParam(name = "arg0", targetNamespace = "")
            TypeEnum arg0,
            @WebParam(name = "arg1", targetNamespace = "")
            String arg1
    );


    // payment, confirmLayawaySale and voidLayaway share one parameter shape: a long, an
    // XMLGregorianCalendar, four Strings, another long and a list of Tender, in that order. The
    // result is a Response, so the caller learns the outcome from its description and errorCode.
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "payment", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.Payment")
    @ResponseWrapper(localName = "paymentResponse", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.PaymentResponse")
    Response payment(
            @WebParam(name = "arg0", targetNamespace = "")
            long arg0,
            @WebParam(name = "arg1", targetNamespace = "")
            XMLGregorianCalendar arg1,
            @WebParam(name = "arg2", targetNamespace = "")
            String arg2,
            @WebParam(name = "arg3", targetNamespace = "")
            String arg3,
            @WebParam(name = "arg4", targetNamespace = "")
            String arg4,
            @WebParam(name = "arg5", targetNamespace = "")
            String arg5,
            @WebParam(name = "arg6", targetNamespace = "")
            long arg6,
            @WebParam(name = "arg7", targetNamespace = "")
            List<Tender> arg7
    );


    // Same argument order as payment, but sent in the ConfirmLayawaySale wrapper. Swapping two of
    // the four String arguments still compiles, so callers must keep each position exact.
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "confirmLayawaySale", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.ConfirmLayawaySale")
    @ResponseWrapper(localName = "confirmLayawaySaleResponse", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.ConfirmLayawaySaleResponse")
    Response confirmLayawaySale(
            @WebParam(name = "arg0", targetNamespace = "")
            long arg0,
            @WebParam(name = "arg1", targetNamespace = "")
            XMLGregorianCalendar arg1,
            @WebParam(name = "arg2", targetNamespace = "")
            String arg2,
            @WebParam(name = "arg3", targetNamespace = "")
            String arg3,
            @WebParam(name = "arg4", targetNamespace = "")
            String arg4,
            @WebParam(name = "arg5", targetNamespace = "")
            String arg5,
            @WebParam(name = "arg6", targetNamespace = "")
            long arg6,
            @WebParam(name = "arg7", targetNamespace = "")
            List<Tender> arg7
    );


    // Takes a Transaction first, then the eight arguments of payment shifted one place, as arg1 to
    // arg8. The VoidPayment class shows this layout.
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "voidPayment", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.VoidPayment")
    @ResponseWrapper(localName = "voidPaymentResponse", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.VoidPaymentResponse")
    Response voidPayment(
            @WebParam(name = "arg0", targetNamespace = "")
            Transaction arg0,
            @WebParam(name = "arg1", targetNamespace = "")
            long arg1,
            @WebParam(name = "arg2", targetNamespace = "")
            XMLGregorianCalendar arg2,
            @WebParam(name = "arg3", targetNamespace = "")
            String arg3,
            @WebParam(name = "arg4", targetNamespace = "")
            String arg4,
            @WebParam(name = "arg5", targetNamespace = "")
            String arg5,
            @WebParam(name = "arg6", targetNamespace = "")
            String arg6,
            @WebParam(name = "arg7", targetNamespace = "")
            long arg7,
            @WebParam(name = "arg8", targetNamespace = "")
            List<Tender> arg8
    );


    // Matches the payment signature. Its wrapper VoidLayaway marks the date as an XML dateTime and
    // the tender list as nillable.
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "voidLayaway", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.VoidLayaway")
    @ResponseWrapper(localName = "voidLayawayResponse", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.VoidLayawayResponse")
    Response voidLayaway(
            @WebParam(name = "arg0", targetNamespace = "")
            long arg0,
            @WebParam(name = "arg1", targetNamespace = "")
            XMLGregorianCalendar arg1,
            @WebParam(name = "arg2", targetNamespace = "")
            String arg2,
            @WebParam(name = "arg3", targetNamespace = "")
            String arg3,
            @WebParam(name = "arg4", targetNamespace = "")
            String arg4,
            @WebParam(name = "arg5", targetNamespace = "")
            String arg5,
            @WebParam(name = "arg6", targetNamespace = "")
            long arg6,
            @WebParam(name = "arg7", targetNamespace = "")
            List<Tender> arg7
    );


    // Builds a layaway from a LayawayRequest plus three lists, of Tender, Item and Plan, passed in
    // that order.
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "createLayaway", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.CreateLayaway")
    @ResponseWrapper(localName = "createLayawayResponse", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.CreateLayawayResponse")
    Response createLayaway(
            @WebParam(name = "arg0", targetNamespace = "")
            LayawayRequest arg0,
            @WebParam(name = "arg1", targetNamespace = "")
            List<Tender> arg1,
            @WebParam(name = "arg2", targetNamespace = "")
            List<Item> arg2,
            @WebParam(name = "arg3", targetNamespace = "")
            List<Plan> arg3
    );


    // Returns a single Transaction for one long argument, while queryPayments below returns a list
    // of Transaction for the same argument type.
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "queryLastPayment", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.QueryLastPayment")
    @ResponseWrapper(localName = "queryLastPaymentResponse", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.QueryLastPaymentResponse")
    Transaction queryLastPayment(
            @WebParam(name = "arg0", targetNamespace = "")
            long arg0
    );


    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "queryPayments", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.QueryPayments")
    @ResponseWrapper(localName = "queryPaymentsResponse", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.QueryPaymentsResponse")
    List<Transaction> queryPayments(
            @WebParam(name = "arg0", targetNamespace = "")
            long arg0
    );


    // Uses the method-derived operation name getVersion, unlike the explicitly named Version
    // operation above.
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getVersion", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.GetVersion")
    @ResponseWrapper(localName = "getVersionResponse", targetNamespace = "http://layaway.norsarel.com/", className = "com.norsarel.asr.layaway.ws.GetVersionResponse")
    String getVersion();

}
