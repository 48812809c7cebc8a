/*
 * Item variant that carries an ISC tax rate; copyAttributes copies it only when the source is also
 * an ItemPeru.
 */
package com.norsarel.asr;

public class ItemPeru extends ItemCla {

        long iscTaxRate;

        public long getIscTaxRate() {
                return iscTaxRate;
        }


    @Override
    public void copyAttributes(Itemdata otherItem) {
        super.copyAttributes(otherItem);
        if (otherItem instanceof ItemPeru) {
            ItemPeru pluPeru = (ItemPeru)otherItem;
            this.iscTaxRate = pluPeru.iscTaxRate;
        }
    }    
}
