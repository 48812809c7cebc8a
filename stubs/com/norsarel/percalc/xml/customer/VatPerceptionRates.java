// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer;

import java.util.List;

/**
 * VAT perception rates of a categorized customer.
 */
public interface VatPerceptionRates {

	List getPerceptionRate();
}
