/*
 * Specializes the object factory for strings: null, late bindings and Strings pass through, nested
 * arrays are unwrapped recursively, and any other argument is rejected. Responses are kept as is,
 * and display strings lose CRLF pairs.
 */
package com.norsarel.asr;

/**
 * Authorization factory for string values.
 */
public class AFString extends AFObject {

    @Override
    public Object create(RunTime rt, Object[] arg) {
        if (arg[0] == null) {
            return null;
        }
        if (arg[0] instanceof ILateBinding) {
            return arg[0]; // binding
        }
        if (arg[0] instanceof String) {
            return arg[0];
        }
        if (arg[0] instanceof Object[]) {
            // Only element 0 of the nested array is inspected, so {{"x"}} yields "x".
            return create(rt, (Object[]) arg[0]);
        }
        throw new RuntimeException("ERROR OPERATION NOT PERMITED");
    }

    @Override
    public Object create(String response) {
        /*
         * The response string is used as is.
         */
        return response;
    }

    @Override
    public String toNiceString(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof String) {
            // The regex matches only the two-character pair, so a lone \n or \r stays in the
            // result.
            return ((String) o).replaceAll("\r\n", "");
        }
        String rta = o.toString();
        if (rta != null) {
            rta = rta.replaceAll("\r\n", "");
        }
        return rta;
    }

    @Override
    public String toString(Object root) {
        return (root == null) ? null : root.toString();
    }
}
