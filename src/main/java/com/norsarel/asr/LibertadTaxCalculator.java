/*
 * computePrice first remembers the item's tax code as its special exempt code, unless the item has
 * already been switched. It then replaces the special exempt code with the regular code while a
 * customer transaction runs under fiscal document types 14, 6, 2, 4 or 11. Both codes are static
 * and set by configure, so every instance shares them. isSpecialExempt checks both the remembered
 * and the current code, so a switched item still counts as exempt.
 */
package com.norsarel.asr;

import org.xml.sax.Attributes;

/**
 * Tax calculator that switches the special exempt tax code to the regular
 * tax code for some document types of customer transactions.
 */
public class LibertadTaxCalculator extends ActionStub implements IEventAction, ITaxCalculator {
    private static int      specialExemptCode = -1;
    private static int      regularTaxCode    = -1;
    private static LibertadTaxCalculator instance          = null;

    public LibertadTaxCalculator() {
        instance = this; // only one instance
    }

    public int computePrice(int price, boolean finalPrice, boolean assignTaxes, Item item) {
        // Skipping items already switched from special to regular keeps the remembered original
        // code, since calling computePrice again would otherwise overwrite it with the regular
        // code.
        if (!(((ItemCla)item).getSpecialExemptCode() == specialExemptCode && item.vat == regularTaxCode))
            ((ItemCla)item).setSpecialExemptCode(item.vat);
        // Nothing is switched until regularTaxCode is configured, as it starts at -1.
        if (item.vat == specialExemptCode && regularTaxCode >= 0) {
            RunTime run = RunTime.get();
            if (run.transaction.isAnyCustomerTransaction() 
                    && (run.fiscal.getCurrentInstance() instanceof Fiscal)) {
                Fiscal fiscalInstance = (Fiscal)run.fiscal.getCurrentInstance();
                if (fiscalInstance.getDocumentType() == 14
                        || fiscalInstance.getDocumentType() == 6
                        || fiscalInstance.getDocumentType() == 2
                        || fiscalInstance.getDocumentType() == 4
                        || fiscalInstance.getDocumentType() == 11)
                    item.vat = regularTaxCode;
            }
        } 

        // The rate is per mille: price 1180 at rate 180 gives a net amount of 1000.
        int taxRate = Struc.vat[item.vat].rate;
        // net unit amount, the price itself is returned unchanged
        double taxAmt = price / (1 + (double)taxRate / 1000);
        if (assignTaxes) {
            taxAmt = (int)Math.round(taxAmt);
            item.price = price;
        }
        
        return price;
    }

    public void acummSpecialTaxes(Item item) {
    }

    public void printSpecialTaxes(int indexVat) {
    }

    /**
     * No special taxes are added, so the totals pass through unchanged.
     */
    public long getTotalNetAmount(int indexVat, long netAmount) {
        return netAmount;
    }

    public long getTotalVatAmount(int indexVat, long vatAmount) {
        return vatAmount;
    }

    /**
     * Configuration names other than these two are ignored.
     */
    public void configure(String name, Attributes attrs, String value) {
        if (name.equals("specialExemptCode"))
            specialExemptCode = Integer.parseInt(value);
        else 
        if (name.equals("regularTaxCode"))
            regularTaxCode = Integer.parseInt(value);
    }

    public boolean isSpecialExempt(Itemdata item) {
        return ((ItemCla)item).getSpecialExemptCode() == specialExemptCode
                || item.vat == specialExemptCode;
    }
    
    public static LibertadTaxCalculator getInstance() {
        return instance;
    }

}
