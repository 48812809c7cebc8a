/*
 * Immutable Gson-mapped plan entry, the element type of PaymentMethodResponse's Plans list,
 * holding identifiers, bank and issuer, payment count, currency, rate and amounts, plus nested
 * Deferral and Cashback settings. All fields are object types, so any key missing from the JSON
 * leaves null and must be checked before unboxing.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Plan implements Serializable {
    /**
     * Id and ForeignIdentifier are String here, while PaymentMethodField reads keys of the same
     * names as Integer.
     */
    @SerializedName("Id")
    public final String id;

    @SerializedName("PlanCode")
    public final String planCode;

    @SerializedName("ForeignIdentifier")
    public final String foreignIdentifier;

    @SerializedName("Bank")
    public final String bank;

    @SerializedName("Description")
    public final String description;

    /**
     * The Java name facilitiesPayments differs from the key FacilityPayments; this key is an
     * Integer here but a BigDecimal in GetCard and PaymentMethod.
     */
    @SerializedName("FacilityPayments")
    public final Integer facilitiesPayments;

    @SerializedName("Currency")
    public final Integer currency;

    @SerializedName("ExclusiveOnline")
    public final Boolean exclusiveOnline;

    @SerializedName("Rate")
    public final Float rate;

    @SerializedName("Amount")
    public final Float amount;

    @SerializedName("OfflineAmountLimit")
    public final Float offlineAmountLimit;

    @SerializedName("Deferral")
    public final Deferral deferral;

    @SerializedName("Cashback")
    public final Cashback cashback;

    /**
     * Rates and amounts are Float, unlike the BigDecimal TNA and TEM in DebtPaymentResponse, so a
     * value such as 0.1 is held as about 0.100000001 and should not be compared for exact
     * equality.
     */
    @SerializedName("TNA")
    public final Float TNA;

    @SerializedName("TEM")
    public final Float TEM;

    @SerializedName("ValueFacilityPayments")
    public final Float valueFacilityPayments;

    @SerializedName("IssuerName")
    public final String issuerName;

    @SerializedName("IsDynamic")
    public final Boolean isDynamic;

    @SerializedName("Category")
    public final Integer category;

    /**
     * Arguments are positional in field order; several neighbouring String and Float parameters
     * mean a swapped pair still compiles.
     */
    public Plan(String id, String planCode, String foreignIdentifier, String bank, String description, Integer facilitiesPayments, Integer currency, Boolean exclusiveOnline, Float rate, Float amount, Float offlineAmountLimit, Deferral deferral, Cashback cashback, Float TNA, Float TEM, Float valueFacilityPayments, String issuerName, Boolean isDynamic, Integer category) {
        this.id = id;
        this.planCode = planCode;
        this.foreignIdentifier = foreignIdentifier;
        this.bank = bank;
        this.description = description;
        this.facilitiesPayments = facilitiesPayments;
        this.currency = currency;
        this.exclusiveOnline = exclusiveOnline;
        this.rate = rate;
        this.amount = amount;
        this.offlineAmountLimit = offlineAmountLimit;
        this.deferral = deferral;
        this.cashback = cashback;
        this.TNA = TNA;
        this.TEM = TEM;
        this.valueFacilityPayments = valueFacilityPayments;
        this.issuerName = issuerName;
        this.isDynamic = isDynamic;
        this.category = category;
    }
}
