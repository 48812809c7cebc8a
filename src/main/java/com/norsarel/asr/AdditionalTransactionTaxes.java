/*
 * Default, inert implementation of the additional-taxes interface: isAvailable answers false, both
 * totals are 0 and the other methods do nothing. The static instance starts as this default.
 * create replaces it with an object of the named class built through Util, and getInstance returns
 * whichever object was installed last.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Util;

import org.xml.sax.Attributes;

public class AdditionalTransactionTaxes implements IAdditionalTransactionTaxes
{
    private static IAdditionalTransactionTaxes instance = new AdditionalTransactionTaxes();

    public static IAdditionalTransactionTaxes getInstance()
    {
        return instance;
    }

    public static void create(String className)
    {
        instance = (IAdditionalTransactionTaxes) Util.createInstance(className);
    }

    public void configure(String name, Attributes attrs)
    {
    }

    public void configure(String name, Attributes attrs, String value)
    {
    }

    public void init()
    {
    }

    public boolean isAvailable()
    {
        return false;
    }

    public void discard()
    {
    }

    public long getTotal()
    {
        return 0;
    }

    public void compute(boolean show)
    {
    }

    public long getTotal(boolean controlIsPrinted)
    {
        return 0;
    }
}
