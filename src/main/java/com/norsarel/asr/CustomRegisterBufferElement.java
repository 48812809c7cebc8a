/*
 * Holds a total, an item count and a transaction count, tagged with a code, sub-code and checker.
 * total, items and trans are fixed after construction, while code, subCode and checker have
 * setters.
 */
package com.norsarel.asr;

public class CustomRegisterBufferElement {

  //
  // Fields
  //
    private int code;

    private int subCode;

    private long checker;

    private long total;

    private int items;

    private int trans;

    //
    // Constructors
    //
    public CustomRegisterBufferElement(long total, int items, int trans) {
        // This form leaves code, subCode and checker at zero.
        this.code = 0;
        this.subCode = 0;
        this.checker = 0;
        this.total = total;
        this.items = items;
        this.trans = trans;
    }

    /**
     * The argument order (trans, items, total) differs from the first constructor. Swapping trans
     * and items still compiles because both are int, so check call sites.
     */
    public CustomRegisterBufferElement(int code, int subCode, int trans,
            int items, long total) {
        // checker starts at zero here and can be set later through setChecker.
        this.checker = 0;
        this.code = code;
        this.subCode = subCode;
        this.total = total;
        this.items = items;
        this.trans = trans;
    }

    public CustomRegisterBufferElement(int code, int subCode, long checker,
            int trans, int items, long total) {
        this.code = code;
        this.subCode = subCode;
        this.checker = checker;
        this.total = total;
        this.items = items;
        this.trans = trans;
    }

    public long getTotal() {
        return total;
    }

    public int getItems() {
        return items;
    }

    public int getTrans() {
        return trans;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public void setChecker(long checker) {
        this.checker = checker;
    }

    public long getChecker() {
        return this.checker;
    }

}
