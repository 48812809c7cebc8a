/*
 * Immutable Gson-mapped description of a payment method, used for the PaymentMethod key of
 * PaymentMethodResponse: identifiers, description, type, debit account, card category and the
 * lists of banks and currencies.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class PaymentMethodField implements Serializable {
    /**
     * Id and ForeignIdentifier are Integer here but String in Plan, so keys of the same name are
     * typed differently in the two classes.
     */
    @SerializedName("Id")
    public final Integer id;

    @SerializedName("ForeignIdentifier")
    public final Integer foreignIdentifier;

    @SerializedName("Description")
    public final String description;

    @SerializedName("Type")
    public final Type type;

    @SerializedName("DebitAccount")
    public final DebitAccountEnum debitAccount;

    @SerializedName("Category")
    public final CardCategory category;

    @SerializedName("Banks")
    public final List<Bank> banks;

    /**
     * Currency and Type resolve to classes in this model package, not java.util.Currency or
     * java.lang.reflect.Type, since neither is imported.
     */
    @SerializedName("Currencies")
    public final List<Currency> currencies;

    public PaymentMethodField(Integer id, Integer foreignIdentifier, String description, Type type, DebitAccountEnum debitAccount, CardCategory category, List<Bank> banks, List<Currency> currencies) {
        this.id = id;
        this.foreignIdentifier = foreignIdentifier;
        this.description = description;
        this.type = type;
        this.debitAccount = debitAccount;
        this.category = category;
        this.banks = banks;
        this.currencies = currencies;
    }
}
