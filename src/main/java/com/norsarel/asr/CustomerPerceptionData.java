package com.norsarel.asr;

/**
 * @category Data (datos) <p>
 * CustomerPerceptionData define the data object which represents CustomerPerceptionData.<br>
 * 
 * 
 */
public class CustomerPerceptionData extends CustomerPerception {
	
	/**
	 * Adds nothing to CustomerPerception, but is public so other packages can create perceptions.
	 */
	public CustomerPerceptionData(int jurisdictionCode, int rate, int coeficient) {
		super(jurisdictionCode, rate, coeficient);
	}
}
