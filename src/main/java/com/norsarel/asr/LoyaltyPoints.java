/*
 * Holds the points balance known for one loyalty id during a total. LoyaltyPointsTender shares one
 * instance among all tenders of that id through its cache, so deductions add up across them.
 */
package com.norsarel.asr;

import java.io.Serializable;

class LoyaltyPoints implements Serializable {

    private final LoyaltyId id;
    private int availableAmount;
    
    public LoyaltyPoints( LoyaltyId id, int availableAmount )
    {
        this.id = id;
        this.availableAmount = availableAmount;
    }
    
    public LoyaltyId getId()
    {
        return id;
    }
    
    public int getAvailableAmount()
    {
        return availableAmount;
    }
    
    public void updateAvailableAmount( int amount )
    {
        // Subtracts rather than sets: with 1000 available, updateAvailableAmount(300) leaves 700.
        availableAmount -= amount;
    }
}
