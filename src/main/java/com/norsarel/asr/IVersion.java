package com.norsarel.asr;

/**
 * Provee la versi\u00F3n de la aplicaci\u00F3n.
 */

public interface IVersion {
  /**
   * Returns the application version string.
   */
  public String get();
}
