/*
 * Name and foreign identifier of a card category, nested inside BuyResponse and mapped by Gson
 * from the Name and ForeignIdentifier keys.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardCategory implements Serializable {
    @SerializedName("Name")
    public final String name;

    @SerializedName("ForeignIdentifier")
    public final String foreignIdentifier;


    public CardCategory(String name, String foreignIdentifier) {
        this.name = name;
        this.foreignIdentifier = foreignIdentifier;
    }
}
