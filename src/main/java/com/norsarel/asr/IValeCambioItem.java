/*
 * Exposes only the reason code of one vale cambio item.
 */
package com.norsarel.asr;

public interface IValeCambioItem
{
  public int getReasonCode();
}
