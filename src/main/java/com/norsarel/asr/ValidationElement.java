package com.norsarel.asr;

/**
 * This is the interface that each kind of Validation (Coupon, Customer
 * Comment, ACH, etc) must implement.
 */

interface ValidationElement {
	/**
	 * The actual validation must write itself to all the devices out lined in
	 * the station mask.
	 * 
	 * @param station
	 *            (a set of OR-ed bits)
	 * @param item
	 * @param throwException
	 *            if true it will throw the eventual error to the level.
	 */
    public abstract void printText(Itemdata item, int station, boolean throwException) throws ValidationRePrintException, ValidationPrintException;
    /**
     * Returns the text this element would print for the item, without printing it. Implementations
     * may return null, as the SREG-buffer cleaner does.
     */
    public abstract String getText(Itemdata item);
}
