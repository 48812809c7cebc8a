/*
 * Builds a JAX-WS client for the Layaway web service and hands out proxies for its ServerPort
 * endpoint. A static initializer resolves the WSDL location once, when the class loads. The
 * no-argument constructor passes that location on together with the service name, while the
 * two-argument constructor lets callers supply both. Each getServerPort call asks the Service base
 * class for a proxy typed to the Server interface.
 */
package com.norsarel.asr.layaway.ws;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "Layaway", targetNamespace = "http://layaway.norsarel.com/", wsdlLocation = "file:/C:/NCR/workcvs/ARS%20CLA/txt/Layaway.wsdl")
public class Layaway_Service
    extends Service
{

    private final static URL LAYAWAY_WSDL_LOCATION;
    private final static Logger logger = Logger.getLogger(com.norsarel.asr.layaway.ws.Layaway_Service.class.getName());

    static {
        URL url = null;
        try {
            URL baseUrl;
            baseUrl = com.norsarel.asr.layaway.ws.Layaway_Service.class.getResource(".");
            // The WSDL string is absolute, so resolving it against the package's resource URL
            // gives it back unchanged; the base would only matter for a relative location.
            url = new URL(baseUrl, "file:/C:/NCR/workcvs/ARS%20CLA/txt/Layaway.wsdl");
        } catch (MalformedURLException e) {
            // Logging is the only handling here, so url stays null and LAYAWAY_WSDL_LOCATION is
            // set to null.
            logger.warning("Failed to create URL for the wsdl Location: 'file:/C:/NCR/workcvs/ARS%20CLA/txt/Layaway.wsdl', retrying as a local file");
            logger.warning(e.getMessage());
        }
        LAYAWAY_WSDL_LOCATION = url;
    }

    public Layaway_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public Layaway_Service() {
        // The namespace and local name must match the service element in the WSDL.
        super(LAYAWAY_WSDL_LOCATION, new QName("http://layaway.norsarel.com/", "Layaway"));
    }

    /**
     * 
     * @return
     *     returns Server
     */
    @WebEndpoint(name = "ServerPort")
    public Server getServerPort() {
        // The port QName selects the ServerPort endpoint from the WSDL.
        return super.getPort(new QName("http://layaway.norsarel.com/", "ServerPort"), Server.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns Server
     */
    @WebEndpoint(name = "ServerPort")
    public Server getServerPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://layaway.norsarel.com/", "ServerPort"), Server.class, features);
    }

}
