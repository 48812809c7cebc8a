package com.norsarel.asr;

import com.norsarel.jutils.Mask;

class MoneyKeyword
    extends
        Keyword
{
    /**
     * 
     * @param name
     * @param typ
     * @param method
     * @param val
     */
    public MoneyKeyword(
        String name,
        String typ,
        String method,
        String val )
    {   super( name, typ, method, val );
    }
    
    /**
     * 
     * @param o
     * @param mask
     * @return value as string
     */
    public String getValue(
        Itemdata o,
        String mask )
    {
        // The money amount is read as a long in minor units and formatted only by the mask.
        long val = super.getLongValue( o );
        return applyMask( val, mask );
    }
    
    /**
     * 
     * @param value
     * @param mask
     * @return value as string
     */
    protected String applyMask( long value, String mask )
    {
        return Mask.applyNumericMask( value, mask );
    }
}
