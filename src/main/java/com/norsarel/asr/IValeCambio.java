/*
 * Read-only view of a vale cambio: its total, item reason code, number and reference code.
 */
package com.norsarel.asr;

public interface IValeCambio
{
  public long getTotal();

  public int getItemReasonCode();

  public String getNumber();
  
  public int getReferenceCode();

}
