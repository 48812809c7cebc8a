/*
 * Immutable key/value pair whose value is always held as a String or null, plus static helpers
 * that read and write a key=value text format and search lists of pairs. Typed constructors turn
 * ints, longs, booleans, dates, int arrays and byte lists into text, and the getAs methods parse
 * that text back. load reads a file line by line into pairs, and toRecord writes the matching
 * key=value form.
 */
package com.norsarel.asr.simulator;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class Attribute {

    /**
     * The literal text "null" is stored as a Java null. Because toRecord then writes "key=null", a
     * null value stays null after a write and load.
     */
    public Attribute(final String key, final String value) {
        this.key = key;
        if (value != null && !value.equals("null"))
            this.value = value;
        else
            this.value = null;
    }

    /**
     * Bytes are decoded with the platform default charset. A list that decodes to "null" becomes a
     * null value.
     */
    public Attribute(final String key, final List<Byte> value) {
        this.key = key;
        if (value != null && !(new String(toArray(value)).equals("null")))
            this.value = new String(toArray(value));
        else
            this.value = null;
    }

    public static byte[] toArray(List<Byte> ls) {
        if (ls == null) return null;
        byte[] tmp = new byte[ls.size()];
        for (int i = 0; i < tmp.length; i++)
            tmp[i] = ls.get(i);
        return tmp;
    }

    public Attribute(final String key, final int value) {
        this.key = key;
        this.value = Integer.toString(value);
    }

    public Attribute(final String key, final long value) {
        this.key = key;
        this.value = Long.toString(value);
    }

    public Attribute(final String key, final boolean value) {
        this.key = key;
        this.value = Boolean.toString(value);
    }

    public Attribute(final String key, final Date date, String format) {
        this.key = key;
        value = date != null ? new SimpleDateFormat(format).format(date) : null;
    }

    public Attribute(String key, int[] values) {
        this.key = key;
        this.value = toString(values);
    }

    /**
     * Joins with commas and no spaces, e.g. {4, 10, 7} becomes "4,10,7", the form getAsIntArray
     * splits back.
     */
    private String toString(final int[] values) {
        StringBuilder b = new StringBuilder();
        String sep = "";
        for (int i : values) {
            b.append(sep + i);
            sep = ",";
        }
        return b.toString();
    }

    public final String key;
    public final String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String toRecord() {
        return key + "=" + value;
    }

    @Override
    public String toString() {
        return key + "->" + value;
    }

    public static String toRecord(List<Attribute> attrs) {
        StringBuilder b = new StringBuilder();
        for (final Attribute attribute: attrs) {
            b.append(attribute.toRecord() + "\r\n");
        }
        return b.toString();
    }

    /**
     * Returns the first pair whose key is exactly equal, or null. findAll returns every exact
     * match, and findAllContains returns every key holding the tag anywhere.
     */
    public static Attribute find(final Collection<Attribute> attrs, final String key) {
        for (final Attribute attribute: attrs) {
            if (attribute.key.equals(key))
                return attribute;
        }
        return null;
    }

    public static List<Attribute> findAllContains(final List<Attribute> attrs, final String tag) {
        List<Attribute> list = new ArrayList<Attribute>();
        for (final Attribute attribute: attrs) {
            if (attribute.key.indexOf(tag) >= 0)
                list.add(attribute);
        }
        return list;
    }


    public static List<Attribute> findAll(final List<Attribute> attrs, final String key) {
        List<Attribute> list = new ArrayList<Attribute>();
        for (final Attribute attribute: attrs) {
            if (attribute.key.equals(key))
                list.add(attribute);
        }
        return list;
    }

    /**
     * Lines are split on \n with \r removed, and blank lines, lines starting with '#' and lines
     * without '=' are dropped. The key is the trimmed text before the first '=', and the value is
     * everything after it, untrimmed, so "a = x=y" gives key "a" and value " x=y". Any exception
     * is logged and null is returned instead of a list.
     */
    public static List<Attribute> load(final File file) {
        try {
            List<Attribute> list = new ArrayList<Attribute>();
            String c = Util.readAsciiFile(file).toString();
            String lines[] = c.split("\n");
            for (String line: lines) {
                line = line.replaceAll("\r", "");
                if (line.trim().length() <= 0 || line.charAt(0) == '#') continue;
                if (line.trim().length() <= 0) continue;
                final int j = line.indexOf("=");
                if (j >= 0) {
                    String value = line.substring(j + 1);
                    // Each __ENTER__ marker in the value becomes a CRLF line break, so a single
                    // record line can carry multi-line text.
                    value = value.replaceAll("__ENTER__", "\r\n");
                    list.add(new Attribute(line.substring(0, j).trim(), value));
                }
            }
            return list;
        } catch (Exception e) {
            Log.group(Attribute.class).info(e);
            return null;
        }
    }

    public boolean getAsBool() {
        return Util.parseBoolean(value);
    }

    public int getAsInt() {
        return Util.parseInt(value);
    }

    public long getAsLong() {
        return Util.parseLong(value);
    }

    public String get() {
        return value;
    }




    public List<Byte> getAsBytes() {
        if (value != null)
            return toBytes(value.getBytes());
        else
            return null;
    }

    public static List<Byte> toBytes(byte[] bytes) {
        if (bytes == null) return null;
        List<Byte> ls = new ArrayList<Byte>();
        for (Byte b: bytes) ls.add(b);
        return ls;
    }

    public Date getAsDate(final String format) {
        try {
            // Returns null when the text does not fit the pattern.
            return new SimpleDateFormat(format).parse(get());
        } catch (ParseException e) {
            return null;
        }
    }

    public int[] getAsIntArray() {
        String[] tmp = value.split("\\,");
        if (tmp != null) {
            int[] rs = new int[tmp.length];
            for (int i = 0; i < rs.length; i++)
                rs[i] = Util.parseInt(tmp[i]);
            return rs;
        } else
            return null;
    }

}
