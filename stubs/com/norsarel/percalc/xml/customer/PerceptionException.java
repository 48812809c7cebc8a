// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer;

/**
 * Exception (exemption) of a customer from a perception.
 */
public interface PerceptionException {
}
