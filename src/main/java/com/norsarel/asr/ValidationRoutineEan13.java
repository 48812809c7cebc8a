/*
 * Validates a data-entry value as an EAN-13 code and supplies the MESSAGE option, with underscores
 * turned into spaces, as the error text.
 */
package com.norsarel.asr;

import java.util.List;
import java.util.Map;

/**
 * Esta clase permite realizar la validacion de codigos EAN13
 */
public class ValidationRoutineEan13 implements IValidationRoutine {

    /** Mensaje de error **/
    private String message;

    public void create(Map<String, String> options) {
        message = options.get("MESSAGE");
        message = message.replace('_', ' ');
    }

    public boolean validate(List<InputResult> dataEntries, String value) {
        if(value==null || value.trim().length()<=0)
            return false;

        value = value.trim();
        // A null or blank value fails first. The trimmed value passes only when FmtIo.cdgSetup,
        // given the EAN weights and 10, returns that same string.
        return FmtIo.cdgSetup(value, Struc.ean_weights, 10).equals(value);
    }

    public long getTenderAmount() {
        return 0;
    }

    public String getErrorMessage() {
        return message;
    }

}
