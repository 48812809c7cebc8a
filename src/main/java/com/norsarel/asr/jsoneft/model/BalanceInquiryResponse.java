/*
 * Holds the reply to a balance inquiry: the merchant identifiers through Merchant, the balance and
 * currency, card and terminal data, the authorization result, printing hints, and the reversal and
 * block status. Every field is public and final and maps to a JSON key through @SerializedName.
 * Nested objects and lists decode into CardCategory, RequiredInformation and the two enum types.
 * The constructor only copies its arguments and applies no checks or defaults.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

public class BalanceInquiryResponse extends Merchant {


    /**
     * Numeric codes use Integer, not int, so a missing key stays null instead of becoming 0.
     * Callers must check for null before unboxing.
     */
    @SerializedName("TransactionCurrencyCode")
    public final Integer transactionCurrencyCode;

    /**
     * BigDecimal keeps the amount exactly as written in the JSON, with no binary floating-point
     * rounding; for example, 1234.50 keeps both decimals.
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
     * Capitalised field names such as this one, SettlementBatchNumber and RequiredInformation do
     * not change the JSON keys, which come from the annotations.
     */
    @SerializedName("DebitAccountType")
    public final String DebitAccountType;

    /**
     * An ID or trace number above 2147483647 in the JSON does not fit an Integer, and Gson then
     * throws a JsonSyntaxException.
     */
    @SerializedName("TerminalID")
    public final Integer terminalID;


    @SerializedName("TerminalTrace")
    public final Integer terminalTrace;

    @SerializedName("SettlementBatchNumber")
    public final Integer SettlementBatchNumber;


    /**
     * A nested JSON object under the CardCategory key decodes into a CardCategory instance.
     */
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
     * The field shares its type's name, so inside this class a bare RequiredInformation in an
     * expression means this field, not the type.
     */
    @SerializedName("RequiredInformation")
    public final List<RequiredInformation> RequiredInformation;

    @SerializedName("TransactionResolutionMode")
    public final TransactionResolutionModeEnum transactionResolutionMode;

    @SerializedName("AuthHostMsgType")
    public final String authHostMsgType;

    @SerializedName("HostMsgType")
    public final String hostMsgType;

    /**
     * Here the printer and display messages are single strings, while BlockCancelResponse maps the
     * same keys to lists. A JSON array under these keys cannot decode into these fields.
     */
    @SerializedName("PrinterResponseMessage")
    public final String printerResponseMessage;


    @SerializedName("DisplayResponseMessage")
    public final String displayResponseMessage;

    @SerializedName("AuthHostMessage")
    public final String authHostMessage;

    /**
     * Dates and times stay as strings; this class does no parsing or time-zone handling.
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
     * The numeric response code, the message and the actions are kept separately, and no field
     * here is derived from another.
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
     * Each list element decodes as a TicketToPrintEnum, and unmatched values become null entries.
     */
    @SerializedName("TicketsToPrint")
    public final List<TicketToPrintEnum> ticketsToPrint;

    @SerializedName("ReasonsToPrint")
    public final List<String> reasonsToPrint;

    @SerializedName("FallbackForced")
    public final Integer fallbackForced;

    @SerializedName("Sequence")
    public final String sequence;

    /**
     * Flags such as this one and FallbackForced are Integer, so JSON numbers decode into them but
     * a JSON boolean would not.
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
     * The Java name wasClosedPreviousBlocky maps to the key WasClosedPreviousBlock.
     */
    @SerializedName("WasClosedPreviousBlock")
    public final Integer wasClosedPreviousBlocky;

    @SerializedName("CommittedBlock")
    public final String committedBlock;

    @SerializedName("ReversedBlock")
    public final String reversedBlock;


    /**
     * Arguments are copied in declaration order. Many adjacent parameters are String or Integer,
     * so swapping two of them compiles silently and puts values in the wrong fields.
     */
    public BalanceInquiryResponse(BigDecimal merchantBranch, BigDecimal merchantCompanyID, BigDecimal merchantSystemID, BigDecimal merchantPOSID, Integer transactionCurrencyCode, BigDecimal balance, Integer paymentMethodId, String paymentMethodDescription, String cardDescription, String cardNumber, String cardHashing, String cardExp, String cardHolderName, String cardReadMode, String cardTypeDescription, String debitAccountType, Integer terminalID, Integer terminalTrace, Integer settlementBatchNumber, CardCategory cardCategory, String transactionDescription, String currencySymbol, String currencyDescription, String accountNumber, String acquirerReferenceData, List<RequiredInformation> requiredInformation, TransactionResolutionModeEnum transactionResolutionMode, String authHostMsgType, String hostMsgType, String printerResponseMessage, String displayResponseMessage, String authHostMessage, String transmitionDateTime, String authResultCode, String authHostProcessCode, String authCode, String authRRN, Integer authTicket, String authDateTime, String responseActions, String responseMessage, Integer responseCode, String cardAppIdentifier, String cardAppName, String answerKey, String hostID, List<TicketToPrintEnum> ticketsToPrint, List<String> reasonsToPrint, Integer fallbackForced, String sequence, Integer wasReversePrevious, String reversedAnswerKey, String reversedSequence, String block, Integer wasClosedPreviousBlocky, String committedBlock, String reversedBlock) {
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
        DebitAccountType = debitAccountType;
        this.terminalID = terminalID;
        this.terminalTrace = terminalTrace;
        SettlementBatchNumber = settlementBatchNumber;
        this.cardCategory = cardCategory;
        this.transactionDescription = transactionDescription;
        this.currencySymbol = currencySymbol;
        this.currencyDescription = currencyDescription;
        this.accountNumber = accountNumber;
        this.acquirerReferenceData = acquirerReferenceData;
        this.RequiredInformation = requiredInformation;
        this.transactionResolutionMode = transactionResolutionMode;
        this.authHostMsgType = authHostMsgType;
        this.hostMsgType = hostMsgType;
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
