/*
 * Ties a range of card numbers, given as begin and end BIN strings, to the code of the card type
 * it belongs to.
 */
package com.norsarel.asr;

class CreditCardBin{
    String beginBin;
    String endBin;
    int creditCardCode;

    public CreditCardBin(String beginBin, String endBin, int creditCardCode) {
        this.beginBin = beginBin;
        this.endBin = endBin;
        this.creditCardCode = creditCardCode;
    }
}
