/*
 * Flags an item as restricted when ItemMgr reports it belongs to the configured group; the error
 * message is only returned by this class, never shown.
 */
package com.norsarel.asr;

class ItemGenericRestrictionRestriction {
	

	private final int groupNumber;
	private final String errorMessage;
	public ItemGenericRestrictionRestriction(int groupNumber, String errorMessage){

		this.groupNumber = groupNumber;
		this.errorMessage = errorMessage;
		
	}

	public boolean isRestrictedItem(Itemdata item) {
		
		if(ItemMgr.getInstance().isItemInGroup(groupNumber, item)) {
			return true;
		}
		
		return false;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
}
