// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.transaction;

import java.util.List;

/**
 * Transaction totals by VAT rate.
 */
public interface TotalByVatDetailsType {

	List<AmountByVat> getAmountByVat();
}
