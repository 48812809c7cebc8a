/*
 * Serializable carrier for a single message string, fixed at construction.
 */
package com.norsarel.asr;

import java.io.Serializable;

public class ReprintDuplicateParam implements Serializable {

  public final String message;

  public ReprintDuplicateParam(String message) {
    this.message = message;
  }
}
