/*
 * Runs the base parse and, only when it returns ok for an ItemPeru item, moves the value read into
 * internalTax to iscTaxRate and then zeroes internalTax.
 */
package com.norsarel.asr;

public class PluParserPeru extends PluParserCla {
    @Override
    public ErrorCode parse(HshIo pluIo, Itemdata plu, String key) {
        
        ErrorCode err = super.parse(pluIo, plu, key);
        
        if (err.equals(ErrorCode.ok()) && plu instanceof ItemPeru) {

            ItemPeru pluPeru= (ItemPeru)plu;
            // the internal tax field carries the ISC tax rate
            pluPeru.iscTaxRate = pluPeru.internalTax;
            pluPeru.internalTax = 0;
        }
            
        return err;
    }
}
