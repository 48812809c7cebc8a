/*
 * Ties an item group to an action code, transaction mode and sub-code, so membership counts only
 * while the current transaction Struc.tra matches all three. isActive also shows the error message
 * through Action.gui, while isInGroup runs the same test silently.
 */
package com.norsarel.asr;

/**
 * <p>Descripcion: Clase para encapsular cada una de las definiciones de grupos de articulos por Action Code</p>
 */
class ItemGroupByAC {
    private final int groupNumber;
    private final int actionCode;
    private final int mode;
    private final String subCode;
    private final String errorMessage;

    public ItemGroupByAC(int actionCode,int mode,int groupNumber,String subCode, String errorMessage){
        this.actionCode=actionCode;
        this.mode=mode;
        this.groupNumber=groupNumber;
        this.subCode=subCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Solo debe ejecutarse esta regla si estamos en venta
     */
    public boolean isTransactionActive(){
        if( actionCode==Struc.tra.code &&
                Struc.tra.isTransactionMode(mode)==true &&
                Struc.tra.isTransactionNumber(subCode)==true )
            return true;
        return false;
    }

    public boolean isActive(Itemdata item)
    {
        // isTransactionActive runs first, so ItemMgr is consulted only for matching transactions.
        // A null or empty message skips the display but still returns true.
        if( isTransactionActive()==true && ItemMgr.getInstance().isItemInGroup(groupNumber,item)){
            if( errorMessage != null && errorMessage.length() > 0 )
                Action.gui.clearLink(errorMessage,1);
            return true;
        }
        return false;
    }

    public boolean isInGroup( Itemdata item )
    {
    	return( isTransactionActive() &&
    			ItemMgr.getInstance().isItemInGroup(groupNumber,item));
    }

	protected int getGroupNumber(){
		return this.groupNumber;
	}

	public String getErrorMessage(){
		return this.errorMessage;
	}
}
