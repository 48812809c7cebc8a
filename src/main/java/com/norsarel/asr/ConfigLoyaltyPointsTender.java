/*
 * Keeps three static message texts with built-in defaults, replacing one of them whenever
 * configuration supplies an element with a matching name and its text value.
 */
package com.norsarel.asr;

import org.xml.sax.Attributes;

public class ConfigLoyaltyPointsTender implements IPOSConfigure{
    public static String balanceNotEnought = "SALDO INSUFICIENTE";
    public static String authorizerNotAvailable = "AUTORIZADOR FUERA DE LINEA";
    public static String abortNotPermited = "NO SE PUEDE ABORTAR";

    public void configure(String name, Attributes attrs)
    {
    }

    /**
     * Names are compared exactly and case-sensitively, and an unknown name changes nothing; the
     * fields are static, so a change is seen by every reader in the process.
     */
    public void configure(String name, Attributes attrs, String elementValue)
    {
        if (name.equals("BalanceNotEnought"))
        {
            balanceNotEnought = elementValue;
        }
        else if (name.equals("AuthorizerNotAvailable"))
        {
            authorizerNotAvailable = elementValue;
        }
        else if (name.equals("AbortNotPermited"))
        {
            abortNotPermited = elementValue;
        }
    }
}
