package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.Serializable;

import org.apache.log4j.Level;

/**
 * Reference to an item order: cost center and order number.
 */
public class ItemOrderRef implements Serializable {
    private final int costCenter;
    private final int itemOrderNumber;
    
    

    
    public ItemOrderRef(int costCenter, int itemOrderNumber) {
        super();
        this.costCenter = costCenter;
        this.itemOrderNumber = itemOrderNumber;
    }
    /**
     * Parses a string and returns a new instance of an ItemOrderRef class 
     * @param text String containing the barcode
     * @return the parsed reference, or null if the text can't be parsed
     */
    public static ItemOrderRef getFromString(String text) {
        try {
            // cost center: last 10 digits; order number: the 10 digits before the character preceding them
            int l = text.length();
            // The text must hold at least 21 characters. Shorter or non-numeric text throws, gets
            // logged, and null is returned.
            return new ItemOrderRef(Integer.parseInt(text.substring(l-10,l)), Integer.parseInt(text.substring(l-11-10,l-11))); 
        }
        catch (Exception e) {
            Log.stackTrace(Level.ERROR, ItemOrderRef.class, e);
            
        }
        return null;
    }
    public int getCostCenter() {
        return costCenter;
    }
    public int getItemOrderNumber() {
        return itemOrderNumber;
    }


}
