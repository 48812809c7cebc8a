/*
 * Flags an item of the configured group and shows the message through Action.gui each time it
 * does.
 */
package com.norsarel.asr;

class ItemRepetition {

	private final String message;
	private final int groupCode;

	public ItemRepetition(int groupCode, String message) {
		
		this.message = message;
		this.groupCode = groupCode;
	}

	public boolean isItemInRepetition(Itemdata item) {
		
		if(ItemMgr.getInstance().isItemInGroup(groupCode, item)) {
			Action.gui.clearLink( message, 1 );
			return true;
		}
		
		return false;
	}
}
