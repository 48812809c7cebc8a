/*
 * Maps the name of a miscellaneous transaction option to its two-digit code. Fixed names resolve
 * to the constants here. Any other value goes to a pluggable IMiscTransactionTypes loaded by
 * init(). When none was loaded, the value is kept if it reads as a positive number and otherwise
 * becomes the none code.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.lang.reflect.Constructor;

import org.apache.log4j.Level;

public class MiscTransactionTypes
{
    /**
     * Set by init(); while it is null, getNumberFromString uses its built-in numeric fallback.
     */
    public static IMiscTransactionTypes instance = null;

    // exception or other special codes
    public static final String MISC_ADDITIONAL_NONE                = "99"; // no option

    public static final String MISC_ADDITIONAL_ALL                 = "00"; // enter all last receipt (All)
    public static final String MISC_ADDITIONAL_INF_REPRINT_COMP    = "01"; // inform only reprint
    public static final String MISC_ADDITIONAL_RECEIVED_ON_ACCOUNT = "02"; // receipt on account

    public static final String MISC_ADDITIONAL_VOID                = "10"; // void last receipt (VOID)

    public static final String MISC_ADDITIONAL_MANUAL_FISCAL_Z     = "11"; // print Z in fiscal printed

    public static final String MISC_ADDITIONAL_DEPOSIT_RECEPTION   = "12"; // inform reference of deposit receiption

    public static final String MISC_ADDITIONAL_ADD_CUSTOMER        = "13"; // enter the customer barcode

    /**
     * Needs a public no-argument constructor; on any failure the error is logged and instance
     * keeps its previous value.
     */
    public static void init( String className )
    {
        try
        {
            Class<? extends IMiscTransactionTypes> classInputClass = Class.forName( className )
                                                                          .asSubclass( IMiscTransactionTypes.class );

            Class[] params   = {};
            Object[] args    = {};

            Constructor<? extends IMiscTransactionTypes> ctor = classInputClass.getConstructor( params );
            instance = ctor.newInstance( args );
        }
        catch( Exception e )
        {
            Log.stackTrace( Level.ERROR, Itemdata.class, "While creating instance of class " + className, e );
        }
    }

    static String getNumberFromString( String value )
    {
        // Null or empty input selects all, the same as "All".
        if( value == null || value.length() == 0 )
        {
            return MISC_ADDITIONAL_ALL;
        }

        if( "Void".equals( value ) )
        {
            return MISC_ADDITIONAL_VOID;
        }

        if( "All".equals( value ) )
        {
            return MISC_ADDITIONAL_ALL;
        }

        if( "Reprint".equals( value ) )
        {
            return MISC_ADDITIONAL_INF_REPRINT_COMP;
        }

        if( "Cobro".equals( value ) )
        {
            return MISC_ADDITIONAL_RECEIVED_ON_ACCOUNT;
        }

        // Names are matched case-sensitively, so "void" is not "Void" and falls through to the
        // lookup below.
        if( "DepositReception".equals( value ) )
        {
            return MISC_ADDITIONAL_DEPOSIT_RECEPTION;
        }
        else
        {
            if( instance != null )
            {
                // The plugged-in answer is returned as is, including null.
                return instance.getNumberFromString( value );
            }
            else
            {
                // E.g. "7" stays "7"; a value Util.parseInt reads as zero or less gives "99".
                return (Util.parseInt( value ) > 0) ? value : MISC_ADDITIONAL_NONE;
            }
        }
    }
}
