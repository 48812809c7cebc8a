/*
 * Links a tender code to a validation code and priority. isValidationActive reports whether the
 * validation applies to a given tender: the codes must be equal, and once restrictToActionCode has
 * been called, the transaction in Struc.tra must also have the stored action code and accept the
 * stored mode and sub code.
 */
package com.norsarel.asr;

class SingleTenderValidation {
    private final int tenderCode;
    private final int validationCode;
    private final int priority;
    private boolean restrictToActionCode;
    private int actionCode;
    private int mode;
    private String subCode;

    public int getTenderCode() {
        return tenderCode;
    }

    public int getValidationCode() {
        return validationCode;
    }

    public int getPriority() {
        return priority;
    }

    public SingleTenderValidation(int tenderCode, int validationCode, int priority) {
        this.tenderCode = tenderCode;
        this.validationCode = validationCode;
        this.restrictToActionCode = false;
        this.priority = priority;
    }

    /**
     * The restriction cannot be lifted once set. A later call replaces the stored action code,
     * mode and sub code.
     */
    public void restrictToActionCode(int actionCode, int mode, String subCode) {
        this.actionCode = actionCode;
        this.mode = mode;
        this.subCode = subCode;
        this.restrictToActionCode = true;
    }

    public boolean isValidationActive(int tenderCode) {
        if (this.tenderCode == tenderCode) {
            if (restrictToActionCode) {
                if (this.actionCode == Struc.tra.code && Struc.tra.isTransactionMode(this.mode)
                        && Struc.tra.isTransactionNumber(this.subCode)) {
                    return true;
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
