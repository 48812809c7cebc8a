/*
 * Builds, streams and renders Transaccion event messages. One create parses XML text; the other
 * stamps the current date and time and fills an InformaEvento section from positional arguments.
 * write and read move hora, fecha, caja and evento in that order, so the two must change together.
 * toString marshals through toXmlString into one double-quoted line ending in CRLF. The create and
 * read paths share the JAXB factory built in the constructor.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.XmlMessages;
import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.sistema_turnos.ObjectFactory;
import com.norsarel.asr.xml.sistema_turnos.Transaccion;
import com.norsarel.jutils.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.JAXBException;

public class SistemaTurnos extends XmlMessages implements IAuthorizationFactory {

    public static final String dateFormat = "yyyyMMdd";
    public static final String timeFormat = "HHmmss";
    /**
     * Stays null when ObjectFactory construction throws JAXBException; the constructor only logs
     * that error.
     */
    protected final ObjectFactory factory;

    public SistemaTurnos() {
        ObjectFactory tmp = null;
        try {
            tmp = new ObjectFactory();
        } catch (JAXBException e) {
            Log.group(this.getClass()).error(e);
        }
        factory = tmp;
    }

    /**
     * Returns null for a null or empty string; otherwise the XML is parsed as Transaccion.
     */
    public Object create(String xml) {
        if (xml == null || xml.length() == 0)
            return null;
        return XmlParser.unmarshall(Transaccion.class, xml, true);
    }

    /**
     * args needs at least two elements: args[0] becomes the caja as text, args[1] must be an
     * Integer event code, and an optional args[2] becomes the llamador.
     */
    public Object create(RunTime runtime, Object[] args) {
        // A single Date feeds both fecha (eight digits, yyyyMMdd) and hora (six digits, HHmmss),
        // so the two fields describe the same instant.
        Date date = GregorianCalendar.getInstance().getTime();
        Transaccion tran = null;
        try {
            tran = factory.createTransaccion();
            tran.setFecha(new SimpleDateFormat(dateFormat).format(date));
            tran.setHora(new SimpleDateFormat(timeFormat).format(date));
            tran.setInformaEvento(factory.createTransaccionTypeInformaEventoType());
            String caja = args[0].toString();
            Integer intObj = (Integer) args[1];
            if (args.length > 2)
                tran.getInformaEvento().setLlamador(args[2].toString());
            int evento = (int) intObj;

            tran.getInformaEvento().setCaja(caja);
            tran.getInformaEvento().setEvento(evento);
        } catch (JAXBException e) {
            // On JAXBException the stack trace is printed and the returned value may be null or
            // partly filled.
            e.printStackTrace();
        }
        return tran;
    }

    public void write(Object o, ObjectOutputStream oos) throws IOException {
        // The llamador is not streamed, so a Transaccion rebuilt by read carries no llamador.
        Transaccion tran = (Transaccion) o;
        oos.writeObject(tran.getHora());
        oos.writeObject(tran.getFecha());
        oos.writeObject(tran.getInformaEvento().getCaja());
        oos.writeInt(tran.getInformaEvento().getEvento());

    }

    public Object read(ObjectInputStream ois) throws IOException, ClassNotFoundException {

        Transaccion tran = null;
        try {
            tran = factory.createTransaccion();
            tran.setHora((String) ois.readObject());
            tran.setFecha((String) ois.readObject());
            tran.setInformaEvento(factory.createTransaccionTypeInformaEventoType());
            tran.getInformaEvento().setCaja((String) ois.readObject());
            tran.getInformaEvento().setEvento(ois.readInt());
        } catch (JAXBException e) {
            e.printStackTrace();
        }
        return tran;

    }

    public String toString(Object root) {
        String xml = toXmlString(Transaccion.class, root);

        for (int i = 0; i < 4; i++)
            xml = xml.replace('\'', '"');

        // Line breaks are removed so that the trailing CRLF is the only line terminator in the
        // output.
        xml = xml.replaceAll("\n", "").replaceAll("\r", "");
        xml += "\r\n";
        return xml;
    }

    public String toNiceString(Object o) {

        return "";
    }

}
