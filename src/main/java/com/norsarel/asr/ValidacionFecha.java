/*
 * Validation routine that accepts a value only if it parses strictly with the configured date
 * pattern and, when configured, is not earlier than the date held by another data entry.
 */
package com.norsarel.asr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ValidacionFecha implements IValidationRoutine {

    private String formato;
    private String errorMessage;
    private String greaterEqualThan;

    /**
     * formato is the SimpleDateFormat pattern; errorMessage gets underscores turned into spaces or
     * a default when absent; greaterEqualThan names the entry to compare against.
     */
    public void create(Map<String, String> options) {
        formato = options.get("formato");

        errorMessage = options.get("errorMessage");
        if (errorMessage == null)
            errorMessage = "FECHA NO VALIDA";
        else
            errorMessage = errorMessage.replaceAll("_", " ");

        greaterEqualThan = options.get("greaterEqualThan");
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getTenderAmount() {
        return 0;
    }

    public boolean validate(List<InputResult> dataEntries, String value) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(formato);
            // Strict parsing rejects out-of-range fields, so the 31st of February fails instead of
            // rolling into March.
            sdf.setLenient(false);
            Date date = sdf.parse(value);

            if (greaterEqualThan == null)
                return true;

            Date compareTo = InputResult.getValueAsDate(greaterEqualThan, dataEntries);
            // A missing comparison date passes; any parse or lookup exception fails the value.
            if (compareTo == null)
                return true;

            return date.compareTo(compareTo) >= 0;
        } catch (Exception e) {
            return false;
        }
    }
}
