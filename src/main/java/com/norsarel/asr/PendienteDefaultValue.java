/*
 * Sets up DateDefaultValue with property asr.PendienteTenderDueDate and value 30.
 */
package com.norsarel.asr;

public class PendienteDefaultValue extends DateDefaultValue {

  public PendienteDefaultValue() {
    super("asr.PendienteTenderDueDate", 30);
  }
}
