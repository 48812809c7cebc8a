/*
 * Validates an integer amount against a required denomination and optional bounds, keeping the
 * parsed amount as the tender amount.
 */
package com.norsarel.asr;

import java.util.List;
import java.util.Map;

public class ValidacionMinimoMaximo implements IValidationRoutine {

    private long minimo;
    private long maximo;
    private long amount;
    private long minimaDenominacion;
    private String errorMessage;
    private String msg1;
    private String msg2;

    /**
     * denom, min and max are required numbers; a min or max of -1 disables that bound. Messages
     * get underscores turned into spaces.
     */
    public void create(Map<String, String> options) {
        minimaDenominacion = Long.parseLong(options.get("denom"));
        minimo = Long.parseLong(options.get("min"));
        maximo = Long.parseLong(options.get("max"));
        msg1 = getStr(options, "msg1", "VALOR FUERA DE RANGO");
        msg2 = getStr(options, "msg2", "VALOR NO ACCEPTABLE");
    }

    private String getStr(Map<String, String> options, String key, String defaultValue) {
        String value = options.get(key);

        if (value == null)
            return defaultValue;

        value = value.replace('_', ' ');

        return value;
    }

    /**
     * Holds the text of the last failure; a passing call leaves it unchanged, and it is null
     * before any failure.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public long getTenderAmount() {
        return amount;
    }

    public boolean validate(List<InputResult> dataEntries, String value) {
        amount = Long.parseLong(value);

        // With denom 50, min 100 and max 1000, 250 passes, 275 fails with msg2 and 1500 fails with
        // msg1. A denom of 0 throws ArithmeticException and a non-numeric value throws
        // NumberFormatException, neither caught here.
        if ((amount % minimaDenominacion) == 0) {
            if (((minimo == -1) || amount >= minimo) && ((maximo == -1) || (amount <= maximo)))
                return true;

            errorMessage = msg1;
        } else {
            errorMessage = msg2;
        }

        return false;
    }
}
