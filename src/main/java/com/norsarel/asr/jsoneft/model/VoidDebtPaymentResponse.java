/*
 * Receives the response to a void debt payment. Gson fills the public final fields from the JSON
 * keys named in the annotations, and the constructor hands the four merchant values to the
 * Merchant base type. Many keys are the same as in ReturnResponse, but several map to different
 * Java types here, so the same JSON value can parse differently into the two classes, or fail in
 * only one of them. Lists and values are stored as given, and nothing is checked or defaulted.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class VoidDebtPaymentResponse extends Merchant {
    @SerializedName("TransactionCurrencyCode")
    public final Integer transactionCurrencyCode;
    /**
     * BigDecimal keeps the balance exact; a missing Balance key leaves null, not zero.
     */
    @SerializedName("Balance")
    public final BigDecimal balance;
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
    /**
     * DebitAccountType, SettlementBatchNumber, Interests and IssuerName begin with a capital in
     * Java, so callers must use those spellings. The JSON still uses the annotated keys.
     */
    @SerializedName("DebitAccountType")
    public final String DebitAccountType;
    /**
     * Integer here but String in ReturnResponse. A quoted "00123" reads as 123 and loses its
     * leading zeros, and a value containing letters fails to parse.
     */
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
     * A list here, where ReturnResponse expects one object under the same key. The field has the
     * same spelling as its element type, so inside this class a bare RequiredInformation in an
     * expression means the field, not the type.
     */
    @SerializedName("RequiredInformation")
    public final List<RequiredInformation> RequiredInformation;
    /**
     * Read into TransactionResolutionModeEnum here, while ReturnResponse keeps the raw String.
     */
    @SerializedName("TransactionResolutionMode")
    public final TransactionResolutionModeEnum transactionResolutionMode;
    @SerializedName("AuthHostMsgType")
    public final String authHostMsgType;
    @SerializedName("HostMsgType")
    public final String hostMsgType;
    @SerializedName("ProductCode")
    public final Integer productCode;
    /**
     * These four values are BigDecimal here, so 123456.78 stays exact, whereas ReturnResponse
     * stores the same keys as Float.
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
    public final List<String> printerResponseMessage;
    @SerializedName("DisplayResponseMessage")
    public final List<String> displayResponseMessage;
    @SerializedName("AuthHostMessage")
    public final String authHostMessage;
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
    /**
     * Integer here and String in ReturnResponse.
     */
    @SerializedName("AuthTicket")
    public final Integer authTicket;
    @SerializedName("AuthDateTime")
    public final String authDateTime;
    @SerializedName("ResponseActions")
    public final String responseActions;
    @SerializedName("ResponseMessage")
    public final String responseMessage;
    /**
     * ResponseCode is an Integer here and a String in ReturnResponse, while AuthResultCode is the
     * reverse. A quoted "05" read into this field becomes 5.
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
     * A List here rather than ReturnResponse's array. Each element is mapped through the
     * annotations on TicketToPrintEnum, so "Customer" becomes CUSTOMER.
     */
    @SerializedName("TicketsToPrint")
    public final List<TicketToPrintEnum> ticketsToPrint;
    @SerializedName("ReasonsToPrint")
    public final List<String> reasonsToPrint;
    @SerializedName("FallbackForced")
    public final Integer fallbackForced;
    @SerializedName("Sequence")
    public final String sequence;
    @SerializedName("WasReversePrevious")
    public final Integer wasReversePrevious;
    @SerializedName("ReversedAnswerKey")
    public final String reversedAnswerKey;
    @SerializedName("ReversedSequence")
    public final String reversedSequence;
    @SerializedName("Block")
    public final String block;
    /**
     * The Java name differs from the JSON key. Gson goes only by the annotation, so the key stays
     * WasClosedPreviousBlock.
     */
    @SerializedName("WasClosedPreviousBlock")
    public final Integer wasClosedPreviousBlocky;
    @SerializedName("CommittedBlock")
    public final String committedBlock;
    @SerializedName("ReversedBlock")
    public final String reversedBlock;

    /**
     * Takes the merchant values first, in the order branch, company, system, POS, and then every
     * field of this class in declaration order. Each argument is stored without any check, so a
     * null argument leaves a null field.
     */
    public VoidDebtPaymentResponse(final BigDecimal merchantBranch, final BigDecimal merchantCompanyID, final BigDecimal merchantSystemID, final BigDecimal merchantPOSID, final Integer transactionCurrencyCode, final BigDecimal balance, final Integer paymentMethodId, final String paymentMethodDescription, final String cardDescription, final String cardNumber, final String cardHashing, final String cardExp, final String cardHolderName, final String cardReadMode, final String cardTypeDescription, final String debitAccountType, final Integer terminalID, final Integer terminalTrace, final Integer settlementBatchNumber, final CardCategory cardCategory, final String transactionDescription, final String currencySymbol, final String currencyDescription, final String accountNumber, final String acquirerReferenceData, final List<RequiredInformation> requiredInformation, final TransactionResolutionModeEnum transactionResolutionMode, final String authHostMsgType, final String hostMsgType, final Integer productCode, final BigDecimal TNA, final BigDecimal TEM, final BigDecimal valueFacilityPayments, final BigDecimal interests, final String issuerName, final List<String> printerResponseMessage, final List<String> displayResponseMessage, final String authHostMessage, final String transmitionDateTime, final String authResultCode, final String authHostProcessCode, final String authCode, final String authRRN, final Integer authTicket, final String authDateTime, final String responseActions, final String responseMessage, final Integer responseCode, final String cardAppIdentifier, final String cardAppName, final String answerKey, final String hostID, final List<TicketToPrintEnum> ticketsToPrint, final List<String> reasonsToPrint, final Integer fallbackForced, final String sequence, final Integer wasReversePrevious, final String reversedAnswerKey, final String reversedSequence, final String block, final Integer wasClosedPreviousBlocky, final String committedBlock, final String reversedBlock) {
        // The four merchant values are handed to Merchant and are not kept as fields in this
        // class.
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
        // Assigns the field with the capitalised name from the lowercase parameter.
        this.RequiredInformation = requiredInformation;
        this.transactionResolutionMode = transactionResolutionMode;
        this.authHostMsgType = authHostMsgType;
        this.hostMsgType = hostMsgType;
        this.productCode = productCode;
        this.TNA = TNA;
        this.TEM = TEM;
        this.valueFacilityPayments = valueFacilityPayments;
        this.Interests = interests;
        this.IssuerName = issuerName;
        // The lists are stored by reference, not copied, so the caller and this object share the
        // same List objects and a change on either side shows in both.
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
