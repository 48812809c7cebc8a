/*
 * Base JSON object for the four merchant identifier keys, shared by the classes that extend it;
 * they call this constructor first with the values in the order branch, company, system, POS. The
 * fields are public and mutable, unlike the final fields of the subclasses, and start as null.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

@SuppressWarnings("unused")
public class Merchant implements Serializable {
    @SerializedName("MerchantSystemID")
    public BigDecimal merchantSystemID = null;

    @SerializedName("MerchantCompanyID")
    public BigDecimal merchantCompanyID = null;

    @SerializedName("MerchantBranch")
    public BigDecimal merchantBranch = null;

    @SerializedName("MerchantPOSID")
    public BigDecimal merchantPOSID = null;

    public Merchant(BigDecimal merchantBranch, BigDecimal merchantCompanyID, BigDecimal merchantSystemID, BigDecimal merchantPOSID){
        this.merchantBranch = merchantBranch;
        this.merchantCompanyID = merchantCompanyID;
        this.merchantSystemID = merchantSystemID;
        this.merchantPOSID = merchantPOSID;
    }
}
