// Replacement for the maker's library com.norsarel.percalc (tax-perception calculator model).
package com.norsarel.percalc.xml.customer.impl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A perception rate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PerceptionRateImpl extends RateImpl implements com.norsarel.percalc.xml.customer.PerceptionRate {
}
