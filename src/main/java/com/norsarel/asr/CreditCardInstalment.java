/*
 * Holds one instalment plan offered for a card: its code, number of instalments, descriptions,
 * currency data, surcharge, a special flag, cash-back limits and difiereDiasMin. There are two
 * constructors. The shorter one leaves cash back off with every limit at zero, while the longer
 * one takes all values from the caller. The fields are package-private and are exposed here only
 * through getters, so after construction a plan can be changed only by code in the same package.
 */
package com.norsarel.asr;

public class CreditCardInstalment {
	String description;
	String currency;
        String ISODescription;
        String codigoMoneda;
	int instalments;
	int code;
	int surcharge;
	boolean special;
        boolean allowCashBack;
        /**
         * The amount limits are long and the percentages are int; no unit or scale is fixed here,
         * so callers must agree on how to read them.
         */
        long impMinVtaCashBack;
        long impMaxCashBack;
        int porcenMinCashBack;
        int porcenMaxCashBack;
        int difiereDiasMin;
      
 public CreditCardInstalment(int code, int instalments, String description, String currency, String ISODescription, int surcharge, boolean special , String codigoMoneda, int difiereDiasMin) {
            this.code = code;
            this.instalments = instalments;
            this.description = description;
            this.currency = currency;
            this.ISODescription = ISODescription;
            this.surcharge = surcharge;
            this.special = special;
            this.codigoMoneda = codigoMoneda;
            // These explicit zeros equal the defaults Java gives the fields, and they mark cash
            // back as unavailable for plans built with this constructor.
            this.allowCashBack = false;
            this.impMinVtaCashBack = 0;
            this.impMaxCashBack = 0;
            this.porcenMinCashBack = 0;
            this.porcenMaxCashBack = 0;
            this.difiereDiasMin = difiereDiasMin;
        }
        
 /**
  * Stores every value as given; nothing here checks that minimums stay at or below maximums or
  * that the percentages fall within any range.
  */
 public CreditCardInstalment(int code, int instalments, String description, String currency, String ISODescription, int surcharge, boolean special , String codigoMoneda, boolean allowCashBack, long impMinVtaCashBack, long impMaxCashBack, int porcenMinCashBack, int porcenMaxCashBack, int difiereDiasMin) {
            this.code = code;
            this.instalments = instalments;
            this.description = description;
            this.currency = currency;
            this.ISODescription = ISODescription;
            this.surcharge = surcharge;
            this.special = special;
            this.codigoMoneda = codigoMoneda;
            this.allowCashBack = allowCashBack;
            this.impMinVtaCashBack = impMinVtaCashBack;
            this.impMaxCashBack = impMaxCashBack;
            this.porcenMinCashBack = porcenMinCashBack;
            this.porcenMaxCashBack = porcenMaxCashBack;
            this.difiereDiasMin = difiereDiasMin;
        }

        public String getDescription() {
            return description;
        }

        public String getCurrency() {
            return currency;
        }

        public String getISODescription() {
            return ISODescription;
        }

        public String getCodigoMoneda() {
            return codigoMoneda;
        }

        public int getInstalments() {
            return instalments;
        }

        public int getCode() {
            return code;
        }

        public int getSurcharge() {
            return surcharge;
        }

        public boolean isSpecial() {
            return special;
        }

        public boolean isAllowCashBack() {
            return allowCashBack;
        }

        public long getImpMinVtaCashBack() {
            return impMinVtaCashBack;
        }

        public long getImpMaxCashBack() {
            return impMaxCashBack;
        }

        public int getPorcenMinCashBack() {
            return porcenMinCashBack;
        }

        public int getPorcenMaxCashBack() {
            return porcenMaxCashBack;
        }
}
