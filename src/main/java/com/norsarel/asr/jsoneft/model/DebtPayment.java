/*
 * Request for a debt payment: merchant identity through Merchant, the amount and facility payment
 * count, customer identification and phone, card data by read mode, and the sequence and block
 * that place it among other operations. Every field is final and assigned once in the constructor,
 * keyed for Gson by its SerializedName.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class DebtPayment extends Merchant {
    /**
     * BigDecimal keeps the amount exact in decimal, unlike the Float amount in BuyResponse; for
     * example 0.10 stays 0.10 instead of a nearby binary value.
     */
    @SerializedName("TransactionAmount")
    public final BigDecimal transactionAmount;

    @SerializedName("FacilityPayments")
    public final Integer facilityPayments;

    @SerializedName("CustomerIdentification")
    public final Integer customerIdentification;

    @SerializedName("CustomerIdentificationType")
    public final String customerIdentificationType;

    /**
     * The Java field is CustomerPhone with a capital C, filled from the lowercase customerPhone
     * parameter.
     */
    @SerializedName("CustomerPhone")
    public final String CustomerPhone;

    @SerializedName("CardReadMode")
    public final String cardReadMode;

    @SerializedName("CardNumber")
    public final String cardNumber;

    @SerializedName("CardExp")
    public final String cardExp;

    /**
     * Track data, security code and last four digits sit beside the card number and expiry, stored
     * as given with no checks in this class; which ones are filled is left to the caller.
     */
    @SerializedName("Track1")
    public final String track1;

    @SerializedName("Track2")
    public final String track2;

    @SerializedName("SecurityCode")
    public final String securityCode;

    @SerializedName("CardLastFourDigits")
    public final String cardLastFourDigits;

    @SerializedName("DeviceType")
    public final String deviceType;

    @SerializedName("Sequence")
    public final String sequence;

    @SerializedName("Block")
    public final String block;

    public DebtPayment(BigDecimal merchantBranch, BigDecimal merchantCompanyID, BigDecimal merchantSystemID,
                       BigDecimal merchantPOSID, BigDecimal transactionAmount, Integer facilityPayments,
                       Integer customerIdentification, String customerIdentificationType, String customerPhone,
                       String cardReadMode, String cardNumber, String cardExp, String track1, String track2,
                       String securityCode, String cardLastFourDigits, String deviceType, String sequence,
                       String block) {
        super(merchantBranch, merchantCompanyID, merchantSystemID, merchantPOSID);
        this.transactionAmount = transactionAmount;
        this.facilityPayments = facilityPayments;
        this.customerIdentification = customerIdentification;
        this.customerIdentificationType = customerIdentificationType;
        this.CustomerPhone = customerPhone;
        this.cardReadMode = cardReadMode;
        this.cardNumber = cardNumber;
        this.cardExp = cardExp;
        this.track1 = track1;
        this.track2 = track2;
        this.securityCode = securityCode;
        this.cardLastFourDigits = cardLastFourDigits;
        this.deviceType = deviceType;
        this.sequence = sequence;
        this.block = block;
    }
}
