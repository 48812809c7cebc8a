// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer;

/**
 * A special perception rate, used instead of the normal one when present.
 */
public interface SpecialPerceptionRate {

	void setFourDecimals(boolean fourDecimals);

	void setID(int id);

	void setValue(int value);
}
