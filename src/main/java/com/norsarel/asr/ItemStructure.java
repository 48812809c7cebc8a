/*
 * Pairs a structure code with the hierarchy level at which it is compared against an item's
 * structure string.
 */
package com.norsarel.asr;

class ItemStructure {

	private String structure;
	private int level;

	public String getStructure() {
		return structure;
	}

	public int getLevel() {
		return level;
	}

	public ItemStructure(String structure, int level){

		this.structure = structure;
		this.level = level;
	}	
}
