/*
 * Request body that identifies the merchant point of sale through the four Merchant values and
 * names the block and sequence to close; Gson writes both under capitalized keys.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class BlockClose extends Merchant {
    @SerializedName("Block")
    public final String block;
    @SerializedName("Sequence")
    public final String sequence;

    public BlockClose(BigDecimal merchantBranch, BigDecimal merchantCompanyID, BigDecimal merchantSystemID, BigDecimal merchantPOSID, String block,String sequence) {
        super(merchantBranch, merchantCompanyID, merchantSystemID, merchantPOSID);
        this.block=block;
        this.sequence=sequence;
    }
}
