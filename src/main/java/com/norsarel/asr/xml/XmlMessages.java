/*
 * Marshals JAXB objects to XML text, indented by default, and converts amounts kept as whole cents
 * to and from decimal text.
 */
package com.norsarel.asr.xml;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

public class XmlMessages {

    public String toXmlString(Class className, Object root) {
        return toXmlString(className, root, true);
    }

    public String toXmlString(Class className, Object root, boolean formatted) {
        try {
            final JAXBContext context = JAXBContext.newInstance(className.getPackage().getName());
            final Marshaller marshaller = context.createMarshaller();

            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, new Boolean(formatted));
            final StringWriter w = new StringWriter();
            marshaller.marshal(root, w);
            w.close();
            return w.toString();
        } catch (Exception e) {
            Log.group(getClass()).error(e);
            return null;
        }
    }

    /**
     * Splits cents by division and remainder and takes the absolute value of each, so the sign is
     * written once in front: 12345 gives 123 and 45, and -5 gives "-" with 0 and 5; the cents go
     * to Util.padLeft with width 2 and '0'.
     */
    public static String amountToString(long amount) {
        return (amount < 0 ? "-" : "") + Math.abs(amount / 100) + "." + Util.padLeft("" + Math.abs(amount % 100), 2, '0');
    }

    /**
     * Removes every dot and parses the rest, so "123.45" becomes 12345 and "-0.05" becomes -5; the
     * text needs exactly two decimals, since "1.5" yields 15.
     */
    public static long stringToAmount(String saldo) {
        return Long.parseLong(saldo.replaceAll("\\.",""));
    }

}
