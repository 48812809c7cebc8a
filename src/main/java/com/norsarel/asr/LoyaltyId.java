/*
 * Identifies a loyalty account by code, type and card number read from an item's data entries. It
 * serves as the key of the points cache in LoyaltyPointsTender, so equals and hashCode must agree
 * on all three fields. Instances are built only through getFromDataEntry and never change
 * afterwards.
 */
package com.norsarel.asr;

import java.io.Serializable;

class LoyaltyId implements Serializable
{

    private String code;
    private Integer type;
    private String cardNumber;
    
    private LoyaltyId( String code, Integer type, String cardNumber )
    {
        this.code = code;
        this.type = type;
        this.cardNumber = cardNumber;
    }
    
    static LoyaltyId getFromDataEntry( Item item )
    {
        String code = item.getDataEntry( "CODE" );
        // A missing TYPE entry reads as -1; CODE and NRTARJ are taken as returned.
        Integer type = item.getDataEntryAsInt( "TYPE", -1 );
        String cardNumber = item.getDataEntry( "NRTARJ" );
        
        return new LoyaltyId( code, type, cardNumber );
    }
    
    public String getCode()
    {
        return code;
    }
    
    public Integer getType()
    {
        return type;
    }
    
    public String getCardNumber()
    {
        return cardNumber;
    }
    
    public int hashCode()
    {
        // Combines the three fields with multipliers 17, 31 and 13 and counts a null field as 0.
        // Ids that are equal use the same fields, so they hash alike.
        int hash = 1;
        hash = ( hash * 17 ) + ( type == null ? 0 : type.hashCode() );
        hash = ( hash * 31 ) + ( code == null ? 0 : code.hashCode() );
        hash = ( hash * 13 ) + ( cardNumber == null ? 0 : cardNumber.hashCode() );
        
        return hash;
    }
    
    public boolean equals( Object o )
    {
        // Like hashCode, this tolerates a null code or cardNumber; type comes from
        // getDataEntryAsInt with a -1 default.
        if ( o instanceof LoyaltyId ) {
            LoyaltyId other = ( LoyaltyId ) o;
            
            if ( code == null ? other.getCode() != null : !code.equals( other.getCode() ) ) {
                return false;
            }
            if ( !type.equals( other.getType() ) ) {
                return false;
            }
            if ( cardNumber == null ? other.getCardNumber() != null : !cardNumber.equals( other.getCardNumber() ) ) {
                return false;
            }
            return true;
        }
        return false;
    }
}
