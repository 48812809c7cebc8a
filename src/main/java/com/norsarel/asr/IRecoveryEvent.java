/*
 * Single callback that receives an untyped object for recovery handling.
 */
package com.norsarel.asr;

public interface IRecoveryEvent {
  public void recoveryEvent(Object obj);
}
