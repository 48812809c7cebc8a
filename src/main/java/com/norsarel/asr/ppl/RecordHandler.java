/*
 * Describes and formats records of fixed-width or separator-delimited columns. A ColumnDefinition
 * holds one column's layout: width, padding, decimal placement, date pattern and separator. A
 * Column pairs a definition with its current value and renders that value as text in toString. The
 * RecordHandler constructor turns a name-to-definition map into an array of Columns, placed by
 * each definition's order, and a name map that points at the same Column objects, so a value set
 * by name shows up when the array is walked in order.
 */
package com.norsarel.asr.ppl;

import com.norsarel.jutils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Record definition handler. In record files are common to use fixed length
 * formats. Because of need fixed sizes, this class allows describes the data
 * distribution into the record. Columns from different types can be defined for
 * values of each <code>ColumnDefinition</code> subclasses
 */
public class RecordHandler {

    /**
     * Immutable layout of one column; each constructor fixes the value type it expects (String, a
     * caller-chosen class, Long or Date).
     */
    public static class ColumnDefinition {

        /**
         * Define a text column with width and allignment. When a String is
         * larger than column, it will be truncated. For nulls and short
         * strings, add empty spaces respecting justification
         * 
         * @param width column width
         * @param left true if text justification is left side
         * @param separator column separator or <code>null</code> for
         *            fixed-data
         */

        public ColumnDefinition(int order, int width,
                                boolean left,
                                String separator) {
            this.order = order;
            this.type = String.class;
            // A negative width is treated as its absolute value, so the sign carries no meaning.
            this.length = Math.abs(width);
            this.padChar = ' ';
            this.padLeft = left;
            this.decimalDigits = 0;
            // With decimalDigits at 0 the decimal point is never inserted, so this placeholder
            // character is never output.
            this.decimalPoint = (char) 0;
            this.separator = separator;
            this.dateformat = null;
        }

        /**
         * Column of any value type; a padding of (char) 0 turns off padding and truncation still
         * applies, see Column.toString.
         */
        public ColumnDefinition(int order, Class type,
                                int width,
                                char padding,
                                boolean left,
                                String separator) {
            this.order = order;
            this.type = type;
            this.length = Math.abs(width);
            this.padChar = padding;
            this.padLeft = left;
            this.decimalDigits = 0;
            this.decimalPoint = (char) 0;
            this.separator = separator;
            this.dateformat = null;
        }

        /**
         * Numeric column whose Long value is a scaled integer: with decimalDigits 2 and point '.',
         * a value of 1234 is written as "12.34".
         */
        public ColumnDefinition(int order, char decimalPoint,
                                int decimalDigits,
                                int width,
                                char padding,
                                boolean left,
                                String separator) {
            this.order = order;
            this.type = Long.class;
            this.length = Math.abs(width);
            this.padChar = padding;
            this.padLeft = left;
            this.decimalDigits = decimalDigits;
            this.decimalPoint = decimalPoint;
            this.separator = separator;
            this.dateformat = null;
        }

        /**
         * Date column; values are formatted with SimpleDateFormat using dateFormat, and a null
         * value is written as the pattern with its letters replaced by '0'.
         */
        public ColumnDefinition(int order, String dateFormat,
                                int width,
                                char padding,
                                boolean left,
                                String separator) {
            this.order = order;
            this.type = Date.class;
            this.length = Math.abs(width);
            this.padChar = padding;
            this.padLeft = left;
            this.decimalDigits = 0;
            this.decimalPoint = (char) 0;
            this.separator = separator;
            this.dateformat = dateFormat;

        }

        protected int getOrder() {
            return order;
        }

        protected Class getType() {
            return type;
        }

        protected int getLength() {
            return length;
        }

        protected char getPadChar() {
            return padChar;
        }

        protected boolean isPadLeft() {
            return padLeft;
        }

        protected char getDecimalPoint() {
            return decimalPoint;
        }

        protected int getDecimalDigits() {
            return decimalDigits;
        }

        protected String getSeparator() {
            return separator;
        }

        protected String getDateformat() {
            return dateformat;
        }

        public Date getNullDate() {
            return null;
        }

        private final int order;

        private final Class type;

        private final int length;

        private final boolean padLeft;

        private final char padChar;

        private final char decimalPoint;

        private final int decimalDigits;

        private final String separator;

        private final String dateformat;
    }

    /**
     * Holds the current value of one column; values are replaced with setValue and rendered on
     * demand.
     */
    public static class Column {

        public Column(ColumnDefinition def, Object value) {
            this.definition = def;
            this.value = value;
        }

