/*
 * Lazily created singleton that looks up a customer in a local SQL table by identification type
 * and number, checks the row's expiration and unmarshals the stored XML into an
 * ArgInvoiceCustomerQueryResponse. The constructor registers with RunTime's SqlConnectionMgr and
 * prepares the query only when a connection was obtained, so getCustomerInvoice returns null
 * without one. A missing row, an expired customer or a database error is logged, shown on the
 * panel through clearLink and returned as null.
 */
package com.norsarel.asr;

import com.norsarel.cem.invoice.xsd.ArgInvoiceCustomerQueryResponse;
import com.norsarel.jutils.Log;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class ArgLocalDb implements ISqlConnection {

    private static ArgLocalDb instance = null;
    private final SqlConnectionMgr sqlMgr;
    private Sql sql;
    private PreparedStatement pstCustomers = null;
    /**
     * Parses the expiration column, which must be text in this year-month-day, 24-hour form.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private ArgLocalDb() {
        RunTime.get();
        sqlMgr = RunTime.sqlMgr;
        sqlMgr.register(this);
        sql = sqlMgr.getConnection(this);

        if (sql != null) {
            // The selected columns fix the row layout read below: the XML is at index 0 and the
            // expiration at index 1.
            pstCustomers = sql.createPrepareStatement("SELECT xml, expiration FROM customers WHERE identificationType = ? AND identificationNumber = ?");
        }
    }

    public static ArgLocalDb get() {
        if (instance == null) {
            instance = new ArgLocalDb();
        }
        return instance;
    }

    public ArgInvoiceCustomerQueryResponse getCustomerInvoice(RunTime rt, String idType, String idNumber) {
        ArgInvoiceCustomerQueryResponse customer;

        if (idType == null || idNumber == null) {
            Log.group(getClass()).error("idType or idNumber contains null values");
            return null;
        }
        if (sql == null) {
            Log.group(getClass()).error("Cannot connect to db");
            return null;
        }

        try {
            pstCustomers.setString(1, idType);
            pstCustomers.setString(2, idNumber);

            List rows = sql.select(2, pstCustomers);
            if (rows == null || rows.size() == 0) {
                Log.group(getClass()).error("CLIENTE INEXISTENTE EN BASE LOCAL. Tipo Doumento: " + idType + " Numero Documento: " + idNumber);
                rt.panel.clearLink("CLIENTE INEXISTENTE EN BASE LOCAL", 1);
                return null;
            }

            //Verifico la Fecha De Vencimiento del Cliente
            try {
                Object[] rowFecha = (Object[]) rows.get(0);
                String strExpiration = rowFecha[1].toString();
                Date expiration = sdf.parse(strExpiration);

                // Refuses the customer only when the expiration is strictly before the current
                // time.
                if (expiration.compareTo(new Date()) < 0) {
                    Log.group(getClass()).error("CLIENTE VENCIDO. La fecha de expiracion del cliente en la base local es: " + strExpiration);
                    rt.panel.clearLink("CLIENTE VENCIDO", 1);
                    return null;
                }
            } catch (Exception e) {
                Log.group(getClass()).error("ERROR OBTENIENDO FECHA DE VENCIMIENTO DEL CLIENTE EN BASE LOCAL");
                Log.group(getClass()).error(e);
                rt.panel.clearLink("ERROR OBTENIENDO FECHA DE VENCIMIENTO DEL CLIENTE EN BASE LOCAL", 1);
            }

            // If several rows match, only the first is used.
            Object[] row = (Object[]) rows.get(0);
            String xml = row[0].toString();

            customer = unmarshal(xml);
            // A failed unmarshal already returns null from unmarshal, so this branch only logs it.
            if (customer == null) {
                Log.group(getClass()).error("Can not unmarshal the xml contained in the local database");
                customer = null;
            }

        } catch (Exception e) {
            Log.group(getClass()).error(e);
            rt.panel.clearLink("ERROR EN BASE LOCAL", 1);
            return null;
        }

        return customer;
    }

    /**
     * The ISqlConnection configuration and init hooks do nothing here.
     */
    public void configure(Map map) {
    }

    public void init() {
    }

    private ArgInvoiceCustomerQueryResponse unmarshal(String xml) {
        try {
            // The JAXB context is built from the response class's package on every call.
            JAXBContext context = JAXBContext.newInstance(ArgInvoiceCustomerQueryResponse.class.getPackage().getName());
            Unmarshaller unmarshaller = context.createUnmarshaller();

            // DTDs and external entities are not resolved
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            // The string is turned into bytes with the platform default charset before parsing.
            XMLStreamReader reader = inputFactory.createXMLStreamReader(new ByteArrayInputStream(xml.getBytes()));

            JAXBElement<ArgInvoiceCustomerQueryResponse> argCustomer = unmarshaller.unmarshal(reader, ArgInvoiceCustomerQueryResponse.class);

            // Returns only the bound value from the JAXBElement wrapper.
            return argCustomer.getValue();
        } catch (JAXBException e) {
            Log.group(getClass()).error(e);
            return null;
        } catch (XMLStreamException e) {
            Log.group(getClass()).error(e);
            return null;
        }
    }
}
