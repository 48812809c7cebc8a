// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer;

/**
 * Type of the customer VAT perception exception element.
 */
public interface VatPerceptionExceptionType {
}
