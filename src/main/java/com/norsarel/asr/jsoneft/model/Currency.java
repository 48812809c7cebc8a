/*
 * Describes a currency by id, foreign identifier, name and symbol, each a String mapped by Gson to
 * a capitalized key; since all four constructor parameters are Strings, swapped arguments still
 * compile.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Currency implements Serializable {
    @SerializedName("Id")
    public final String id;

    @SerializedName("ForeignIdentifier")
    public final String foreignIdentifier;

    @SerializedName("Name")
    public final String name;

    @SerializedName("CurrencySymbol")
    public final String currencySymbol;

    public Currency(String id, String foreignIdentifier, String name, String currencySymbol) {
        this.id = id;
        this.foreignIdentifier = foreignIdentifier;
        this.name = name;
        this.currencySymbol = currencySymbol;
    }
}
