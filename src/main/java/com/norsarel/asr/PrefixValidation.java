/*
 * Checks that a fixed slice of the entered value, after trimming, equals an expected prefix set by
 * numbered options; it never adds a tender amount.
 */
package com.norsarel.asr;

import java.util.List;
import java.util.Map;

public class PrefixValidation implements IValidationRoutine{
	private String expectedIndex = "601";
	private int startIndex = 0;
	private int endIndex = 3;
	private String errorMessage = "PREFIJO INVALIDO";
	
	/**
	 * The map size decides which keys are read, so keys "1" to "3" must all be present when size
	 * allows; key "4" is a regex whose matches in "5" become spaces.
	 */
	public void create(Map<String, String> options) {
		if(options != null && options.size() >= 1){
			this.expectedIndex = options.get("1").trim();
			if(options.size() >= 2){
				this.startIndex = Integer.parseInt(options.get("2").trim());
				if(options.size() >= 3){
					this.endIndex = Integer.parseInt(options.get("3").trim());
					if(options.size() >= 5){
						String errorMessageDelimiter = options.get("4").trim();
						this.errorMessage = options.get("5").trim().replaceAll(errorMessageDelimiter, " ");
					}
				}
			}
		}		
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public long getTenderAmount() {
		return 0;
	}

	public boolean validate(List dataEntrys, String value) {
		boolean retVal = false;
		
		// The value must be at least endIndex characters long, otherwise it is rejected; with
		// the defaults the first 3 characters must equal "601" after trimming.
		if(value.length() < this.endIndex){
			return retVal;
		}
		// Only endIndex is checked against the length, so startIndex must not exceed endIndex.
		String prefix = value.substring(this.startIndex, this.endIndex).trim();
		if(prefix.equals(this.expectedIndex)){
			retVal = true;
		}
		
		return retVal;
	}
}
