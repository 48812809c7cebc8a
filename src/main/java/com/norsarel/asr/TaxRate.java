/*
 * Serializable pair of a rate identifier and its integer rate, set only by the constructor.
 */
package com.norsarel.asr;

import java.io.Serializable;

class TaxRate implements Serializable {
	private int idRate;
	private int rate;

	public TaxRate(int idRate, int rate) {
		this.idRate= idRate;
		this.rate= rate;
	}

	public int getIdRate() {
		return idRate;
	}

	public int getRate() {
		return rate;
	}
	
}
