package com.norsarel.cbi;

import com.norsarel.asr.IOptions;

/**
 * Check-digit algorithms chosen by configuration; create() receives their options.
 */
public interface ICodebarVerifier extends IOptions {
	/**
	 * Verify a value and checks its dv given 
	 * @param value Value to verify
	 * @param dv Value to check
	 * @return Returns true if verifies, otherwise false
	 */
	boolean verify(String value, char dv);
}
