/*
 * Immutable holder of five values (code, sub-code, trans, size and total), fixed by the
 * constructor and exposed only through getters.
 */
package com.norsarel.asr;

public class RegElement {
  private final int code;
  private final int subCode;
  private final int trans;
  private final int size;
  /**
   * Kept as a long, unlike the int fields, so large sums fit.
   */
  private final long total;

  public RegElement(int code, int subCode, int trans, int size, long total) {
    this.code = code;
    this.subCode = subCode;
    this.trans = trans;
    this.size = size;
    this.total = total;
  }

  public int getCode() {
    return code;
  }

  public int getSubCode() {
    return subCode;
  }

  public int getTrans() {
    return trans;
  }

  public int getSize() {
    return size;
  }

  public long getTotal() {
    return total;
  }

}
