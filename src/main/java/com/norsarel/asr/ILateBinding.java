/*
 * Object whose binding is created on request and reports whether it exists.
 */
package com.norsarel.asr;

public interface ILateBinding {
  void createBinding();
  boolean isCreated();
}
