/*
 * Request that cancels an operation for the merchant point of sale given by the four Merchant
 * values, naming the block and sequence it refers to under the Block and Sequence keys.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Cancel extends Merchant {
    @SerializedName("Block")
    public final String block;

    @SerializedName("Sequence")
    public final String sequence;

    public Cancel(BigDecimal merchantBranch, BigDecimal merchantCompanyID, BigDecimal merchantSystemID,
                  BigDecimal merchantPOSID, String block, String sequence) {
        super(merchantBranch, merchantCompanyID, merchantSystemID, merchantPOSID);
        this.block = block;
        this.sequence = sequence;
    }
}
