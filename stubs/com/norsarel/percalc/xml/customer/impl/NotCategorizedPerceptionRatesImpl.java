// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * VAT perception rates of a customer without VAT category.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class NotCategorizedPerceptionRatesImpl extends RateListImpl implements com.norsarel.percalc.xml.customer.NotCategorizedPerceptionRates {
}
