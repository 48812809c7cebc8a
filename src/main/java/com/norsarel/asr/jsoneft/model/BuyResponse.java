/*
 * Carries the full result of a purchase: merchant identity through Merchant, transaction amounts
 * and installments, card and account data, host authorization details, response code and texts,
 * and the sequence, block and reversal keys that tie it to other operations. Each field has a Gson
 * SerializedName that fixes its JSON key, so renaming a Java field does not change the wire format
 * but editing an annotation does. The constructor takes the values in a fixed positional order and
 * assigns each once; only the printer and display lists are left out of it.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BuyResponse extends Merchant {
    /**
     * Merchant-side counters are boxed Integers, so they can be null and unboxing them without a
     * check throws NullPointerException.
     */
    @SerializedName("MerchantPOSTrace")
    public final Integer merchantPOSTrace;

    @SerializedName("TransactionCurrencyCode")
    public final Integer transactionCurrencyCode;

    /**
     * The amount is a Float here, while DebtPayment uses BigDecimal for its amount; Float keeps
     * about seven significant digits, so 123456.78 is held as 123456.78125.
     */
    @SerializedName("TransactionAmount")
    public final Float transactionAmount;

    @SerializedName("TransactionFacilitiesPayments")
    public final Integer transactionFacilitiesPayments;

    @SerializedName("TransactionFacilitiesType")
    public final String transactionFacilitiesType;

    @SerializedName("PlanDescription")
    public final String planDescription;

    @SerializedName("CardDescription")
    public final String cardDescription;

    /**
     * Card fields are plain Strings with no format checks in this class; whatever the JSON or
     * constructor supplies is kept unchanged.
     */
    @SerializedName("CardNumber")
    public final String cardNumber;

    @SerializedName("CardExp")
    public final String cardExp;

    @SerializedName("CardHolderName")
    public final String cardHolderName;

    @SerializedName("CardReadMode")
    public final String cardReadMode;

    @SerializedName("CardTypeDescription")
    public final String cardTypeDescription;

    @SerializedName("MerchantID")
    public final String merchantID;

    @SerializedName("TerminalID")
    public final String terminalID;

    @SerializedName("TerminalTrace")
    public final Integer terminalTrace;

    @SerializedName("SettlementBatchNumber")
    public final Integer settlementBatchNumber;

    /**
     * Nested object; Gson reads it as a CardCategory with its own Name and ForeignIdentifier keys.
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

    @SerializedName("AuthHostMsgType")
    public final Integer authHostMsgType;

    @SerializedName("TransactionResolutionMode")
    public final String transactionResolutionMode;

    @SerializedName("ProductCode")
    public final String productCode;

    /**
     * The fields TNA and TEM are uppercase and the constructor takes them as tNA and tEM; JSON
     * keys are matched through the annotations, not these names.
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
     * Not a constructor argument: every constructed BuyResponse starts with this empty list, and
     * the final reference means callers can add to it but not replace it.
     */
    @SerializedName("PrinterResponseMessage")
    public final List<String> printerResponseMessage = new ArrayList<>();
    @SerializedName("DisplayResponseMessage")
    public final List<String> displayResponseMessage = new ArrayList<>();

    @SerializedName("AuthHostMessage")
    public final String authHostMessage;

    @SerializedName("DebitAccountType")
    public final String debitAccountType;

    @SerializedName("AuthDate")
    public final String authDate;

    @SerializedName("AuthTime")
    public final String authTime;

    @SerializedName("AuthResultCode")
    public final String authResultCode;

    @SerializedName("AuthHostProcessCode")
    public final String authHostProcessCode;

    /**
     * Filled from the constructor parameter responseAction; the JSON key is ResponseActions.
     */
    @SerializedName("ResponseActions")
    public final String responseActions;

    @SerializedName("ResponseMessage")
    public final String responseMessage;

    /**
     * Boxed Integer code, so it may be null; compare with equals or unbox after a null check,
     * since == on Integer objects compares references outside the small cached range.
     */
    @SerializedName(value = "ResponseCode")
    public final Integer responseCode;

    @SerializedName("AuthCode")
    public final String authCode;

    @SerializedName("AuthRRN")
    public final String authRRN;

    @SerializedName("Sequence")
    public final String sequence;

    /**
     * An Integer flag rather than a Boolean, so its meaning rests on the numeric value received;
     * it is null when the constructor is given null.
     */
    @SerializedName("WasReversePrevious")
    public final Integer wasReversePrevious;

    @SerializedName("RequestKey")
    public final String requestKey;

    @SerializedName("AnswerKey")
    public final String answerKey;

    /**
     * Cashback, tip and payment method id are Long, unlike the Float transaction amount, so
     * convert explicitly before combining them with it.
     */
    @SerializedName("TransactionCashbackAmount")
    public final Long transactionCashbackAmount;

    @SerializedName("TransactionTipAmount")
    public final Long transactionTipAmount;

    @SerializedName("PaymentMethodId")
    public final Long paymentMethodId;

    @SerializedName("PaymentMethodDescription")
    public final String paymentMethodDescription;

    @SerializedName("CardHashing")
    public final String cardHashing;

    @SerializedName("AcquirerReferenceData")
    public final Integer acquirerReferenceData;

    /**
     * Not final, and the constructor replaces this empty default with its argument, so passing
     * null leaves the field null; other code may also reassign it later.
     */
    @SerializedName("RequiredInformation")
    public List<RequiredInformation> requiredInformation = new ArrayList<>();

    @SerializedName("TrasmitionDateTime")
    public final String trasmitionDateTime;

    @SerializedName("AuthTicket")
    public final Integer authTicket;

    @SerializedName("CardAppIdentifier")
    public final String cardAppIdentifier;

    @SerializedName("CardAppName")
    public final String cardAppName;

    /**
     * Reversal and block fields relate this purchase to earlier operations; the Java field for the
     * reversed sequence is named ReversedSequence with a capital R, so code must refer to it by
     * that name.
     */
    @SerializedName("ReversedAnswerKey")
    public final String reversedAnswerKey;

    @SerializedName("ReversedSequence")
    public final String ReversedSequence;

    @SerializedName("block")
    public final String block;

    @SerializedName("WasClosedPreviousBlock")
    public final Integer wasClosedPreviousBlock;

    @SerializedName("CommitedBlock")
    public final String commitedBlock;

    @SerializedName("ReversedBlock")
    public final String reversedBlock;

    /**
     * The array is stored as passed, without a copy, so later changes the caller makes to its
     * elements show through this final field.
     */
    @SerializedName("TicketsToPrint")
    public final TicketToPrintEnum[] ticketsToPrint;

    @SerializedName("AuthDateTime")
    public final String authDateTime;

    @SerializedName("HostID")
    public final String hostID ;

    /**
     * Arguments are positional and many neighbours share a type, such as runs of Strings, so
     * swapping two of them still compiles; keep caller order aligned with this parameter list.
     */
    public BuyResponse(BigDecimal merchantBranch, BigDecimal merchantCompanyID, BigDecimal merchantSystemID,
                       BigDecimal merchantPOSID, Integer merchantPOSTrace, Integer transactionCurrencyCode,
                       Float transactionAmount, Integer transactionFacilitiesPayments,
                       String transactionFacilitiesType, String planDescription, String cardDescription,
                       String cardNumber, String cardExp, String cardHolderName, String cardReadMode,
                       String cardTypeDescription, String merchantID, String terminalID, Integer terminalTrace,
                       Integer settlementBatchNumber, CardCategory cardCategory, String transactionDescription,
                       String currencySymbol, String currencyDescription, String accountNumber,
                       Integer authHostMsgType, String transactionResolutionMode, String productCode, Float tNA,
                       Float tEM, Float valueFacilityPayments, Float interests, String issuerName,
                       String authHostMessage, String debitAccountType, String authDate, String authTime,
                       String authResultCode, String authHostProcessCode, String responseAction,
                       String responseMessage, Integer responseCode, String authCode, String authRRN,
                       String sequence, Integer wasReversePrevious, String requestKey, String answerKey,
                       Long transactionCashbackAmount, Long transactionTipAmount, Long paymentMethodId,
                       String paymentMethodDescription, String cardHashing, Integer acquirerReferenceData,
                       List<RequiredInformation> requiredInformation,String trasmitionDateTime, Integer authTicket,
                       String cardAppIdentifier, String cardAppName, String reversedAnswerKey,
                       String reversedSequence, String block, Integer wasClosedPreviousBlock, String commitedBlock,
                       String reversedBlock, TicketToPrintEnum[] ticketsToPrint, String authDateTime, String hostID) {
        // Merchant identifiers go to the superclass first, as Java requires before any field here
        // is assigned.
        super(merchantBranch, merchantCompanyID, merchantSystemID, merchantPOSID);
        this.merchantPOSTrace = merchantPOSTrace;
        this.transactionCurrencyCode = transactionCurrencyCode;
        this.transactionAmount = transactionAmount;
        this.transactionFacilitiesPayments = transactionFacilitiesPayments;
        this.transactionFacilitiesType = transactionFacilitiesType;
        this.planDescription = planDescription;
        this.cardDescription = cardDescription;
        this.cardNumber = cardNumber;
        this.cardExp = cardExp;
        this.cardHolderName = cardHolderName;
        this.cardReadMode = cardReadMode;
        this.cardTypeDescription = cardTypeDescription;
        this.merchantID = merchantID;
        this.terminalID = terminalID;
        this.terminalTrace = terminalTrace;
        this.settlementBatchNumber = settlementBatchNumber;
        this.cardCategory = cardCategory;
        this.transactionDescription = transactionDescription;
        this.currencySymbol = currencySymbol;
        this.currencyDescription = currencyDescription;
        this.accountNumber = accountNumber;
        this.authHostMsgType = authHostMsgType;
        this.transactionResolutionMode = transactionResolutionMode;
        this.productCode = productCode;
        this.TNA = tNA;
        this.TEM = tEM;
        this.valueFacilityPayments = valueFacilityPayments;
        this.interests = interests;
        this.issuerName = issuerName;
        this.authHostMessage = authHostMessage;
        this.debitAccountType = debitAccountType;
        this.authDate = authDate;
        this.authTime = authTime;
        this.authResultCode = authResultCode;
        this.authHostProcessCode = authHostProcessCode;
        this.responseActions = responseAction;
        this.responseMessage = responseMessage;
        this.responseCode = responseCode;
        this.authCode = authCode;
        this.authRRN = authRRN;
        this.sequence = sequence;
        this.wasReversePrevious = wasReversePrevious;
        this.requestKey = requestKey;
        this.answerKey = answerKey;
        this.transactionCashbackAmount = transactionCashbackAmount;
        this.transactionTipAmount = transactionTipAmount;
        this.paymentMethodId = paymentMethodId;
        this.paymentMethodDescription = paymentMethodDescription;
        this.cardHashing = cardHashing;
        this.acquirerReferenceData = acquirerReferenceData;
        // Overwrites the empty list from the field initializer with the given list, which is kept
        // by reference.
        this.requiredInformation = requiredInformation;
        this.trasmitionDateTime = trasmitionDateTime;
        this.authTicket = authTicket;
        this.cardAppIdentifier = cardAppIdentifier;
        this.cardAppName = cardAppName;
        this.reversedAnswerKey = reversedAnswerKey;
        this.ReversedSequence = reversedSequence;
        this.block = block;
        this.wasClosedPreviousBlock = wasClosedPreviousBlock;
        this.commitedBlock = commitedBlock;
        this.reversedBlock = reversedBlock;
        this.ticketsToPrint = ticketsToPrint;
        this.authDateTime = authDateTime;
        this.hostID = hostID;
    }
}
