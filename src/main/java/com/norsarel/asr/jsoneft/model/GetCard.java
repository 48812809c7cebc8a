/*
 * Merchant identifiers plus an amount, facility payments, block and sequence, as a Gson-mapped
 * JSON object; the constructor passes the first four values to Merchant and stores the rest as
 * final fields.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

@SuppressWarnings("unused")
public class GetCard extends Merchant {

    /**
     * The amount is a Float while FacilityPayments is a BigDecimal, so only the amount is rounded
     * to single precision; 0.1 is stored as about 0.10000000149.
     */
    @SerializedName("TransactionAmount")
    public final Float transactionAmount;

    @SerializedName("FacilityPayments")
    public final BigDecimal facilityPayments;

    @SerializedName("Block")
    public final String block;

    @SerializedName("Sequence")
    public final String sequence;

    public GetCard(BigDecimal merchantBranch, BigDecimal merchantCompanyID, BigDecimal merchantSystemID, BigDecimal merchantPOSID, Float transactionAmount, BigDecimal facilityPayments, String block, String sequence) {
        super(merchantBranch, merchantCompanyID, merchantSystemID, merchantPOSID);
        this.transactionAmount = transactionAmount;
        this.facilityPayments = facilityPayments;
        this.block = block;
        this.sequence = sequence;
    }
}
