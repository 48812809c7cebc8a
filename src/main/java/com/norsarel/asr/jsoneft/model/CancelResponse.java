/*
 * Reply to a cancel: response code, message and actions, display lines, the sequence and a
 * previous-reversal flag, all final and set once by the constructor.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CancelResponse implements Serializable {

    @SerializedName(value = "ResponseCode")
    public final Integer responseCode;

    @SerializedName("ResponseMessage")
    public final String responseMessage;

    @SerializedName("ResponseActions")
    public final String responseActions;

    /**
     * Unlike the other responses, this list has no empty default and is taken from the constructor
     * as given, so it can be null and is shared with the caller.
     */
    @SerializedName("DisplayResponseMessage")
    public final List<String> displayResponseMessage;

    @SerializedName("Sequence")
    public final String sequence;

    @SerializedName("WasReversePrevious")
    public final Integer wasReversePrevious;

    public CancelResponse(Integer responseCode, String responseMessage, String responseAction,
                          List<String> displayResponseMessage, String sequence, Integer wasReversePrevious) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseActions = responseAction;
        this.displayResponseMessage=displayResponseMessage;
        this.sequence = sequence;
        this.wasReversePrevious = wasReversePrevious;
    }
}
