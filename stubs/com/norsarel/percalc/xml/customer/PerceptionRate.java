// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer;

/**
 * A perception rate: ID, value in hundredths of percent (ten-thousandths with four decimals).
 */
public interface PerceptionRate {

	void setFourDecimals(boolean fourDecimals);

	void setID(int id);

	void setValue(int value);
}
