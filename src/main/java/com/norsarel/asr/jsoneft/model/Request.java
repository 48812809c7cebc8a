/*
 * Builds the outgoing message envelope. Each constructor takes one operation payload, stores it in
 * its matching field and leaves the other ten fields null. toJson hands the whole object to Gson,
 * which by default skips null fields, so the JSON carries a single top-level key named after the
 * Java field, such as {"Buy":{...}}. toString reports which operation the envelope carries by
 * testing the fields in a fixed order and returning that operation's label. Every field is final
 * and set only by a constructor, so an envelope never changes its operation after creation.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class Request implements Serializable {

    /**
     * Labels returned by toString. The text does not always match the field name: a Cancel payload
     * reports "Void" and a PaymentMethod payload reports "Payment". There is no label for
     * BlockCancel or BlockClose.
     */
    enum Method {
        GET_CARD("GetCard"),
        VOID("Void"),
        CONFIRM("Confirm"),
        BUY("Buy"),
        PAYMENT_METHOD("Payment"),
        RETURN("Return"),
        BALANCE_INQUIRY("BalanceInquiry"),
        DEBT_PAYMENT("DebtPayment"),
        VOID_DEBT_PAYMENT("VoidDebt");

        private final String name;
        Method(String name) {
            this.name = name;
        }
        /**
         * Returns the label text instead of the constant name, so GET_CARD prints as "GetCard".
         */
        public String toString() {
            return this.name;
        }
    }

    public final GetCard GetCard;
    public final Cancel Cancel;
    public final Confirm Confirm;
    public final Buy Buy;
    public final PaymentMethod PaymentMethod;
    public final BlockCancel BlockCancel;
    public final BlockClose BlockClose;
    public final Return Return;
    public final BalanceInquiry BalanceInquiry;
    public final DebtPayment DebtPayment;
    public final VoidDebtPayment VoidDebtPayment;

    /**
     * Each constructor below sets only its own field. A null argument yields an envelope with no
     * payload, whose JSON is {} and whose toString is empty.
     */
    public Request(PaymentMethod request) {
        this.GetCard = null;
        this.Cancel = null;
        this.Confirm = null;
        this.Buy = null;
        this.PaymentMethod = request;
        this.BlockCancel = null;
        this.BlockClose = null;
        this.Return = null;
        this.DebtPayment = null;
        this.VoidDebtPayment = null;
        this.BalanceInquiry = null;
    }

    public Request(Buy request) {
        this.GetCard = null;
        this.Cancel = null;
        this.Confirm = null;
        this.Buy = request;
        this.PaymentMethod = null;
        this.BlockCancel = null;
        this.BlockClose = null;
        this.Return = null;
        this.DebtPayment = null;
        this.VoidDebtPayment = null;
        this.BalanceInquiry = null;
    }

    public Request(Confirm request) {
        this.GetCard = null;
        this.Cancel = null;
        this.Confirm = request;
        this.Buy = null;
        this.PaymentMethod = null;
        this.BlockCancel = null;
        this.BlockClose = null;
        this.Return = null;
        this.DebtPayment = null;
        this.VoidDebtPayment = null;
        this.BalanceInquiry = null;
    }

    public Request(Cancel request) {
        this.GetCard = null;
        this.Cancel = request;
        this.Confirm = null;
        this.Buy = null;
        this.PaymentMethod = null;
        this.BlockCancel = null;
        this.BlockClose = null;
        this.Return = null;
        this.DebtPayment = null;
        this.VoidDebtPayment = null;
        this.BalanceInquiry = null;
    }

    public Request(GetCard request) {
        this.GetCard = request;
        this.Cancel = null;
        this.Confirm = null;
        this.Buy = null;
        this.PaymentMethod = null;
        this.BlockCancel = null;
        this.BlockClose = null;
        this.Return = null;
        this.DebtPayment = null;
        this.VoidDebtPayment = null;
        this.BalanceInquiry = null;
    }

    public Request(BlockCancel request) {
        this.GetCard = null;
        this.Cancel = null;
        this.Confirm = null;
        this.Buy = null;
        this.PaymentMethod = null;
        this.BlockCancel = request;
        this.BlockClose = null;
        this.Return = null;
        this.DebtPayment = null;
        this.VoidDebtPayment = null;
        this.BalanceInquiry = null;
    }

    public Request(BlockClose request) {
        this.GetCard = null;
        this.Cancel = null;
        this.Confirm = null;
        this.Buy = null;
        this.PaymentMethod = null;
        this.BlockCancel = null;
        this.BlockClose = request;
        this.Return = null;
        this.DebtPayment = null;
        this.VoidDebtPayment = null;
        this.BalanceInquiry = null;
    }

    public Request(com.norsarel.asr.jsoneft.model.Return request) {
        this.GetCard = null;
        this.Cancel = null;
        this.Confirm = null;
        this.Buy = null;
        this.PaymentMethod = null;
        this.BlockCancel = null;
        this.BlockClose = null;
        this.Return = request;
        this.DebtPayment = null;
        this.VoidDebtPayment = null;
        this.BalanceInquiry = null;
    }

    public Request(BalanceInquiry request) {
        this.GetCard = null;
        this.Cancel = null;
        this.Confirm = null;
        this.Buy = null;
        this.PaymentMethod = null;
        this.BlockCancel = null;
        this.BlockClose = null;
        this.Return = null;
        this.DebtPayment = null;
        this.VoidDebtPayment = null;
        this.BalanceInquiry = request;
    }

    public Request(DebtPayment request) {
        this.GetCard = null;
        this.Cancel = null;
        this.Confirm = null;
        this.Buy = null;
        this.PaymentMethod = null;
        this.BlockCancel = null;
        this.BlockClose = null;
        this.Return = null;
        this.DebtPayment = request;
        this.VoidDebtPayment = null;
        this.BalanceInquiry = null;
    }

    public Request(VoidDebtPayment request) {
        this.GetCard = null;
        this.Cancel = null;
        this.Confirm = null;
        this.Buy = null;
        this.PaymentMethod = null;
        this.BlockCancel = null;
        this.BlockClose = null;
        this.Return = null;
        this.DebtPayment = null;
        this.VoidDebtPayment = request;
        this.BalanceInquiry = null;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Checks the fields in the order GetCard, Cancel, Confirm, Buy, PaymentMethod, Return,
     * DebtPayment, VoidDebtPayment, BalanceInquiry and returns the first match's label.
     * BlockCancel and BlockClose are never tested, so envelopes built from them return the empty
     * string, as does an envelope whose payload was null.
     */
    public String toString() {
        if (GetCard != null) {
            return Method.GET_CARD.toString();
        } else if (Cancel != null) {
            return Method.VOID.toString();
        } else if (Confirm != null) {
            return Method.CONFIRM.toString();
        } else if (Buy != null) {
            return Method.BUY.toString();
        } else if (PaymentMethod != null) {
            return Method.PAYMENT_METHOD.toString();
        } else if (Return != null) {
            return Method.RETURN.toString();
        } else if (DebtPayment != null) {
            return Method.DEBT_PAYMENT.toString();
        } else if (VoidDebtPayment != null) {
            return Method.VOID_DEBT_PAYMENT.toString();
        } else if (BalanceInquiry != null) {
            return Method.BALANCE_INQUIRY.toString();
        } else {
            return "";
        }
    }

}
