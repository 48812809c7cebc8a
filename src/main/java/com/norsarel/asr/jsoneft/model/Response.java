/*
 * Holds a decoded server reply. fromJson maps each top-level JSON key, such as "BuyResponse", onto
 * the field that carries that @SerializedName, and any key missing from the reply leaves its field
 * null. isApproved looks at the first non-null field in a fixed order and parses that response's
 * comma-separated action text through ResponseActionEnum.toResponseAction. It then checks for the
 * action that counts as success for that operation. isIssuerCall looks only at a Buy reply, and
 * toJson writes the object back with the same keys.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Response implements Serializable {

    @SerializedName("GetCardResponse")
    public final GetCardResponse getCardResponse;

    @SerializedName("PaymentMethodResponse")
    public final PaymentMethodResponse paymentMethodResponse;

    @SerializedName("CancelResponse")
    public final CancelResponse cancelResponse;

    @SerializedName("ConfirmResponse")
    public final ConfirmResponse confirmResponse;

    @SerializedName("BuyResponse")
    public final BuyResponse buyResponse;

    @SerializedName("BlockCancelResponse")
    public final BlockCancelResponse blockCancelResponse;

    @SerializedName("BlockCloseResponse")
    public final BlockCloseResponse blockCloseResponse;

    @SerializedName("ReturnResponse")
    public final ReturnResponse returnResponse;

    @SerializedName("BalanceInquiryResponse")
    public final BalanceInquiryResponse balanceInquiryResponse;

    @SerializedName("DebtPaymentResponse")
    public final DebtPaymentResponse debtPaymentResponse;

    @SerializedName("VoidDebtPaymentResponse")
    public final VoidDebtPaymentResponse voidDebtPaymentResponse;


    /**
     * Gson's fromJson does not call this constructor because it takes parameters. It is for
     * building a reply in code, with null passed for every operation that is not present.
     */
    public Response(GetCardResponse getCardResponse,
                    PaymentMethodResponse paymentMethodResponse,
                    CancelResponse cancelResponse,
                    ConfirmResponse confirmResponse,
                    BuyResponse buyResponse,
                    BlockCancelResponse blockCancelResponse,
                    BlockCloseResponse blockCloseResponse,
                    ReturnResponse returnResponse,
                    BalanceInquiryResponse balanceInquiryResponse,
                    DebtPaymentResponse debtPaymentResponse,
                    VoidDebtPaymentResponse voidDebtPaymentResponse) {
        super();
        this.getCardResponse = getCardResponse;
        this.paymentMethodResponse = paymentMethodResponse;
        this.cancelResponse = cancelResponse;
        this.confirmResponse = confirmResponse;
        this.buyResponse = buyResponse;
        this.blockCancelResponse = blockCancelResponse;
        this.blockCloseResponse = blockCloseResponse;
        this.returnResponse = returnResponse;
        this.balanceInquiryResponse = balanceInquiryResponse;
        this.debtPaymentResponse = debtPaymentResponse;
        this.voidDebtPaymentResponse = voidDebtPaymentResponse;
    }

    /**
     * Gson ignores JSON keys that match no field. Malformed JSON makes Gson throw
     * JsonSyntaxException, and a null string yields null.
     */
    public static Response fromJson(String json) {
        return new Gson().fromJson(json, Response.class);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Only the first non-null response in this order is examined, so a reply carrying two
     * responses is judged by the earlier one. Get card, cancel, confirm, buy, payment method, void
     * debt and return replies need APPROVE; block cancel, block close, balance inquiry and debt
     * payment replies need OK. Example: buy actions "Approve,Print" parse to [APPROVE, PRINT] and
     * give true, while "Refuse" gives false. An unknown token, or a space after a comma, makes
     * toResponseAction throw IllegalArgumentException, and a null action string throws
     * NullPointerException.
     */
    public boolean isApproved() {
        if (getCardResponse != null) {
            return ResponseActionEnum
                    .toResponseAction(getCardResponse.responseActions)
                    .contains(ResponseActionEnum.APPROVE);
        } else if (cancelResponse != null) {
            return ResponseActionEnum
                    .toResponseAction(cancelResponse.responseActions)
                    .contains(ResponseActionEnum.APPROVE);
        } else if (confirmResponse != null) {
            return ResponseActionEnum
                    .toResponseAction(confirmResponse.responseActions)
                    .contains(ResponseActionEnum.APPROVE);
        } else if (buyResponse != null) {
            return ResponseActionEnum
                    .toResponseAction(buyResponse.responseActions)
                    .contains(ResponseActionEnum.APPROVE);
        } else if (paymentMethodResponse != null) {
            return ResponseActionEnum
                    .toResponseAction(paymentMethodResponse.responseActions)
                    .contains(ResponseActionEnum.APPROVE);
        } else if (blockCancelResponse != null) {
            return ResponseActionEnum
                    .toResponseAction(blockCancelResponse.responseActions)
                    .contains(ResponseActionEnum.OK);
        } else if (blockCloseResponse != null) {
            return ResponseActionEnum
                    .toResponseAction(blockCloseResponse.responseActions)
                    .contains(ResponseActionEnum.OK);
        } else if (balanceInquiryResponse != null) {
            return ResponseActionEnum
                    .toResponseAction(balanceInquiryResponse.responseActions)
                    .contains(ResponseActionEnum.OK);
        } else if (debtPaymentResponse != null) {
            return ResponseActionEnum
                    .toResponseAction(debtPaymentResponse.responseActions)
                    .contains(ResponseActionEnum.OK);
        } else if (voidDebtPaymentResponse != null) {
            return ResponseActionEnum
                    .toResponseAction(voidDebtPaymentResponse.responseActions)
                    .contains(ResponseActionEnum.APPROVE);
        } else if (returnResponse != null) {
            return ResponseActionEnum
                    .toResponseAction(returnResponse.responseActions)
                    .contains(ResponseActionEnum.APPROVE);
        } else {
            // A reply with no response field set, as when the JSON had none of the known keys,
            // counts as not approved.
            return false;
        }
    }

    /**
     * Unlike isApproved, this searches the raw action string for the text "IssuerCall" without
     * parsing it, so unknown tokens never throw here. Only a Buy reply can answer true, and a null
     * action string on a Buy reply still throws NullPointerException.
     */
    public boolean isIssuerCall() {
        if (buyResponse != null) {
            return buyResponse.responseActions.contains(ResponseActionEnum.ISSUERCALL.toString());
        }
        return false;
    }
}
