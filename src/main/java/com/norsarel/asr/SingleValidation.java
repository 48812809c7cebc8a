/*
 * Holds one serializable validation entry: a fixed code, priority and mandatory and temporary
 * flags, an item that can be replaced, and a print counter that changes after construction.
 */
package com.norsarel.asr;

import java.io.Serializable;

class SingleValidation implements Serializable {
  private static final long serialVersionUID = 1L;
  private final int code;
  private Itemdata item;
  private final int priority;
  private final boolean mandatory;
  private final boolean temporary;

  public Itemdata getItem() {
    if (item == null) {
      return null;
    }
    // Hands back the result of item.copy() rather than the stored reference; when no item is set,
    // it returns null.
    return item.copy();
  }

  public void setItem(Itemdata item) {
    this.item = item;
  }

  public int getCode() {
    return code;
  }

  public boolean isMandatory() {
    return mandatory;
  }

  public int getPriority() {
    return priority;
  }

  private int numberOfPrints = 0;

  public SingleValidation(int code, Itemdata item, boolean mandatory, int priority, boolean temporary) {
    this.code = code;
    this.item = item;
    this.mandatory = mandatory;
    this.priority = priority;
    this.temporary = temporary;
  }

  public int getNumberOfPrints() {
    return numberOfPrints;
  }

  public void incrementNumberOfPrints() {
    // The counter starts at zero and only ever goes up here, by one per call, with no reset.
    numberOfPrints++;
  }

  public boolean isTemporary() {
    return temporary;
  }
}
