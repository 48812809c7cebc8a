/*
 * Decides whether a validation code applies to the transaction held in Struc.tra.
 * isValidationActiveInTransaction requires the stored action code, a mode and subtype that the
 * transaction accepts, and the simple-fiscal-document rule. When a promo variable condition
 * exists, DPMgr must also hold that variable with exactly the stored value. Priority and the
 * canceling flag are only stored and exposed.
 */
package com.norsarel.asr;

class SingleTransactionValidation {
    private final int actionCode;
    private final int transactionMode;
    private final int validationCode;
    private final String transactionSubtype;
    private final boolean canceling;
    private final int priority;
    private boolean includeSimpleDocument;
    private boolean exclusiveSimpleDocument;
    /**
     * Null means there is no promo variable condition.
     */
    private PromoVar conditionPromoVar = null;

    public int getActionCode() {
        return actionCode;
    }

    public int getTransactionMode() {
        return transactionMode;
    }

    public int getValidationCode() {
        return validationCode;
    }

    public boolean isCanceling() {
        return this.canceling;
    }

    public int getPriority() {
        return priority;
    }

    public SingleTransactionValidation(int actionCode, int transactionMode, int validationCode, String transactionSubtype, boolean canceling,
            int priority, boolean includeSimpleDocument, boolean exclusiveSimpleDocument) {
        // Passes promo code 0, so no condition is created.
        this(actionCode, transactionMode, validationCode, transactionSubtype, canceling, priority, includeSimpleDocument, exclusiveSimpleDocument, 0, 0L);
    }
    
    public SingleTransactionValidation(int actionCode, int transactionMode, int validationCode, String transactionSubtype, boolean canceling, int priority,
            boolean includeSimpleDocument, boolean exclusiveSimpleDocument, int promoVarCode, long promoVarValue) {
        this.actionCode = actionCode;
        this.validationCode = validationCode;
        this.transactionMode = transactionMode;
        this.transactionSubtype = transactionSubtype;
        this.canceling = canceling;
        this.priority = priority;
        this.includeSimpleDocument = includeSimpleDocument;
        this.exclusiveSimpleDocument = exclusiveSimpleDocument;
        // Only a positive code creates a condition; zero or a negative code leaves it null.
        if (promoVarCode > 0) {
            this.conditionPromoVar = new PromoVar(promoVarCode, promoVarValue);
        }
    }

    public boolean isValidationActiveInTransaction() {
        // For simple fiscal documents: include=true with exclusive=true admits only simple
        // documents; include=false with exclusive=false admits only non-simple ones; include=true
        // with exclusive=false admits both; include=false with exclusive=true admits none.
        if (this.getActionCode() == Struc.tra.code && Struc.tra.isTransactionMode(this.getTransactionMode())
                && Struc.tra.isTransactionNumber(this.transactionSubtype)
                && (this.includeSimpleDocument || !Struc.tra.isSimpleFiscalDocument())
                && (!this.exclusiveSimpleDocument || Struc.tra.isSimpleFiscalDocument())) {
        	if (this.conditionPromoVar==null) {
        		return true;
        	} else {
            	DPMgr dpMgr = DPMgr.getInstance();
            	// A promo variable that does not exist makes the validation inactive.
            	if (dpMgr.existsPromoVar(this.conditionPromoVar.getId())) {
            		long value = dpMgr.getPromoVarValue(this.conditionPromoVar.getId());
            		if(value == this.conditionPromoVar.getValue()) {
            			return true;
            		}
            	}
        	}
        }
        return false;
    }
}
