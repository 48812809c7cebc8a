/*
 * Request that confirms an operation for the merchant point of sale, carrying its sequence and
 * block; the constructor takes sequence before block, the reverse of BlockClose and Cancel.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Confirm extends Merchant {
    @SerializedName("Sequence")
    public final String sequence;

    @SerializedName("Block")
    public final String block;

    public Confirm(BigDecimal merchantBranch, BigDecimal merchantCompanyID, BigDecimal merchantSystemID,
                   BigDecimal merchantPOSID, String sequence, String block) {
        super(merchantBranch, merchantCompanyID, merchantSystemID, merchantPOSID);
        this.sequence = sequence;
        this.block = block;
    }
}
