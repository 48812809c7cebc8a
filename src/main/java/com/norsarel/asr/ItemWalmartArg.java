/*
 * Item variant flagging whether it was added in the terminal, true by default; copyAttributes
 * copies base attributes, then copies the flag only from another ItemWalmartArg.
 */
package com.norsarel.asr;

public class ItemWalmartArg extends ItemCla{
    private Boolean addedInTerminal=Boolean.TRUE;

    public Boolean isAddedInTerminal() {
        return addedInTerminal;
    }
    public void setAddedInTerminal(Boolean isAddedInTerminal) {
        this.addedInTerminal = isAddedInTerminal;
    }
    @Override
    public void copyAttributes(Itemdata otherItem) {
        super.copyAttributes(otherItem);
        if (otherItem instanceof ItemWalmartArg) {
            ItemWalmartArg pluWalmartArg = (ItemWalmartArg)otherItem;
            this.addedInTerminal = pluWalmartArg.addedInTerminal;
        }
    }
    
      

}
