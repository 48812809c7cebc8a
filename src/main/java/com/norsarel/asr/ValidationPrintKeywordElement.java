/*
 * Looks up a keyword by name in the Dictionary each time text is requested and formats its value
 * for the item with the mask. An unknown name prints as an empty string.
 */
package com.norsarel.asr;

import java.io.Serializable;

/**
 * the actual <KEYWORD> element. This is contained in the Validation container.
 */

class ValidationPrintKeywordElement implements IValidationPrintElement, Serializable {
    private final String name;
    private final String mask;

    public ValidationPrintKeywordElement(String name, String mask) {
        this.name = name;
        this.mask = mask;
    }

    @Override
    public String getText(Itemdata item) {
        Keyword keyword = Dictionary.getInstance().getKeyword(name);
        if (keyword != null) {
            return keyword.getValue(item, mask);
        }
        return "";
    }
}
