/*
 * Carries the fields of a void debt payment request, which Gson writes to JSON under the annotated
 * keys. The four merchant values are passed up to the Merchant base type. Every field here is
 * final and set once by the constructor, which stores each argument as given with no checks or
 * defaults.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class VoidDebtPayment extends Merchant {
    @SerializedName("TransactionAmount")
    public final BigDecimal transactionAmount;
    @SerializedName("FacilityPayments")
    public final Integer facilityPayments;
    @SerializedName("CustomerIdentification")
    public final Integer customerIdentification;
    @SerializedName("CustomerIdentificationType")
    public final String customerIdentificationType;
    @SerializedName("CustomerPhone")
    public final String CustomerPhone;
    @SerializedName("CardReadMode")
    public final String cardReadMode;
    @SerializedName("CardNumber")
    public final String cardNumber;
    @SerializedName("CardExp")
    public final String cardExp;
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
    @SerializedName("OrigAnswerKey")
    public final String origAnswerKey;
    @SerializedName("Sequence")
    public final String sequence;
    @SerializedName("Block")
    public final String block;

    public VoidDebtPayment(final BigDecimal merchantBranch, final BigDecimal merchantCompanyID, final BigDecimal merchantSystemID, final BigDecimal merchantPOSID, final BigDecimal transactionAmount, final Integer facilityPayments, final Integer customerIdentification, final String customerIdentificationType, final String customerPhone, final String cardReadMode, final String cardNumber, final String cardExp, final String track1, final String track2, final String securityCode, final String cardLastFourDigits, final String deviceType, final String origAnswerKey, final String sequence, final String block) {
        // The four merchant values go to Merchant in the order branch, company, system, POS. All
        // four are BigDecimal, so the compiler cannot catch a caller that passes them in the wrong
        // order.
        super(merchantBranch, merchantCompanyID, merchantSystemID, merchantPOSID);
        this.transactionAmount = transactionAmount;
        this.facilityPayments = facilityPayments;
        this.customerIdentification = customerIdentification;
        this.customerIdentificationType = customerIdentificationType;
        // No this. prefix is needed here, because the field's capital first letter keeps it apart
        // from the lowercase parameter.
        CustomerPhone = customerPhone;
        this.cardReadMode = cardReadMode;
        this.cardNumber = cardNumber;
        this.cardExp = cardExp;
        this.track1 = track1;
        this.track2 = track2;
        this.securityCode = securityCode;
        this.cardLastFourDigits = cardLastFourDigits;
        this.deviceType = deviceType;
        this.origAnswerKey = origAnswerKey;
        this.sequence = sequence;
        this.block = block;
    }
}
