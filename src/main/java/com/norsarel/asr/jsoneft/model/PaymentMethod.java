/*
 * Gson-mapped payment method object that adds amount, plan, request, card and transaction type
 * keys to the Merchant identifiers. The fields are private and the class has no accessors, so its
 * values are reached through JSON serialization. The constructor sets one value itself: a card
 * read mode derived from whether a card number is given.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

@SuppressWarnings("unused")
public class PaymentMethod extends Merchant {

    @SerializedName("TransactionAmount")
    private Float transactionAmount = null;

    @SerializedName("FacilityPayments")
    private BigDecimal facilityPayments = null;

    @SerializedName("Block")
    private String block = null;

    @SerializedName("GetDinamicPlans")
    private BigDecimal getDinamicPlans = null;

    @SerializedName("RequestKey")
    private String requestKey = null;

    @SerializedName("Sequence")
    private String sequence = null;

    @SerializedName("CardNumber")
    private String cardNumber = null;

    /**
     * No constructor parameter sets this; it becomes MANUAL when a card number is given and stays
     * null otherwise.
     */
    @SerializedName("CardReadMode")
    private CardReadModeEnum cardReadMode = null;

    @SerializedName("TransactionType")
    private TransactionType transactionType = null;

    public PaymentMethod(BigDecimal merchantBranch, BigDecimal merchantCompanyID, BigDecimal merchantSystemID, BigDecimal merchantPOSID, Float transactionAmount, BigDecimal facilityPayments, String block, BigDecimal getDinamicPlans, String requestKey, String sequence, String cardNumber, TransactionType transactionType) {
        super(merchantBranch, merchantCompanyID, merchantSystemID, merchantPOSID);
        this.transactionAmount = transactionAmount;
        this.facilityPayments = facilityPayments;
        this.block = block;
        this.getDinamicPlans = getDinamicPlans;
        this.requestKey = requestKey;
        this.sequence = sequence;
        this.cardNumber = cardNumber;
        // Any non-null cardNumber, even an empty string, gives MANUAL; null leaves cardReadMode
        // null, and with Gson's default settings null fields are left out when writing, so the
        // CardReadMode key is then absent.
        if (cardNumber != null){
            this.cardReadMode = CardReadModeEnum.MANUAL;
        }
        this.transactionType = transactionType;
    }
}
