/*
 * Immutable purchase request that Gson serializes. The four merchant identifiers are passed to
 * Merchant, whose fields Gson also writes. Each field here goes out under its SerializedName. The
 * two amounts come in as primitive floats and are boxed, so they are never null. Other reference
 * fields may be null, and Gson's default setting leaves null fields out of the JSON.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

/**
 * Request body for a purchase with the card chosen by GetCard/PaymentMethod, together with the
 * merchant identifiers. Amounts travel in currency units.
 */
public class Buy extends Merchant {
    @SerializedName("TransactionAmount")
    public final Float transactionAmount;

    @SerializedName("TransactionCashbackAmount")
    public final Float transactionCashbackAmount;

    @SerializedName("TransactionPlan")
    public final String transactionPlan;

    /**
     * As a BigDecimal this is written as a plain JSON number.
     */
    @SerializedName("FacilityPayments")
    public final BigDecimal facilityPayments;

    /**
     * The caller's list is stored as is, without a copy. Changes made to it after construction
     * show up in the serialized request.
     */
    @SerializedName("RequiredInformation")
    public final List<RequiredInformation> requiredInformation;

    @SerializedName("TransactionCurrencyCode")
    public final BigDecimal transactionCurrencyCode;

    @SerializedName("Block")
    public final String block;

    @SerializedName("RequestKey")
    public final String requestKey;

    @SerializedName("Sequence")
    public final String sequence;

    @SerializedName("AuthCode")
    public final String authCode;

    @SerializedName("CardNumber")
    public final String cardNumber;

    public Buy(BigDecimal merchantBranch, BigDecimal merchantCompanyID, BigDecimal merchantSystemID, BigDecimal merchantPOSID,
               float transactionAmount, float transactionCashbackAmount, String transactionPlan, BigDecimal facilityPayments,
               List<RequiredInformation> requiredInformation, BigDecimal transactionCurrencyCode, String block, String requestKey,
               String sequence, String authCode, String cardNumber) {
        // Java requires the Merchant constructor to run first. After that, every field is assigned
        // exactly once, as final requires.
        super(merchantBranch, merchantCompanyID, merchantSystemID, merchantPOSID);
        this.transactionAmount = transactionAmount;
        this.transactionCashbackAmount = transactionCashbackAmount;
        this.transactionPlan = transactionPlan;
        this.facilityPayments = facilityPayments;
        this.requiredInformation = requiredInformation;
        this.transactionCurrencyCode = transactionCurrencyCode;
        this.block = block;
        this.requestKey = requestKey;
        this.sequence = sequence;
        this.authCode = authCode;
        this.cardNumber = cardNumber;
    }
}
