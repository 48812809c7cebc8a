/*
 * Keys for a Modal's attribute map. show() reads the maximum timeout, key handling checks
 * allow-any-key, and ModalFactory stores each argument under its index.
 */
package com.norsarel.asr;

public class ModalAttributes
{
    public static final String MA_HEADER_TEXT = "header.text";

    public static final String MA_DATA_TEXT = "data.text";

    public static final String MA_DATA_PICTURE = "data.picture";

    public static final String MA_NUMBER_TEXT = "number.text";

    public static final String MA_TITLE_TEXT = "title.text";

    public static final String MA_SUB_TITLE_TEXT = "sub-title.text";

    /**
     * Used as a prefix, e.g. "arguments.0" for the first argument.
     */
    public static final String MA_ARGUMENTS = "arguments";

    public static final String MINIMUM_TIMEOUT = "minimum-timeout";

    public static final String MAXIMUM_TIMEOUT = "maximum-timeout";

    public static final String ALLOW_ANY_KEY = "allow-any-key";
}
