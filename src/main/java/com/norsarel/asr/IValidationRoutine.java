/*
 * Configured from a string map, validates input results against a parameter, and exposes a tender
 * amount and an error message.
 */
package com.norsarel.asr;

import java.util.List;
import java.util.Map;

public interface IValidationRoutine {
  public void create(Map<String, String> cfg);
  public boolean validate(List<InputResult> input, String parm);
  public long getTenderAmount();
  public String getErrorMessage();
}
