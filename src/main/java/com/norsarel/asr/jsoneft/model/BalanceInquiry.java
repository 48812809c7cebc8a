/*
 * Carries the fields of a balance inquiry request: the merchant identifiers through Merchant, plus
 * customer, card and sequencing data. Each field is public and final and is set once by the
 * constructor. Its JSON key comes from @SerializedName, not from the Java name, so renaming a
 * field leaves the wire format unchanged.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class BalanceInquiry extends Merchant {


    /**
     * Integer rather than int, so the value can be null. Gson with default settings leaves null
     * fields out of the JSON.
     */
    @SerializedName("CustomerIdentification")
    public final Integer customerIdentification;

    @SerializedName("CustomerIdentificationType")
    public final String customerIdentificationType;

    /**
     * The capitalised Java name has no effect on the JSON; the key is still CustomerPhone, taken
     * from the annotation.
     */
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

    @SerializedName("Sequence")
    public final String sequence;

    @SerializedName("Block")
    public final String block;

    /**
     * Merchant values go to super in the order branch, company, system, POS. Most remaining
     * arguments are Strings, so swapped positions still compile.
     */
    public BalanceInquiry(BigDecimal merchantBranch, BigDecimal merchantCompanyID, BigDecimal merchantSystemID, BigDecimal merchantPOSID, Integer customerIdentification, String customerIdentificationType, String customerPhone, String cardReadMode, String cardNumber, String cardExp, String track1, String track2, String securityCode, String cardLastFourDigits, String deviceType, String sequence, String block) {
        super(merchantBranch, merchantCompanyID, merchantSystemID, merchantPOSID);
        this.customerIdentification = customerIdentification;
        this.customerIdentificationType = customerIdentificationType;
        CustomerPhone = customerPhone;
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
