/*
 * Holds an action code, mode and number and reports whether the shared Struc.tra transaction
 * matches all three, read fresh on each call.
 */
package com.norsarel.asr;

class TransactionWithDonation {
    private int actionCode;
    private int mode;
    private String number;

    public TransactionWithDonation(int actionCode, int mode, String number) {
        this.actionCode = actionCode;
        this.mode = mode;
        this.number = number;
    }

    public boolean isTransactionWithDonation() {
        if (actionCode == Struc.tra.code && Struc.tra.isTransactionMode(mode) && Struc.tra.isTransactionNumber(number))
            return true;

        return false;
    }
}
