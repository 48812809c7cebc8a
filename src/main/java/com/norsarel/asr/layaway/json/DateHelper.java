/*
 * Static helpers that convert between Date and XMLGregorianCalendar, and check whether two Dates
 * fall on the same calendar day in the default time zone.
 */
package com.norsarel.asr.layaway.json;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class DateHelper {

    /**
     * Builds a GregorianCalendar in the default zone and locale, so the zone offset carries into
     * the XML value; returns null if no DatatypeFactory can be created.
     */
    public static XMLGregorianCalendar toXMLDate(final Date time) {
        try {
            GregorianCalendar c = new GregorianCalendar();
            c.setTime(time);
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
        } catch (final DatatypeConfigurationException e) {
            return null;
        }
    }

    public static Date toDate(final XMLGregorianCalendar time) {
        if (time == null) {
            return null;
        }
        return time.toGregorianCalendar().getTime();
    }

    /**
     * Compares yyyyMMdd strings, so 23:59 and 00:01 on the next day differ; both arguments must be
     * non-null.
     */
    public static boolean equalDay(Date s1, Date s2) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        return f.format(s1).equals(f.format(s2));
    }

}
