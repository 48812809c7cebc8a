/*
 * Constants for credit and debit note relationships: numeric credit-note types, data-entry keys
 * and relationship names. It also holds two mutable static reason codes that default to 1 and 2.
 */
package com.norsarel.asr;

public final class TxRelationshipConstants {

    private static final int DEFAULT_TOTAL_RETURN_REASON = 1;
    private static final int DEFAULT_PRICE_CHANGE_REASON = 2;
    /**
     * Distinct values 1 to 4, one for each credit-note type.
     */
    public static final int CREDIT_NOTE_TYPE_PARTIAL = 1;
    public static final int CREDIT_NOTE_TYPE_TOTAL = 2;
    public static final int CREDIT_NOTE_TYPE_FREE = 3;
    public static final int CREDIT_NOTE_TYPE_INTERNAL = 4;
    /**
     * Short keys naming data entries, plus one suffix string; the relationship names below are
     * separate string values.
     */
    public static final String DT_NC_ID = "NCID";
    public static final String DT_NC_NRO = "NCNRO";
    public static final String DT_NC_MOTIVO = "NCMOTI";
    public static final String DT_NC_ORIGINAL_DATE = "NCDATE";
    public static final String DT_NC_ORIGINAL_POS = "NCPOS";
    public static final String DT_NC_ORIGINAL_TX = "NCTX";
    public static final String DT_NC_ORIGINAL_STORE = "NCSTOR";
    public static final String DT_NC_SIMPLE = "_SIMPLE";
    public static final String DT_NC_ORIGINAL_HOUR = "NCHOUR";
    public static final String DT_NC_ORIGINAL_OPERATOR = "NCOPER";
    public static final String DT_NC_ORIGINAL_TOTAL = "NCTOT";
    public static final String TX_RELATIONSHIP_NC_TOTAL = "NotaCreditoTotal";
    public static final String TX_RELATIONSHIP_NC_PARCIAL = "NotaCreditoParcial";
    public static final String TX_RELATIONSHIP_NC_LIBRE = "NotaCreditoLibre";
    public static final String TX_RELATIONSHIP_ND = "NotaDebito";
    /**
     * Process-wide mutable state: a setter changes the value for every caller. There is no
     * validation and no reset to the default except by setting it again.
     */
    private static int totalReturnReason = DEFAULT_TOTAL_RETURN_REASON;
    private static int priceChangeReason = DEFAULT_PRICE_CHANGE_REASON;

    private TxRelationshipConstants() {
    }

    public static int getTotalReturnReason() {
        return totalReturnReason;
    }

    public static void setTotalReturnReason(int totalReturnReason) {
        TxRelationshipConstants.totalReturnReason = totalReturnReason;
    }

    public static int getPriceChangeReason() {
        return priceChangeReason;
    }

    public static void setPriceChangeReason(int priceChangeReason) {
        TxRelationshipConstants.priceChangeReason = priceChangeReason;
    }
}
