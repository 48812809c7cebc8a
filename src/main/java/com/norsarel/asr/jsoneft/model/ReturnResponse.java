/*
 * Holds one transaction response as a set of public final fields that Gson reads from and writes
 * to JSON, with each JSON key taken from the field's @SerializedName annotation rather than from
 * its Java name. An object gets its values in one of two ways: all at once through the single
 * constructor, or reflectively when Gson builds it. There are no setters and no logic beyond
 * storage. Numbers and codes use boxed types, so a key missing from the JSON leaves null rather
 * than zero. Nested values come from CardCategory, RequiredInformation and TicketToPrintEnum.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers read the fields directly. Renaming a JSON key means changing the annotation, because
 * Gson goes by the annotation and not by the field name.
 */
public class ReturnResponse {
    @SerializedName("MerchantSystemID")
    public final Integer merchantSystemID;
    @SerializedName("MerchantCompanyID")
    public final Integer merchantCompanyID;
    @SerializedName("MerchantBranch")
    public final Integer merchantBranch;
    @SerializedName("MerchantPOSID")
    public final Integer merchantPOSID;
    @SerializedName("TransactionCurrencyCode")
    public final Integer transactionCurrencyCode;
    /**
     * The amount fields are Integer, so Gson accepts whole numbers only. For example, 1500 reads
     * as 1500 and 15.0 reads as 15, but 15.5 makes the whole read fail instead of being truncated.
     */
    @SerializedName("TransactionAmount")
    public final Integer transactionAmount;
    @SerializedName("TransactionCashbackAmount")
    public final Integer transactionCashbackAmount;
    @SerializedName("TransactionTipAmount")
    public final Integer transactionTipAmount;
    @SerializedName("TransactionFacilityPayments")
    public final Integer transactionFacilityPayments;
    @SerializedName("TransactionFacilityType")
    public final Integer transactionFacilityType;
    @SerializedName("PlanDescription")
    public final String planDescription;
    @SerializedName("PaymentMethodId")
    public final Integer paymentMethodId;
    @SerializedName("PaymentMethodDescription")
    public final String paymentMethodDescription;
    @SerializedName("CardDescription")
    public final String cardDescription;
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
    @SerializedName("DebitAccountType")
    public final String debitAccountType;
    @SerializedName("MerchantID")
    public final String merchantID;
    /**
     * Kept as a String here, so a value such as "00012" keeps its leading zeros.
     * VoidDebtPaymentResponse reads the same key into an Integer.
     */
    @SerializedName("TerminalID")
    public final String terminalID;
    @SerializedName("TerminalTrace")
    public final Integer terminalTrace;
    @SerializedName("SettlementBatchNumber")
    public final Integer settlementBatchNumber;
    @SerializedName("CardCategory")
    public final CardCategory cardCategory;
    @SerializedName("TransactionDescription")
    public final String transactionDescription;
    @SerializedName("CurrencySymbol")
    public final String currencySymbol;
    @SerializedName("CurrencyDescription")
    public final String currencyDescription;
    /**
     * Integer here and String in VoidDebtPaymentResponse. A 12-digit account number goes past
     * Integer's limit of 2147483647, so Gson rejects it in this class but keeps it in the other.
     */
    @SerializedName("AccountNumber")
    public final Integer accountNumber;
    @SerializedName("AcquirerReferenceData")
    public final Integer acquirerReferenceData;
    /**
     * A single object here, while VoidDebtPaymentResponse reads the same key as a list.
     */
    @SerializedName("RequiredInformation")
    public final RequiredInformation requiredInformation;
    @SerializedName("TransactionResolutionMode")
    public final String transactionResolutionMode;
    @SerializedName("AuthHostMsgType")
    public final Integer authHostMsgType;
    @SerializedName("HostMsgType")
    public final Integer hostMsgType;
    @SerializedName("ProductCode")
    public final Integer productCode;
    /**
     * TNA, TEM, ValueFacilityPayments and Interests are Float, which keeps about seven significant
     * digits. For example, 123456.78 is held as 123456.78125, so sums built from these can drift
     * in the last digits.
     */
    @SerializedName("TNA")
    public final Float TNA;
    @SerializedName("TEM")
    public final Float TEM;
    @SerializedName("ValueFacilityPayments")
    public final Float valueFacilityPayments;
    @SerializedName("Interests")
    public final Float interests;
    @SerializedName("IssuerName")
    public final String issuerName;
    /**
     * This list is not a constructor parameter, so an object built through the constructor always
     * has an empty list here. When Gson creates the object without running a constructor, this
     * initializer is skipped too, and a missing key leaves the field null. A present key replaces
     * the list with the one Gson parsed.
     */
    @SerializedName("PrinterResponseMessage")
    public final List<String> printerResponseMessage = new ArrayList<>();
    /**
     * Follows the same rules as the printer list: empty after the constructor, and replaced as a
     * whole by Gson when the key is present.
     */
    @SerializedName("DisplayResponseMessage")
    public final List<String> displayResponseMessage = new ArrayList<>();
    @SerializedName("AuthHostMessage")
    public final String authHostMessage;
    @SerializedName("TransmitionDateTime")
    public final String transmitionDateTime;
    @SerializedName("AuthResultCode")
    public final Integer authResultCode;
    @SerializedName("AuthHostProcessCode")
    public final Integer authHostProcessCode;
    @SerializedName("AuthCode")
    public final String authCode;
    @SerializedName("AuthRRN")
    public final String authRRN;
    /**
     * AuthTicket is a String here while OrigAuthTicket is an Integer, so comparing the two means
     * converting one of them first.
     */
    @SerializedName("AuthTicket")
    public final String authTicket;
    @SerializedName("AuthDateTime")
    public final String authDateTime;
    @SerializedName("ResponseActions")
    public final String responseActions;
    @SerializedName("ResponseMessage")
    public final String responseMessage;
    @SerializedName("ResponseCode")
    public final String responseCode;
    @SerializedName("CardAppIdentifier")
    public final String cardAppIdentifier;
    @SerializedName("CardAppName")
    public final String cardAppName;
    @SerializedName("AnswerKey")
    public final String answerKey;
    @SerializedName("OrigAnswerKey")
    public final String origAnswerKey;
    @SerializedName("OrigAuthDateTime")
    public final String origAuthDateTime;
    @SerializedName("OrigAuthTerminalTrace")
    public final Integer origAuthTerminalTrace;
    @SerializedName("OrigAuthTicket")
    public final Integer origAuthTicket;
    @SerializedName("Sequence")
    public final String sequence;
    @SerializedName("WasReversePrevious")
    public final Integer wasReversePrevious;
    @SerializedName("ReversedAnswerKey")
    public final Integer reversedAnswerKey;
    /**
     * Only the annotation decides the JSON key, so the capital first letter matters only to Java
     * callers, who must write ReversedSequence with that spelling.
     */
    @SerializedName("ReversedSequence")
    public final String ReversedSequence;
    @SerializedName("Block")
    public final String block;
    /**
     * This capitalised Java name follows the same rule: the JSON uses the annotated key.
     */
    @SerializedName("WasClosedPreviousBlock")
    public final Integer WasClosedPreviousBlock;
    @SerializedName("CommittedBlock")
    public final String committedBlock;
    @SerializedName("ReversedBlock")
    public final String reversedBlock;
    /**
     * Gson maps each element through the annotations on TicketToPrintEnum, so
     * ["Merchant","Customer"] becomes {MERCHANT, CUSTOMER}. The field is final, but the array it
     * points to can still be written.
     */
    @SerializedName("TicketsToPrint")
    public final TicketToPrintEnum ticketsToPrint[];

