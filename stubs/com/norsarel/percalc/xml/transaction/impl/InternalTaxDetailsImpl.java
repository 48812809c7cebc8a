// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.transaction.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Internal taxes by VAT rate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class InternalTaxDetailsImpl extends AmountByVatListImpl {
}
