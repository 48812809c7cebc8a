// Replacement for the maker's library com.norsarel.perception (tax-perception calculator API).
package com.norsarel.perception;

import java.util.List;

/**
 * Computes the perceptions to charge in a transaction.
 */
public interface IPerceptionCalculator {

	/**
	 * @param customerXml     customer XML (percalc customer model)
	 * @param transactionXml  transaction XML (percalc transaction model)
	 * @param transactionList earlier transactions of the customer (XML), or null
	 * @param perceptionList  perceptions charged in those transactions (XML), or null
	 * @return PerceptionsToApply XML
	 */
	String getPerceptions(String customerXml, String transactionXml, List transactionList, List perceptionList);
}
