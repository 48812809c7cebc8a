/*
 * Renders a keyword's date for an item by passing the base class's integer value and the caller's
 * mask to Mask.applyYYMMDDDateMask; subclasses can override applyMask.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Mask;

class DateKeyword extends Keyword {

    public DateKeyword(String name, String type, String fieldMethodName, String source) {
        super(name, type, fieldMethodName, source);
    }

    @Override
    public String getValue(Itemdata item, String mask) {
        int date = super.getIntValue(item);
        return applyMask(date, mask);
    }

    protected String applyMask(int date, String mask) {
        return Mask.applyYYMMDDDateMask(date, mask);
    }
}
