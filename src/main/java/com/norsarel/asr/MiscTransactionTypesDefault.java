/*
 * Keeps a value that Util.parseInt reads as positive and returns null for anything else.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Util;

public class MiscTransactionTypesDefault implements IMiscTransactionTypes
{
    @Override
    public String getNumberFromString( String value )
    {
        return (Util.parseInt( value ) > 0) ? value : null;
    }
}
