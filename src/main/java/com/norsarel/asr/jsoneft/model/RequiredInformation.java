/*
 * Nested JSON object, embedded in Return, that has no constructor arguments or accessors: Gson
 * fills and writes its private fields through the @SerializedName keys, leaving absent keys null
 * and omitting null fields.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

public class RequiredInformation {
    @SerializedName("Name")
    private NameEnum name = null;

    @SerializedName("Label")
    private String label = null;

    @SerializedName("Type")
    private TypeEnum type = null;

    @SerializedName("Length")
    private Integer length = null;

    @SerializedName("MaxLength")
    private Integer maxLength = null;

    @SerializedName("Mandatory")
    private Boolean mandatory = null;

    @SerializedName("Secret")
    private Boolean secret = null;

}
