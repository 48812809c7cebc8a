/*
 * Lists the action tokens a reply can contain and turns comma-separated action text into
 * constants. Gson uses the @SerializedName text when it reads or writes the enum itself, while
 * toString returns value; for OK these differ in case ("OK" versus "Ok").
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public enum  ResponseActionEnum {
    @SerializedName("OK")
    OK("Ok"),
    @SerializedName("Approve")
    APPROVE("Approve"),
    @SerializedName("Refuse")
    REFUSE("Refuse"),
    @SerializedName("IssuerCall")
    ISSUERCALL("IssuerCall"),
    @SerializedName("Print")
    PRINT("Print"),
    @SerializedName("WithHold")
    WITHHOLD("WithHold"),
    @SerializedName("GetCard")
    GETCARD("GetCard"),
    @SerializedName("UseTerminalToAuthorize")
    USETERMINALTOAUTHORIZE("UseTerminalToAuthorize"),
    @SerializedName("ConfigurationError")
    CONFIGURATIONERROR("ConfigurationError"),
    @SerializedName("SystemError")
    SYSTEMERROR("SystemError"),
    @SerializedName("ResourceError")
    RESOURCEERROR("ResourceError"),
    @SerializedName("ProcessError")
    PROCESSERROR("ProcessError");


    public String value;

    ResponseActionEnum(String value) {
        this.value = value;
    }

    public String toString() {
        return String.valueOf(value);
    }

    /**
     * Upper-cases each comma-separated token and looks it up by constant name, so
     * "Approve,IssuerCall" yields [APPROVE, ISSUERCALL] and "Ok" yields [OK]. Tokens are not
     * trimmed, and duplicates are kept.
     */
    public static List<ResponseActionEnum> toResponseAction(String responseActions){
        final String[] acts = responseActions.split(",");
        List<ResponseActionEnum> list = new ArrayList<ResponseActionEnum>();
        for(String action: acts){
            list.add(ResponseActionEnum.valueOf(action.toUpperCase()));
        }
        return list;
    }

}
