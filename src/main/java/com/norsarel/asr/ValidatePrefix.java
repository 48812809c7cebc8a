/*
 * Validation routine that accepts values beginning with a configured prefix, where "*" accepts any
 * value.
 */
package com.norsarel.asr;

import java.util.List;
import java.util.Map;

public class ValidatePrefix implements IValidationRoutine
{
    private static final String DEFAULT_ERROR_MESSAGE = "INVALID PREFIX";
    private String prefix;
    private String errorMessage;

    public void create(Map options)
    {
        prefix = (String)options.get("prefix");
        errorMessage = (String)options.get("errorMessage");
    }

    public String getErrorMessage()
    {
        if (errorMessage != null)
            return errorMessage;

        return DEFAULT_ERROR_MESSAGE;
    }

    public long getTenderAmount()
    {
        return 0;
    }

    public boolean validate(List dataEntries, String value)
    {
        // A null prefix rejects every value; the default message applies when errorMessage is not
        // configured.
        return (prefix != null) && (value.startsWith(prefix) || prefix.equals("*"));
    }
}
