/*
 * Declares the amounts that a transaction implementation reports. These are the main VAT rate and
 * base, and the additional taxes and their bases, looked up by index in six numbered variants plus
 * a count. It also covers the exempt, net, taxable, VAT, total, retention and discount figures.
 * Money values are integral longs, except getOriginalBaseDecimals, and some bases are computed per
 * Item.
 */
package com.norsarel.asr.ppl;

import com.norsarel.asr.Item;

/**
 * Calculates the TotalAmounts of the actual transaction
 * calculate the different base amounts
 *
 */
public interface ITransactionAmounts {
    public abstract  int         getTasaIvaPrincipal();
    public abstract  long        getBaseAdditionalTaxes1(int index);
    public abstract  long        getBaseAdditionalTaxes2(int index);
    public abstract  long        getBaseAdditionalTaxes3(int index);
    public abstract  long        getBaseAdditionalTaxes4(int index);
    public abstract  long        getBaseAdditionalTaxes5(int index);
    public abstract  long        getBaseAdditionalTaxes6(int index);
    public abstract  long        getBaseVat();
    public abstract  int         getAdditionalTaxSize();
    public abstract  long        getAdditionalTaxes(int index);
    public abstract  long        getAdditionalTaxes1(int index);
    public abstract  long        getAdditionalTaxes2(int index);
    public abstract  long        getAdditionalTaxes3(int index);
    public abstract  long        getAdditionalTaxes4(int index);
    public abstract  long        getAdditionalTaxes5(int index);
    public abstract  long        getAdditionalTaxes6(int index);
    public abstract  long        getTotalRetention();
    public abstract  long        getMontoExento();
    public abstract  long        getTotal();
    public abstract  long        getMontoNeto();
    public abstract  long        getMontoTaxable();
    public abstract  long        getMontoIva();
    public abstract  long        getMontoAdicional();
    public abstract  long        getClienteBase();
    public abstract  long        getRewardBase(long customerBase);

    public abstract  long        getNetTotal();
    public abstract  long        getNetGlobalDiscount();
    public abstract  long        getOriginalBase(Item item);
    /**
     * Returns a boxed Double, which can carry null, so callers that unbox it should check for
     * null.
     */
    public abstract Double       getOriginalBaseDecimals ();
    /**
     * Takes the item's original base as an argument instead of computing it, so the caller
     * supplies that value, for example from getOriginalBase.
     */
    public abstract  long        getDiscountBase(Item item, long originalBase);
    public abstract String       getTabacoText(Item i);
}
