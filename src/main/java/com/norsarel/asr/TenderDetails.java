/*
 * Groups the current RunTime transaction's tenders into buckets keyed by unit denomination,
 * description (case-insensitive) and currency kind, summing quantities and amounts.
 * getSumarizedTenders walks the tenders, and getTenderCurrencyDetail finds or appends the matching
 * bucket in the shared result list.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Clase donde estan las definiciones de los tender
 */
public class TenderDetails {

    /**
     * Objeto con el detalle de un tender
     */
    public static class TenderCurrencyDetail {

        public String description = "";
        public int quantity = 0;
        public long denomination = 0L;
        public long partialTotal = 0L;
        public boolean isForeignCurrency = false;

    }


    public static List<TenderCurrencyDetail> getSumarizedTenders() {

        List<TenderCurrencyDetail> ret = new ArrayList<TenderCurrencyDetail>();
        List<Tender> tndMedia = RunTime.get().transaction.getTenders();

        for (Tender tender : tndMedia) {

            long denomination = 0L;

            int quantity = tender.getQuantity();
            boolean isForeignCurrency = tender.isForeignCurrency();
            long foreingCurrency = tender.getForeingCurrency();
            long amt = tender.getAmt();

            if (quantity != 0) {
                // Integer division: an amt of 3000 with quantity 3 gives 1000, and 1000 with
                // quantity 3 gives 333. Foreign tenders divide the foreign amount instead.
                denomination = isForeignCurrency ? foreingCurrency / quantity : amt / quantity;
            }

            // Tenders with quantity 0, or whose amount is smaller in size than their quantity, get
            // denomination 0 and are left out.
            if (denomination != 0L) {
                String description = tender.getDescription();
                TenderCurrencyDetail tndDet = getTenderCurrencyDetail(denomination, description, isForeignCurrency, ret);
                tndDet.quantity += tender.getQuantity();
                // Adds the whole tender amount, not denomination times quantity, so remainders
                // dropped by the division still count in partialTotal.
                tndDet.partialTotal += isForeignCurrency ? foreingCurrency : amt;
            }

        }

        // Elimina los elementos con cantidad cero
        Iterator<TenderCurrencyDetail> iter = ret.listIterator();
        // Drops buckets whose signed quantities cancel, e.g. a tender of +2 and another of -2 in
        // the same bucket.
        while (iter.hasNext()) {
            TenderCurrencyDetail tndDet = iter.next();
            if (tndDet.quantity == 0) {
                iter.remove();
            }
        }

        return ret;
    }

    /**
     * Obtiene un TenderCurrencyDetail existente en la lista a partir de los parametros recibidos.
     * Si no existe, lo crea y lo agrega a la lista.
     */
    private static TenderCurrencyDetail getTenderCurrencyDetail(long denomination, String description, boolean isForeignCurrency, List<TenderCurrencyDetail> list) {

        for (TenderCurrencyDetail tndDet : list) {
            if (tndDet.denomination == denomination && tndDet.description.equalsIgnoreCase(description) && tndDet.isForeignCurrency == isForeignCurrency) {
                return tndDet;
            }
        }
        TenderCurrencyDetail tndDet = new TenderCurrencyDetail();
        tndDet.denomination = denomination;
        tndDet.description = description;
        tndDet.isForeignCurrency = isForeignCurrency;
        list.add(tndDet);
        // The new bucket is the last element, so this returns the same object that was just added.
        return list.get(list.size() - 1);
    }

}
