// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer;

import com.norsarel.percalc.xml.customer.impl.NotCategorizedPerceptionRatesImpl;
import com.norsarel.percalc.xml.customer.impl.VatPerceptionRatesImpl;
import java.util.List;

/**
 * Customer data the perceptions are computed from (root of the customer XML).
 */
public interface Customer {

	List getCustomerStatePerception();

	void setNotCategorizedPerceptionRates(NotCategorizedPerceptionRatesImpl rates);

	void setStateCategory(int stateCategory);

	void setVatCategory(int vatCategory);

	void setVatPerceptionException(VatPerceptionExceptionType exception);

	void setVatPerceptionRates(VatPerceptionRatesImpl rates);
}
