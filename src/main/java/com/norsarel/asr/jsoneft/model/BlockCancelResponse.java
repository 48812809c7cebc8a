/*
 * Reply to a block cancel: the result code, message and actions, lists of printer and display
 * messages, and the sequence, block and reversal status. It does not extend Merchant, so no
 * merchant identifiers are decoded. Fields are public and final, with JSON keys taken from
 * @SerializedName.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BlockCancelResponse implements Serializable {

    @SerializedName("ResponseCode")
    public final Integer responseCode;

    @SerializedName("ResponseMessage")
    public final String responseMessage;

    @SerializedName("ResponseActions")
    public final String responseActions;

    /**
     * The constructor never sets the two message lists, so a constructed instance always has them
     * empty. This class has no no-args constructor, so Gson builds it without running field
     * initializers, and a missing key leaves these lists null.
     */
    @SerializedName("PrinterResponseMessage")
    public final List<String> printerResponseMessage = new ArrayList<>();

    @SerializedName("DisplayResponseMessage")
    public final List<String> displayResponseMessage = new ArrayList<>();


    @SerializedName("WasReversePrevious")
    public final Integer wasReversePrevious;

    @SerializedName("Sequence")
    public final String sequence;

    @SerializedName("ReversedAnswerKey")
    public final String reversedAnswerKey;

    @SerializedName("ReversedSequence")
    public final String reversedSequence;

    @SerializedName("Block")
    public final String block;

    /**
     * Integer, so a missing key decodes as null.
     */
    @SerializedName("WasClosedPreviousBlock")
    public final Integer wasClosedPreviousBlock;


    @SerializedName("CommittedBlock")
    public final String committedBlock;


    @SerializedName("ReversedBlock")
    public final String reversedBlock;


    /**
     * The parameter responseAction fills the field responseActions.
     */
    public BlockCancelResponse(Integer responseCode, String responseMessage, String responseAction, Integer wasReversePrevious, String sequence, String reversedAnswerKey, String reversedSequence, String block, Integer wasClosedPreviousBlock, String committedBlock, String reversedBlock) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseActions = responseAction;
        this.wasReversePrevious = wasReversePrevious;
        this.sequence = sequence;
        this.reversedAnswerKey = reversedAnswerKey;
        this.reversedSequence = reversedSequence;
        this.block = block;
        this.wasClosedPreviousBlock = wasClosedPreviousBlock;
        this.committedBlock = committedBlock;
        this.reversedBlock = reversedBlock;
    }
}
