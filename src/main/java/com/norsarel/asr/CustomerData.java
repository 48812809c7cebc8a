/*
 * Concrete Customer subclass; called directly, it trips Customer's assertion unless enableNew is
 * set.
 */
package com.norsarel.asr;

public class CustomerData extends Customer {

    public CustomerData() {
        super("CustomerData");
    }

}
