/*
 * Interface for verifiers offering a check-character test and a separate date test.
 */
package com.norsarel.cbi;

import com.norsarel.asr.IOptions;

public interface ICodebarVerifierDate extends IOptions {
	boolean verify(String value, char check);
    
    boolean verifyDate(String value, int date);
}
