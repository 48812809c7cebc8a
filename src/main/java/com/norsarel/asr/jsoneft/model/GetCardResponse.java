/*
 * Immutable Gson-mapped result of reading a card: response code and messages, the reverse-tracking
 * keys, card holder and read details, and a nested PaymentMethod. Fields are final and set once,
 * by the constructor or by Gson when reading JSON. The class does not extend Merchant; merchant
 * identifiers appear here only inside the nested PaymentMethod, which does.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class GetCardResponse implements Serializable {
    @SerializedName("ResponseCode")
    public final Integer responseCode;

    @SerializedName("ResponseMessage")
    public final String responseMessage;

    /**
     * The JSON key here is the singular ResponseAction, while PaymentMethodResponse reads
     * ResponseActions; the constructor parameter follows the key and the field name follows the
     * other classes.
     */
    @SerializedName("ResponseAction")
    public final String responseActions; // TODO: Check if it can be changed for an enum

    /**
     * Display and printer messages are lists of strings here, whereas DebtPaymentResponse holds
     * each under the same key as a single String, so the two classes expect different JSON shapes.
     */
    @SerializedName("DisplayResponseMessage")
    public final List<String> displayResponseMessage;

    @SerializedName("PrinterResponseMessage")
    public final List<String> printerResponseMessage;

    @SerializedName("Sequence")
    public final String sequence;

    @SerializedName("WasReversePrevious")
    public final Integer wasReversePrevious;

    @SerializedName("ReversedAnswerKey")
    public final String reversedAnswerKey;

    @SerializedName("ReversedSequence")
    public final String reversedSequence;

    @SerializedName("RequestKey")
    public final String requestKey;

    @SerializedName("CardHolderName")
    public final String cardHolderName;

    /**
     * CardReadMode is read into CardReadModeEnum here, while DebtPaymentResponse keeps the same
     * key as a plain String.
     */
    @SerializedName("CardReadMode")
    public final CardReadModeEnum cardReadMode;

    @SerializedName("CardNumberMasked")
    public final String cardNumberMasked;

    @SerializedName("CardNumberHashing")
    public final String cardNumberHashing;

    /**
     * The nested PaymentMethod extends Merchant, so its merchant identifiers and its own keys come
     * back inside this one JSON object.
     */
    @SerializedName("PaymentMethod")
    public final PaymentMethod paymentMethod;

    public GetCardResponse(Integer responseCode, String responseMessage, String responseAction, List<String> displayResponseMessage, List<String> printerResponseMessage, String sequence, Integer wasReversePrevious, String reversedAnswerKey, String reversedSequence, String requestKey, String cardHolderName, CardReadModeEnum cardReadMode, String cardNumberMasked, String cardNumberHashing, PaymentMethod paymentMethod) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseActions = responseAction;
        this.displayResponseMessage = displayResponseMessage;
        this.printerResponseMessage = printerResponseMessage;
        this.sequence = sequence;
        this.wasReversePrevious = wasReversePrevious;
        this.reversedAnswerKey = reversedAnswerKey;
        this.reversedSequence = reversedSequence;
        this.requestKey = requestKey;
        this.cardHolderName = cardHolderName;
        this.cardReadMode = cardReadMode;
        this.cardNumberMasked = cardNumberMasked;
        this.cardNumberHashing = cardNumberHashing;
        this.paymentMethod = paymentMethod;
    }
}
