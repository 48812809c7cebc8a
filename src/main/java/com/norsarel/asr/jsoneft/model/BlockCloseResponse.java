/*
 * Holds the reply to a block close as Gson maps it from JSON: a response code and message, the
 * reversal details of any earlier operation, and the block identifiers involved. Every scalar
 * field is final and set once by the constructor, while the two message lists are not constructor
 * arguments.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BlockCloseResponse implements Serializable {
    @SerializedName(value = "ResponseCode")
    public final Integer responseCode;

    @SerializedName("ResponseMessage")
    public final String responseMessage;

    @SerializedName("ResponseActions")
    public final String responseActions;

    /**
     * Starts empty and is not passed to the constructor, so a constructed instance gets lines only
     * by adding to this list; being final, the reference itself cannot be swapped.
     */
    @SerializedName("PrinterResponseMessage")
    public final List<String> printerResponseMessage = new ArrayList<>();
    @SerializedName("DisplayResponseMessage")
    public final List<String> displayResponseMessage = new ArrayList<>();

    /**
     * Boxed Integer, so the flag can be null and unboxing it without a check throws
     * NullPointerException.
     */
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

    @SerializedName("WasClosedPreviousBlock")
    public final Integer wasClosedPreviousBlock;

    @SerializedName("CommittedBlock")
    public final String committedBlock;

    @SerializedName("ReversedBlock")
    public final String reversedBlock;

    /**
     * The parameter named responseAction fills responseActions, which Gson maps to the
     * ResponseActions key.
     */
    public BlockCloseResponse(Integer responseCode, String responseMessage, String responseAction,
                              Integer wasReversePrevious, String sequence, String reversedAnswerKey,
                              String reversedSequence, String block, Integer wasClosedPreviousBlock,
                              String committedBlock, String reversedBlock) {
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
