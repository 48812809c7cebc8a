// Replacement for the maker's library com.norsarel.jposservice (JavaPOS service fiscal totals XML).
package com.norsarel.jposservice.xml.fiscaltransactiontotals;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB registry of the package, so a context can be built from the package name.
 */
@XmlRegistry
public class ObjectFactory {

	public com.norsarel.jposservice.xml.fiscaltransactiontotals.FiscalTransactionTotals createFiscalTransactionTotals() {
		return new com.norsarel.jposservice.xml.fiscaltransactiontotals.FiscalTransactionTotals();
	}
}
