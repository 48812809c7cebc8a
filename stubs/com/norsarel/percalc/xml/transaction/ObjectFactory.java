// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.transaction;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB registry of the package, so a context can be built from the package name.
 */
@XmlRegistry
public class ObjectFactory {

	public com.norsarel.percalc.xml.transaction.impl.TransactionImpl createTransaction() {
		return new com.norsarel.percalc.xml.transaction.impl.TransactionImpl();
	}
}
