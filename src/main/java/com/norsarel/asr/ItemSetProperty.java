/*
 * Sets the accumulable property on an item when ItemMgr places it in the configured group; other
 * items are left unchanged.
 */
package com.norsarel.asr;

class ItemSetProperty{

	private final int groupNumber;
	private final boolean accumulable;

	public ItemSetProperty( int groupNumber, boolean accumulable ){
		this.groupNumber = groupNumber;
		this.accumulable = accumulable;
	}

	public void set( Itemdata item ){	
		if( ItemMgr.getInstance().isItemInGroup( groupNumber, item ) ){
			item.setAccumulable(accumulable);
		}
	}
}
