/*
 * Applies a list of input results to an item and collects results.
 */
package com.norsarel.asr;

import java.util.List;

public interface IInputDataEntry {
  public boolean executeInput(List<InputResult> input,Item item);
  public void  addResults(List<InputResult> input);
}
