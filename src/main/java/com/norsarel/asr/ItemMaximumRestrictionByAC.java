/*
 * Caps how much of an item group may be sold in a matching transaction, counting the candidate
 * item plus the group's items already in the given list.
 */
package com.norsarel.asr;

import java.util.List;

/**
 * <p>Descripcion: Clase que registra la cantida máxima de items vendibles en una compra</p>
 */
class ItemMaximumRestrictionByAC{

	private final int maximum;
	private final int groupNumber;
	private final int actionCode;
	private final int mode;
	private final String subCode;
	private final String errorMessage;

	public ItemMaximumRestrictionByAC( int maximum, int actionCode, int mode, int groupNumber,
			String subCode, String errorMessage ){
		this.maximum = maximum;
		this.actionCode = actionCode;
		this.mode = mode;
		this.groupNumber = groupNumber;
		this.subCode = subCode;
		this.errorMessage = errorMessage;
	}

	public boolean isItemPermited( List items, Itemdata item ){
		
		if( actionCode == Struc.tra.code && Struc.tra.isTransactionMode( mode ) &&
				Struc.tra.isTransactionNumber( subCode ) &&
				ItemMgr.getInstance().isItemInGroup( groupNumber, item ) ) {
			// Starts from the candidate's qty and nets voided entries out. For example, max 3,
			// candidate 1, two sales of 1 and one void of 1 give 2, so the item is allowed.
			// Outside the configured transaction or group, the item always passes.
			int cant = item.qty;
			for( int i = 0; i < items.size(); i++ ){
				Itemdata itm = (Itemdata)items.get( i );
				if( ItemMgr.getInstance().isItemInGroup( groupNumber, itm ) ) {
					cant += itm.isVoid() ? -itm.qty : itm.qty;
				}
			}
			if( cant > maximum ){
				if( errorMessage != null && errorMessage.length() > 0 ){
					Action.gui.clearLink( errorMessage, 1 );
				}
				return false;
			}
		}
		return true;
	}
}
