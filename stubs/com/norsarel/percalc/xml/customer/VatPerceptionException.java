// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer;

/**
 * Customer VAT perception exception.
 */
public interface VatPerceptionException extends VatPerceptionExceptionType {

	void setPerceptionException(PerceptionException exception);
}
