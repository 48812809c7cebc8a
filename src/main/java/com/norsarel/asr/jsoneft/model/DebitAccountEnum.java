/*
 * Lists debit account types; each constant's Gson name and its toString are the same descriptive
 * text, so the JSON holds the full phrase rather than the constant name, and renaming a constant
 * does not change it.
 */
package com.norsarel.asr.jsoneft.model;

import com.google.gson.annotations.SerializedName;

public enum DebitAccountEnum {
    @SerializedName("Caja de ahorro en pesos")
    CA_PESOS("Caja de ahorro en pesos"),
    @SerializedName("Caja de ahorro en dolares")
    CA_DOLARES("Caja de ahorro en dolares"),
    @SerializedName("Cuenta corriente en pesos")
    CC_PESOS("Cuenta corriente en pesos"),
    @SerializedName("Cuenta corriente en dolares")
    CC_DOLARES("Cuenta corriente en dolares");

    private String value;

    DebitAccountEnum(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
