/*
 * Holds a debit card account code with its description in package-visible fields.
 */
package com.norsarel.asr;

class DebitCardAccount {

	String description;
	int code;

	public DebitCardAccount(int code, String description) {
		super();
		this.code = code;
		this.description = description;
	}

}
