// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.transaction;

/**
 * Internal tax amount grouped by fixed amount type.
 */
public interface AmountByType {
}
