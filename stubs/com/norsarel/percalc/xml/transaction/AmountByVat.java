// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.transaction;

/**
 * Amount grouped by VAT rate.
 */
public interface AmountByVat {

	void setValue(int value);

	void setVatRate(int vatRate);
}
