/*
 * Holds a registration code and a flag for accumulating in the default. Both are set once in the
 * constructor and are read through getters.
 */
package com.norsarel.asr;

class AccumulateTenderAmountValue {

    private int regCode = 0;
    private boolean accumulateInDefault = false;

    public AccumulateTenderAmountValue(int regCode, boolean accumulateInDefault) {
        this.regCode = regCode;
        this.accumulateInDefault = accumulateInDefault;
    }

    public boolean getAccumulateInDefault() {
        return accumulateInDefault;
    }

    public int getRegCode() {
        return regCode;
    }


}