    /**
     * Takes every field in declaration order except the two message lists, and stores each
     * argument as given without checks, so nulls pass straight through. Many neighbouring
     * parameters share a type, so a swapped pair compiles without complaint; TNA and TEM, both
     * Float, are one example.
     */
    public ReturnResponse(final Integer merchantSystemID, final Integer merchantCompanyID, final Integer merchantBranch, final Integer merchantPOSID, final Integer transactionCurrencyCode, final Integer transactionAmount, final Integer transactionCashbackAmount, final Integer transactionTipAmount, final Integer transactionFacilityPayments, final Integer transactionFacilityType, final String planDescription, final Integer paymentMethodId, final String paymentMethodDescription, final String cardDescription, final String cardNumber, final String cardHashing, final String cardExp, final String cardHolderName, final String cardReadMode, final String cardTypeDescription, final String debitAccountType, final String merchantID, final String terminalID, final Integer terminalTrace, final Integer settlementBatchNumber, final CardCategory cardCategory, final String transactionDescription, final String currencySymbol, final String currencyDescription, final Integer accountNumber, final Integer acquirerReferenceData, final RequiredInformation requiredInformation, final String transactionResolutionMode, final Integer authHostMsgType, final Integer hostMsgType, final Integer productCode, final Float TNA, final Float TEM, final Float valueFacilityPayments, final Float interests, final String issuerName, final String authHostMessage, final String transmitionDateTime, final Integer authResultCode, final Integer authHostProcessCode, final String authCode, final String authRRN, final String authTicket, final String authDateTime, final String responseActions, final String responseMessage, final String responseCode, final String cardAppIdentifier, final String cardAppName, final String answerKey, final String origAnswerKey, final String origAuthDateTime, final Integer origAuthTerminalTrace, final Integer origAuthTicket, final String sequence, final Integer wasReversePrevious, final Integer reversedAnswerKey, final String reversedSequence, final String block, final Integer wasClosedPreviousBlock, final String committedBlock, final String reversedBlock, final TicketToPrintEnum[] ticketsToPrint) {
        this.merchantSystemID = merchantSystemID;
        this.merchantCompanyID = merchantCompanyID;
        this.merchantBranch = merchantBranch;
        this.merchantPOSID = merchantPOSID;
        this.transactionCurrencyCode = transactionCurrencyCode;
        this.transactionAmount = transactionAmount;
        this.transactionCashbackAmount = transactionCashbackAmount;
        this.transactionTipAmount = transactionTipAmount;
        this.transactionFacilityPayments = transactionFacilityPayments;
        this.transactionFacilityType = transactionFacilityType;
        this.planDescription = planDescription;
        this.paymentMethodId = paymentMethodId;
        this.paymentMethodDescription = paymentMethodDescription;
        this.cardDescription = cardDescription;
        this.cardNumber = cardNumber;
        this.cardHashing = cardHashing;
        this.cardExp = cardExp;
        this.cardHolderName = cardHolderName;
        this.cardReadMode = cardReadMode;
        this.cardTypeDescription = cardTypeDescription;
        this.debitAccountType = debitAccountType;
        this.merchantID = merchantID;
        this.terminalID = terminalID;
        this.terminalTrace = terminalTrace;
        this.settlementBatchNumber = settlementBatchNumber;
        this.cardCategory = cardCategory;
        this.transactionDescription = transactionDescription;
        this.currencySymbol = currencySymbol;
        this.currencyDescription = currencyDescription;
        this.accountNumber = accountNumber;
        this.acquirerReferenceData = acquirerReferenceData;
        this.requiredInformation = requiredInformation;
        this.transactionResolutionMode = transactionResolutionMode;
        this.authHostMsgType = authHostMsgType;
        this.hostMsgType = hostMsgType;
        this.productCode = productCode;
        this.TNA = TNA;
        this.TEM = TEM;
        this.valueFacilityPayments = valueFacilityPayments;
        this.interests = interests;
        this.issuerName = issuerName;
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
        this.origAnswerKey = origAnswerKey;
        this.origAuthDateTime = origAuthDateTime;
        this.origAuthTerminalTrace = origAuthTerminalTrace;
        this.origAuthTicket = origAuthTicket;
        this.sequence = sequence;
        this.wasReversePrevious = wasReversePrevious;
        this.reversedAnswerKey = reversedAnswerKey;
        // The lowercase parameter fills the capitalised field; the two names differ only in case.
        this.ReversedSequence = reversedSequence;
        this.block = block;
        this.WasClosedPreviousBlock = wasClosedPreviousBlock;
        this.committedBlock = committedBlock;
        this.reversedBlock = reversedBlock;
        // The array reference is stored, not copied, so later writes to that array by the caller
        // show up in this response.
        this.ticketsToPrint = ticketsToPrint;
    }
}
