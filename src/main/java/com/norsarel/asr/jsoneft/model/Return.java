/*
 * Immutable payload for a return operation, placed in a Request through its Return constructor and
 * serialized by Gson under each field's @SerializedName key. The four merchant identifiers go to
 * the Merchant superclass. The other ten values are stored as given without checks, so any that
 * are null are left out of the JSON.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Return extends Merchant {

  @SerializedName("Block")
  public final String block;

  @SerializedName("RequestKey")
  public final String requestKey;

  @SerializedName("OrigAnswerKey")
  public final String origAnswerKey;

  @SerializedName("Sequence")
  public final String sequence;

  @SerializedName("AuthCode")
  public final String authCode;

  /**
   * Written as a nested object under "RequiredInformation", using that class's own keys.
   */
  @SerializedName("RequiredInformation")
  public final RequiredInformation requiredInformation;

  /**
   * The amount travels as text, exactly as the caller formats it; nothing here converts or
   * validates it.
   */
  @SerializedName("TransactionAmount")
  public final String transactionAmount;

  @SerializedName("OrigAuthDateTime")
  public final String origAuthDateTime;

  @SerializedName("OrigAuthTicket")
  public final String origAuthTicket;

  @SerializedName("TransactionPlan")
  public final String transactionPlan;

  public Return(BigDecimal merchantSystemID,
                BigDecimal merchantCompanyID,
                BigDecimal merchantBranch,
                BigDecimal merchantPOSID,
                String block,
                String requestKey,
                String origAnswerKey,
                String sequence,
                String authCode,
                RequiredInformation requiredInformation,
                String transactionAmount,
                String origAuthDateTime,
                String origAuthTicket,
                String transactionPlan
  ) {

    super(merchantBranch, merchantCompanyID, merchantSystemID , merchantPOSID);

    this.block = block;
    this.requestKey = requestKey;
    this.origAnswerKey = origAnswerKey;
    this.sequence = sequence;
    this.authCode= authCode;
    this.requiredInformation = requiredInformation;
    this.transactionAmount = transactionAmount;
    this.origAuthDateTime = origAuthDateTime;
    this.origAuthTicket = origAuthTicket;
    this.transactionPlan = transactionPlan;
  }



}
