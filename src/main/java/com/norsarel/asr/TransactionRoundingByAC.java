/*
 * Ties a rounding EAN to one action code, mode and optional sub-code number. An instance is active
 * only when GdTndrs reports a non-zero total rounding and Struc.tra matches its code and mode, and
 * also the number when it is non-null. addDataEntryEan writes the EAN under ROUEAN only while
 * active, and addDCRoundingEan does that for each item of a list.
 */
package com.norsarel.asr;

import java.util.List;

class TransactionRoundingByAC
{
    private final int actionCode;
    private final int mode;
    private final String number;
    private final String ean;

    //==============
    // Constructor
    //==============
    public TransactionRoundingByAC(int actionCode, int mode, String number, String ean)
    {
        this.actionCode = actionCode;
        this.mode = mode;
        this.number = number;
        this.ean = ean;
    }

    //==============
    // Utilitarios
    //==============
    public boolean isActive()
    {
        long r = GdTndrs.getTotalRounding();
        
        if (r != 0 &&
            actionCode == Struc.tra.code &&
            Struc.tra.isTransactionMode(mode) && 
            (number == null || Struc.tra.isTransactionSubCode(number)))
        {
            return true;
        }
        
        return false;
    }
    
    public void addDataEntryEan()
    {
        if (isActive())
        {
            RunTime.get().transaction.addDataEntryValue("ROUEAN", ean);
        }
    }
    
    public boolean isTransactionMode()
    {
        // Applies the same match as isActive but skips the total rounding check.
        if (actionCode == Struc.tra.code && Struc.tra.isTransactionMode(mode) && (number == null || Struc.tra.isTransactionSubCode(number)))
        {
            return true;
        }
        
        return false;
    }
    
    
    //============
    // DC Helper
    //============
    public static void addDCRoundingEan(List<TransactionRoundingByAC> list)
    {
        for(TransactionRoundingByAC rounding: list)
        {
            rounding.addDataEntryEan();
        }
    }
   
}
