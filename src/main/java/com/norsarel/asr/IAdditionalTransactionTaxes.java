/*
 * Configurable component that computes and reports a long total, with or without handHelpLevel.
 */
package com.norsarel.asr;

public interface IAdditionalTransactionTaxes extends com.norsarel.asr.IPOSConfigure {	
	
	void init();

	boolean isAvailable();

	void discard();

	long getTotal();

	long getTotal(boolean handHelpLevel);

	void compute(boolean handHelpLevel);
}
