// Replacement for the maker's library com.norsarel.perception (tax-perception calculator API).
package com.norsarel.perception;

/**
 * Implemented by a calculator that decides itself for which transactions it computes.
 */
public interface IPerceptionTransaction {

	boolean isInterestedIn();
}
