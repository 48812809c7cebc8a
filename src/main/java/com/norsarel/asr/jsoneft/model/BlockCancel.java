/*
 * Request to cancel a block, carrying the block and the sequence on top of the merchant
 * identifiers.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class BlockCancel extends Merchant {

    @SerializedName("Block")
    public final String block;

    @SerializedName("Sequence")
    public final String sequence;

    /**
     * Parameters arrive as system, company, branch, POS but go to Merchant as branch, company,
     * system, POS, so callers must follow this order.
     */
    public BlockCancel(BigDecimal merchantSystemID, BigDecimal merchantCompanyID, BigDecimal merchantBranch, BigDecimal merchantPOSID, String block, String sequence) {
        super(merchantBranch, merchantCompanyID, merchantSystemID, merchantPOSID);
        this.block = block;
        this.sequence = sequence;
    }

}
