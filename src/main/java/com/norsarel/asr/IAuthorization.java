/*
 * Checks and authorizes a tender amount for a transaction item at several stages, and voids one
 * tender or all of them. Amounts are passed as strings.
 */
package com.norsarel.asr;

public interface IAuthorization extends IServiceAuthorization {
	boolean authorize(int tender, RunTime rt, Item trans, String amount);
	
	boolean validate(int tender, RunTime rt, Item trans, String amount);

	boolean validateWithFinalAmount(int tender, RunTime rt, Item trans, String amount);
	
	boolean validateBeforeAmount(int tender, RunTime rt, Item trans, String amount);

	void voidTender(int tender, RunTime rt, Item trans, String amount);

	void voidAll(RunTime rt, String amount);
}
