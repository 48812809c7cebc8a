/*
 * Pairs a denomination with a LOW or NORMAL level. setDenomination logs an error when a
 * denomination that is already set is replaced by a different value or by null. It still applies
 * the new value.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

class TenderLevel {

	private Integer denomination;
	private Level level;

	enum Level {LOW, NORMAL}
	
	TenderLevel(Integer denomination, Level level) {
		super();
		this.setDenomination(denomination);
		this.setLevel(level);
	}

	public Integer getDenomination() {
		return denomination;
	}

	public void setDenomination(Integer denomination) {
		// The first assignment, from the constructor, never logs because the field starts as null.
		if (this.denomination != null) {
			if (denomination == null || this.denomination.intValue() != denomination.intValue()) {
				Log.group(getClass()).error("Changing denomination from " + this.denomination + " to " + denomination);
			}
		}
		this.denomination = denomination;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}
	
	@Override
	public String toString() {
		return "(" + this.denomination + "," + this.level + ")";
	}

}
