// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.transaction;

/**
 * The transaction the perceptions are computed for (root of the transaction XML).
 */
public interface Transaction {
}