        public String toString() {
            // String concatenation turns null into "null", so the empty string is substituted just
            // below.
            String str = "" + value;
            if (value == null) {
                str = "";
            }
            int length = definition.getLength();

            // Splits an integer value into whole and fraction parts. Example with 2 digits and
            // value -5: the sign is removed, "5" is padded to "005", "-" is restored to give
            // "-005", and the point goes before the last two characters, giving "-0.05".
            if (definition.getDecimalDigits() > 0) {
                String point = "" + definition.getDecimalPoint();
                String minus = "";
                if (str.length() > 0 && str.charAt(0) == '-') {
                    minus = "-";
                    str = str.substring(1);
                }
                // Zero-filling to decimalDigits + 1 characters guarantees at least one digit
                // before the point, so 7 with 2 digits becomes "0.07".
                while (str.length() < definition.getDecimalDigits() + 1) {
                    str = "0" + str;
                }

                // The minus sign is put back here; for '0' padding it is later moved in front of
                // the zeros.
                if (minus.length() > 0) {
                    str = minus + str;
                }

                str = str.substring(0, str.length()
                                        - definition.getDecimalDigits())
                      + point
                      + str.substring(str
                      .length()
                       - definition.getDecimalDigits());
                // The width in the definition counts only the whole part, so the point and
                // fraction digits are added; a width of 6 with 2 digits becomes 9.
                if (length != 0) {
                    length = length + point.length()
                             + definition.getDecimalDigits();
                }

            }
            if (definition.getType().equals(Date.class)) {
                if (value == null) {
                    // The blank date is produced only for a nonzero width; otherwise a null date
                    // stays the empty string.
                    if (definition.length > 0) {
                        str = definition.getDateformat()
                                .replace('Y', '0')
                                .replace('M', '0')
                                .replace('y', '0')
                                .replace('m', '0')
                                .replace('d', '0')
                                .replace('D', '0')
                                .replace('H', '0')
                                .replace('h', '0')
                                .replace('m', '0')
                                .replace('s', '0');
                    }
                } else {
                    str = new SimpleDateFormat(definition.getDateformat())
                            .format((Date) value);
                }
            }
            // A width of 0 skips truncation and padding, so the text keeps its natural length.
            if (length > 0) {
                boolean addMinus = false;
                // With '0' padding the sign is taken off first and put back after padding, so
                // "-0.05" at width 9 becomes "-" plus "0.05" padded to 8, not zeros ahead of the
                // sign.
                if (str.length() > 0 && str.charAt(0) == '-'
                    && definition.getPadChar() == '0') {
                    str = str.substring(1);
                    addMinus = true;
                    length--;
                }
                // Text longer than the width is cut to its first length characters, dropping the
                // rest.
                if (str != null && length > 0 && str.length() > length) {
                    str = str.substring(0, length);
                }
                if (definition.getPadChar() != (char) 0) {
                    str = Util.pad(str, length, definition.getPadChar(),
                            definition
                            .isPadLeft());
                }
                if (addMinus) {
                    str = "-" + str;
                }
            }
            // The separator is appended after padding, so it is not counted in the width.
            if (definition.getSeparator() != null) {
                str += definition.getSeparator();
            }
            return str;
        }

        /**
         * Return column size definition
         * 
         * @return column size definition
         */
        public int getLength() {
            // Reports the rendered width: for dates the pattern length replaces the configured
            // width, decimals add digits plus one point character, and the separator length is
            // added last; for example width 6 with 2 digits and separator ";" gives 10.
            int length = definition.getLength();
            if (definition.getType().equals(Date.class)) {
                length = definition.getDateformat().length();

            } else if (definition.getDecimalDigits() > 0) {
                length += definition.getDecimalDigits() + 1;
            }
            if (definition.getSeparator() != null) {
                length += definition.getSeparator().length();
            }

            return length;
        }

        protected ColumnDefinition getDefinition() {
            return definition;
        }

        protected void setValue(Object value) {
            this.value = value;
        }

        protected Object getValue() {
            return value;
        }

        private Object value;

        private final ColumnDefinition definition;
    }

    /**
     * Each definition's order must be a distinct index from 0 to size minus 1. An order out of
     * range throws ArrayIndexOutOfBoundsException. A repeated order overwrites a slot and leaves
     * another one null.
     */
    public RecordHandler(Map columnDefinitionList, String rowSeparator) {
        // Keys must be Strings; they are cast when stored in columnMap and columnNames.
        Object[] keySet = columnDefinitionList.keySet().toArray();
        columns = new Column[keySet.length];
        columnMap = new HashMap();
        columnNames = new String[keySet.length];

        for (int i = 0; i < keySet.length; i++) {
            ColumnDefinition colDef = (ColumnDefinition) columnDefinitionList
                    .get(keySet[i]);
            // The array position comes from getOrder, not from map iteration order, so the output
            // order does not depend on the kind of map passed in.
            columns[colDef.getOrder()] = new Column(colDef, null);
            columnMap.put((String) keySet[i], columns[colDef.getOrder()]);
            // columnNames follows the map's iteration order, which may differ from the order of
            // the columns array.
            columnNames[i] = (String) keySet[i];
        }
        this.rowSeparator = rowSeparator;
    }

    protected String getRowSeparator() {
        return rowSeparator;
    }

    protected Map getColumnMap() {
        return columnMap;
    }

    protected Column getColumn(String column) {
        return (Column) columnMap.get(column);
    }

    protected Column[] getColumns() {
        return columns;
    }

    protected String[] getColumnNames() {
        return columnNames;
    }

    private final String rowSeparator;

    private final Column[] columns;

    private final Map columnMap;

    private final String[] columnNames;
}
