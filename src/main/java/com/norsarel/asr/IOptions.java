/*
 * Builds its options from a raw configuration map passed to create.
 */
package com.norsarel.asr;

import java.util.Map;

public interface IOptions {
  public void create(Map map);
}
