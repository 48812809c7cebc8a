/*
 * Maps a bank record with the string keys Id, ForeignIdentifier and Name. The class is
 * Serializable, and its fields are final and set only in the constructor.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Bank implements Serializable {

    @SerializedName("Id")
    public final String id;

    @SerializedName("ForeignIdentifier")
    public final String foreignIdentifier;

    @SerializedName("Name")
    public final String name;

    public Bank(String id, String foreignIdentifier, String name) {
        this.id = id;
        this.foreignIdentifier = foreignIdentifier;
        this.name = name;
    }
}
