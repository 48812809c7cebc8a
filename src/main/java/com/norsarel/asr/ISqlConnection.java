/*
 * Takes configuration from a map and has a separate init step.
 */
package com.norsarel.asr;

import java.util.Map;

public interface ISqlConnection {
  public void configure(Map map);
  public void init();
}
