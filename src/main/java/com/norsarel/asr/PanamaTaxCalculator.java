/*
 * Prices items whose unit amount already includes VAT. It returns the amount unchanged and, when
 * asked, stores only additional tax 1 and the price on the item. The totals hooks pass amounts
 * through unchanged.
 */
package com.norsarel.asr;

public class PanamaTaxCalculator implements ITaxCalculator {


    public PanamaTaxCalculator() {
    }

    /**
     * Computa o preço final do item; com assignTaxes atribui o imposto adicional 1.
     */
    public int computePrice( int unitaryAmount,  boolean includeAllTaxes,
                             boolean assignTaxes,
                             Item item ) {
        int vatRate = Struc.vat[ item.vat ].rate;
        // The rate is in thousandths: rate 70 with 1070 gives a base of 1000.0.
        double baseUnitaryAmount = unitaryAmount / (1 + vatRate / 1000.0);

        if ( assignTaxes ) {
            // Tax 1 is collected on the base cast to long, so 999.9 counts as 999.
            item.tax1UnitaryAmount = (int) Struc.additionalTax1[item.taxCode1].collect((long)baseUnitaryAmount);
        }
        if ( assignTaxes ) {
            baseUnitaryAmount = (int) Math.round( baseUnitaryAmount );
            // price keeps the tax-inclusive amount. The return value is always the input, whatever
            // the flags.
            item.price = unitaryAmount;
        }
        
        return unitaryAmount;
        
    }

    public void acummSpecialTaxes(Item item) {

    }

    public void printSpecialTaxes(int indexVat) {

    }

    public long getTotalNetAmount(int indexVat, long netAmount) {
        // Net and VAT totals pass through unchanged.
        return netAmount;
    }

    public long getTotalVatAmount(int indexVat, long vatAmount) {
        return vatAmount;
    }

}
