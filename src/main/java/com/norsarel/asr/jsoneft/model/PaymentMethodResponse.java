/*
 * Immutable Gson-mapped result of a payment method query: response status and messages, card read
 * details, terminal and batch numbers, the payment method description and the available plans,
 * plus the reverse-tracking keys also seen in the other responses. Every field is final, and the
 * constructor sets all of them except the two message lists. Those two start as empty lists when
 * the constructor runs.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class PaymentMethodResponse implements Serializable {
    @SerializedName("ResponseCode")
    public final Integer responseCode;

    @SerializedName("ResponseMessage")
    public final String responseMessage;

    @SerializedName("ResponseActions")
    public final String responseActions; // TODO: Check if it can be changed for an enum

    /**
     * The constructor has no parameters for the display and printer lists, so an object built in
     * code has both empty; the references are final but the lists are mutable. With Gson's default
     * settings the object is built from JSON without running a constructor or these initializers,
     * so a missing key leaves null rather than an empty list.
     */
    @SerializedName("DisplayResponseMessage")
    public final List<String> displayResponseMessage = new ArrayList<>();

    @SerializedName("PrinterResponseMessage")
    public final List<String> printerResponseMessage = new ArrayList<>();

    @SerializedName("RequestKey")
    public final String requestKey;

    @SerializedName("CardHolderName")
    public final String cardHolderName;

    @SerializedName("CardReadMode")
    public final CardReadModeEnum cardReadMode;

    @SerializedName("CardNumberMasked")
    public final String cardNumberMasked;

    @SerializedName("CardNumberHashing")
    public final String cardNumberHashing;

    @SerializedName("CardDescription")
    public final String cardDescription;

    @SerializedName("TerminalID")
    public final Integer terminalID;

    /**
     * MerchantID is a single String here, while Merchant's four identifiers are BigDecimal; this
     * class does not extend Merchant.
     */
    @SerializedName("MerchantID")
    public final String merchantID;

    @SerializedName("SettlementBatchNumber")
    public final Integer settlementBatchNumber;

    @SerializedName("TerminalTrace")
    public final Integer terminalTrace;

    @SerializedName("RequiredInformation")
    public final List<RequiredInformation> requiredInformation;

    /**
     * The PaymentMethod key maps to PaymentMethodField here, while the same key in GetCardResponse
     * maps to the PaymentMethod class that extends Merchant, so the two responses expect different
     * shapes under one key name.
     */
    @SerializedName("PaymentMethod")
    public final PaymentMethodField paymentMethod;

    /**
     * Each element is a Plan; an empty JSON array gives an empty list and a missing key leaves
     * null.
     */
    @SerializedName("Plans")
    public final List<Plan> plans;

    @SerializedName("Sequence")
    public final String sequence;

    @SerializedName("WasReversePrevious")
    public final Integer wasReversePrevious;

    @SerializedName("ReversedAnswerKey")
    public final String reversedAnswerKey;

    @SerializedName("ReversedSequence")
    public final String reversedSequence;

    /**
     * Parameters follow field order except that responseAction comes third and the two message
     * lists are skipped, so the remaining arguments run from requestKey to reversedSequence in
     * declaration order.
     */
    public PaymentMethodResponse(Integer responseCode, String responseMessage, String responseAction, String requestKey, String cardHolderName, CardReadModeEnum cardReadMode, String cardNumberMasked, String cardNumberHashing, String cardDescription, Integer terminalID, String merchantID, Integer settlementBatchNumber, Integer terminalTrace, List<RequiredInformation> requiredInformation, PaymentMethodField paymentMethod, List<Plan> plans, String sequence, Integer wasReversePrevious, String reversedAnswerKey, String reversedSequence) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseActions = responseAction;
        this.requestKey = requestKey;
        this.cardHolderName = cardHolderName;
        this.cardReadMode = cardReadMode;
        this.cardNumberMasked = cardNumberMasked;
        this.cardNumberHashing = cardNumberHashing;
        this.cardDescription = cardDescription;
        this.terminalID = terminalID;
        this.merchantID = merchantID;
        this.settlementBatchNumber = settlementBatchNumber;
        this.terminalTrace = terminalTrace;
        this.requiredInformation = requiredInformation;
        this.paymentMethod = paymentMethod;
        this.plans = plans;
        this.sequence = sequence;
        this.wasReversePrevious = wasReversePrevious;
        this.reversedAnswerKey = reversedAnswerKey;
        this.reversedSequence = reversedSequence;
    }
}
