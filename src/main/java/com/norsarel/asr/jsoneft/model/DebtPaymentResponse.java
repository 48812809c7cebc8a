/*
 * Immutable holder for the JSON result of a debt payment, mapped by Gson through the
 * @SerializedName keys rather than the Java field names. It extends Merchant, so the same object
 * also carries the four merchant identifier keys, which the constructor forwards to the superclass
 * before filling its own fields. Every field is final and set once, either by the positional
 * constructor or by Gson through reflection when it builds the object from JSON. Nested values use
 * other model types: CardCategory, a list of RequiredInformation, TransactionResolutionModeEnum
 * and a list of TicketToPrintEnum.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

@SuppressWarnings("unused")
public class DebtPaymentResponse extends Merchant {
    @SerializedName("TransactionCurrencyCode")
    public final Integer transactionCurrencyCode;

    /**
     * BigDecimal keeps the decimal digits of the JSON number exactly, so a balance sent as 10.10
     * stays 10.10 with scale 2 instead of becoming the nearest binary double.
     */
    @SerializedName("Balance")
    public final BigDecimal balance;

    @SerializedName("PaymentMethodId")
    public final Integer paymentMethodId;

    @SerializedName("PaymentMethodDescription")
    public final String paymentMethodDescription;

    @SerializedName("CardDescription")
    public final String cardDescription;

    /**
     * Card data is kept as strings, which preserves any leading zeros that a numeric type would
     * drop.
     */
    @SerializedName("CardNumber")
    public final String cardNumber;

    @SerializedName("CardHashing")
    public final String cardHashing;

    @SerializedName("CardExp")
    public final String cardExp;

    @SerializedName("CardHolderName")
    public final String cardHolderName;

    @SerializedName("CardReadMode")
    public final String cardReadMode;

    @SerializedName("CardTypeDescription")
    public final String cardTypeDescription;

    /**
     * The field name starts with a capital letter, but only the annotation value decides the JSON
     * key, so renaming a Java field leaves the wire format unchanged; the same holds for
     * SettlementBatchNumber, Interests, IssuerName, TNA and TEM.
     */
    @SerializedName("DebitAccountType")
    public final String DebitAccountType;

    @SerializedName("TerminalID")
    public final Integer terminalID;

    @SerializedName("TerminalTrace")
    public final Integer terminalTrace;

    @SerializedName("SettlementBatchNumber")
    public final Integer SettlementBatchNumber;

    @SerializedName("CardCategory")
    public final CardCategory cardCategory;

    @SerializedName("TransactionDescription")
    public final String transactionDescription;

    @SerializedName("CurrencySymbol")
    public final String currencySymbol;

    @SerializedName("CurrencyDescription")
    public final String currencyDescription;

    @SerializedName("AccountNumber")
    public final String accountNumber;

    @SerializedName("AcquirerReferenceData")
    public final String acquirerReferenceData;

    /**
     * Field and element type share the simple name RequiredInformation; the element type is
     * written with its package, and the constructor assigns the field without this because its
     * parameter name differs in case.
     */
    @SerializedName("RequiredInformation")
    public final List<com.norsarel.asr.jsoneft.model.RequiredInformation> RequiredInformation;

    @SerializedName("TransactionResolutionMode")
    public final TransactionResolutionModeEnum transactionResolutionMode;

    @SerializedName("AuthHostMsgType")
    public final String authHostMsgType;

    @SerializedName("HostMsgType")
    public final String hostMsgType;

    @SerializedName("ProductCode")
    public final Integer productCode;

    /**
     * TNA and TEM are BigDecimal here but Float in Plan, so the same JSON number keeps its exact
     * digits in this response and is rounded to single precision in a plan.
     */
    @SerializedName("TNA")
    public final BigDecimal TNA;

    @SerializedName("TEM")
    public final BigDecimal TEM;

    @SerializedName("ValueFacilityPayments")
    public final BigDecimal valueFacilityPayments;

    @SerializedName("Interests")
    public final BigDecimal Interests;

    @SerializedName("IssuerName")
    public final String IssuerName;

    @SerializedName("PrinterResponseMessage")
    public final String printerResponseMessage;

    @SerializedName("DisplayResponseMessage")
    public final String displayResponseMessage;

    @SerializedName("AuthHostMessage")
    public final String authHostMessage;

    /**
     * The key is spelled TransmitionDateTime to match the JSON; any other spelling in the
     * annotation would leave this field null on input. Date-times here stay raw strings and are
     * not parsed.
     */
    @SerializedName("TransmitionDateTime")
    public final String transmitionDateTime;

    @SerializedName("AuthResultCode")
    public final String authResultCode;

    @SerializedName("AuthHostProcessCode")
    public final String authHostProcessCode;

    @SerializedName("AuthCode")
    public final String authCode;

    @SerializedName("AuthRRN")
    public final String authRRN;

    @SerializedName("AuthTicket")
    public final Integer authTicket;

    @SerializedName("AuthDateTime")
    public final String authDateTime;

    @SerializedName("ResponseActions")
    public final String responseActions;

    @SerializedName("ResponseMessage")
    public final String responseMessage;

    /**
     * An absent ResponseCode leaves null, so unboxing it into an int comparison throws
     * NullPointerException.
     */
    @SerializedName("ResponseCode")
    public final Integer responseCode;

    @SerializedName("CardAppIdentifier")
    public final String cardAppIdentifier;

    @SerializedName("CardAppName")
    public final String cardAppName;

    @SerializedName("AnswerKey")
    public final String answerKey;

    @SerializedName("HostID")
    public final String hostID;

    /**
     * Gson maps each JSON string to the matching TicketToPrintEnum constant, and a value it does
     * not recognise becomes a null element in the list.
     */
    @SerializedName("TicketsToPrint")
    public final List<TicketToPrintEnum> ticketsToPrint;

    @SerializedName("ReasonsToPrint")
    public final List<String> reasonsToPrint;

    /**
     * FallbackForced, WasReversePrevious and WasClosedPreviousBlock are Integer rather than
     * Boolean, so they hold the JSON number as sent and are null when the key is absent.
     */
    @SerializedName("FallbackForced")
    public final Integer fallbackForced;

    @SerializedName("Sequence")
    public final String sequence;

    /**
     * WasReversePrevious, ReversedAnswerKey and ReversedSequence use the same keys in
     * GetCardResponse and PaymentMethodResponse, so the three classes read that part of the JSON
     * alike.
     */
    @SerializedName("WasReversePrevious")
    public final Integer wasReversePrevious;

    @SerializedName("ReversedAnswerKey")
    public final String reversedAnswerKey;

    @SerializedName("ReversedSequence")
    public final String reversedSequence;

    @SerializedName("Block")
    public final String block;

    /**
     * The key is WasClosedPreviousBlock while the field and its constructor parameter are both
     * named wasClosedPreviousBlocky, so search for either spelling when tracing this value.
     */
    @SerializedName("WasClosedPreviousBlock")
    public final Integer wasClosedPreviousBlocky;

    @SerializedName("CommittedBlock")
    public final String committedBlock;

    @SerializedName("ReversedBlock")
    public final String reversedBlock;

    /**
     * Every value is positional: the four merchant identifiers first in the order branch, company,
     * system, POS, then the response fields in their declaration order. Many neighbouring
     * parameters share the type String or Integer, so swapping two of them still compiles and
     * stores values under the wrong keys. Lists are stored as passed, not copied, so later changes
     * to a caller's list show through this object.
     */
    public DebtPaymentResponse(BigDecimal merchantBranch, BigDecimal merchantCompanyID, BigDecimal merchantSystemID, BigDecimal merchantPOSID, Integer transactionCurrencyCode, BigDecimal balance, Integer paymentMethodId, String paymentMethodDescription, String cardDescription,
                               String cardNumber, String cardHashing, String cardExp, String cardHolderName, String cardReadMode, String cardTypeDescription, String debitAccountType, Integer terminalID, Integer terminalTrace, Integer settlementBatchNumber, CardCategory cardCategory, String transactionDescription, String currencySymbol, String currencyDescription, String accountNumber, String acquirerReferenceData, List<com.norsarel.asr.jsoneft.model.RequiredInformation> requiredInformation, TransactionResolutionModeEnum transactionResolutionMode, String authHostMsgType, String hostMsgType, Integer productCode, BigDecimal TNA, BigDecimal TEM, BigDecimal valueFacilityPayments, BigDecimal interests, String issuerName, String printerResponseMessage, String displayResponseMessage, String authHostMessage, String transmitionDateTime, String authResultCode, String authHostProcessCode, String authCode, String authRRN, Integer authTicket, String authDateTime, String responseActions, String responseMessage, Integer responseCode, String cardAppIdentifier, String cardAppName, String answerKey, String hostID, List<TicketToPrintEnum> ticketsToPrint, List<String> reasonsToPrint, Integer fallbackForced, String sequence, Integer wasReversePrevious, String reversedAnswerKey, String reversedSequence, String block, Integer wasClosedPreviousBlocky, String committedBlock, String reversedBlock) {
        // Merchant takes the same four values in the same order, so they pass straight through;
        // Merchant declares its fields in another order but assigns each by name.
        super(merchantBranch, merchantCompanyID, merchantSystemID, merchantPOSID);
        this.transactionCurrencyCode = transactionCurrencyCode;
        this.balance = balance;
        this.paymentMethodId = paymentMethodId;
        this.paymentMethodDescription = paymentMethodDescription;
        this.cardDescription = cardDescription;
        this.cardNumber = cardNumber;
        this.cardHashing = cardHashing;
        this.cardExp = cardExp;
        this.cardHolderName = cardHolderName;
        this.cardReadMode = cardReadMode;
        this.cardTypeDescription = cardTypeDescription;
        this.DebitAccountType = debitAccountType;
        this.terminalID = terminalID;
        this.terminalTrace = terminalTrace;
        this.SettlementBatchNumber = settlementBatchNumber;
        this.cardCategory = cardCategory;
        this.transactionDescription = transactionDescription;
        this.currencySymbol = currencySymbol;
        this.currencyDescription = currencyDescription;
        this.accountNumber = accountNumber;
        this.acquirerReferenceData = acquirerReferenceData;
        // No this prefix is needed here or for Interests and IssuerName, because each parameter
        // name differs from its field name in case.
        RequiredInformation = requiredInformation;
        this.transactionResolutionMode = transactionResolutionMode;
        this.authHostMsgType = authHostMsgType;
        this.hostMsgType = hostMsgType;
        this.productCode = productCode;
        this.TNA = TNA;
        this.TEM = TEM;
        this.valueFacilityPayments = valueFacilityPayments;
        Interests = interests;
        IssuerName = issuerName;
        this.printerResponseMessage = printerResponseMessage;
        this.displayResponseMessage = displayResponseMessage;
        this.authHostMessage = authHostMessage;
        this.transmitionDateTime = transmitionDateTime;
        this.authResultCode = authResultCode;
        this.authHostProcessCode = authHostProcessCode;
        this.authCode = authCode;
        this.authRRN = authRRN;
        this.authTicket = authTicket;
        this.authDateTime = authDateTime;
        this.responseActions = responseActions;
        this.responseMessage = responseMessage;
        this.responseCode = responseCode;
        this.cardAppIdentifier = cardAppIdentifier;
        this.cardAppName = cardAppName;
        this.answerKey = answerKey;
        this.hostID = hostID;
        this.ticketsToPrint = ticketsToPrint;
        this.reasonsToPrint = reasonsToPrint;
        this.fallbackForced = fallbackForced;
        this.sequence = sequence;
        this.wasReversePrevious = wasReversePrevious;
        this.reversedAnswerKey = reversedAnswerKey;
        this.reversedSequence = reversedSequence;
        this.block = block;
        this.wasClosedPreviousBlocky = wasClosedPreviousBlocky;
        this.committedBlock = committedBlock;
        this.reversedBlock = reversedBlock;
    }
}
