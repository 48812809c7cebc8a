/*
 * Map key for tender-amount accumulation settings, matched on action code, sub-code and tender
 * code, with mode 1 acting as a wildcard that matches any mode. hashCode leaves out mode, so keys
 * that are equal only through the wildcard still hash alike.
 */
package com.norsarel.asr;

class AccumulateTenderAmountKey {

    private int actionCode = 0;
    private int subCode = 0;
    private int tenderCode = 0;
    private int mode = 0;

    /**
     * Changing tenderCode changes both this key's equality and its hash.
     */
    public void setTenderCode(int tenderCode) {
        this.tenderCode = tenderCode;
    }

    public AccumulateTenderAmountKey(int actionCode, int subCode, int tenderCode, int mode) {
        this.actionCode = actionCode;
        this.subCode = subCode;
        this.tenderCode = tenderCode;
        this.mode = mode;
    }

    /**
     * Compara dos objetos de la clase instanciada para ver
     * si son iguales.
     * 
     * @param obj Objeto a comparar.
     * @return Retorna si son iguales o no.
     */
    @Override
    public boolean equals(Object obj) {
        boolean retVal = false;

        if (obj != null && getClass() == obj.getClass()) {
            AccumulateTenderAmountKey other = (AccumulateTenderAmountKey) obj;
            if (actionCode == other.actionCode
                    && subCode == other.subCode
                    && tenderCode == other.tenderCode
                    && (mode == 1 || other.mode == 1 || mode == other.mode)) {
                retVal = true;
            }
        }

        return retVal;
    }

    @Override
    public int hashCode() {
        int result = 0;

        // Plain sum of the three codes: keys (1,2,3) and (3,2,1) both hash to 6 without being
        // equal.
        result += actionCode;
        result += subCode;
        result += tenderCode;

        return result;
    }
}
