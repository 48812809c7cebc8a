/*
 * Reply to a confirm, holding the response code, message and actions, the sequence and a
 * previous-reversal flag, each set once by the constructor.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfirmResponse implements Serializable {
    @SerializedName(value = "ResponseCode")
    public final Integer responseCode;

    @SerializedName("ResponseMessage")
    public final String responseMessage;

    @SerializedName("ResponseActions")
    public final String responseActions;

    /**
     * The Java field is Sequence with a capital S, unlike the other models, while its JSON key
     * stays Sequence through the annotation.
     */
    @SerializedName("Sequence")
    public final String Sequence;

    @SerializedName("WasReversePrevious")
    public final Integer wasReversePrevious;

    public ConfirmResponse(Integer responseCode, String responseMessage, String responseAction,
                           String sequence, Integer wasReversePrevious) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseActions = responseAction;
        this.Sequence = sequence;
        this.wasReversePrevious = wasReversePrevious;
    }
}
