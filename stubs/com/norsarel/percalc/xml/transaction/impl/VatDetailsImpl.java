// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.transaction.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * VAT by rate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class VatDetailsImpl extends AmountByVatListImpl {
}
