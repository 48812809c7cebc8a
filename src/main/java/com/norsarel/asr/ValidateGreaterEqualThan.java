/*
 * Validation routine that accepts a value when it is not less than the result of the data entry
 * with the configured id.
 */
package com.norsarel.asr;

import java.util.List;
import java.util.Map;

public class ValidateGreaterEqualThan implements IValidationRoutine {
    private String errorMessage;
    private String id;

    public void create(Map<String, String> options) {
        // The errorMessage option is required; without it this line throws.
        errorMessage = options.get("errorMessage").replaceAll("_", " ");
        id = options.get("id");
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getTenderAmount() {
        return 0;
    }

    public boolean validate(List<InputResult> dataEntries, String value) {
        for (int index = 0; index < dataEntries.size(); index++) {
            InputResult input = dataEntries.get(index);

            // The first entry with the id decides. Comparison is by characters, not numbers: "150"
            // against "90" fails because '1' sorts before '9'. No matching entry fails.
            if (input.getID().equals(id)) {
                //equal values also pass
                return value.compareTo(input.getResult()) >= 0;
            }
        }

        return false;
    }
}
