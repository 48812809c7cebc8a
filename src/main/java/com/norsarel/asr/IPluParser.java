/*
 * Configurable parser that fills item data from an HshIo and a unit string, returning an
 * ErrorCode.
 */
package com.norsarel.asr;

public interface IPluParser extends IPOSConfigure{
  public ErrorCode parse(HshIo hshIo, Itemdata itemData, String uom);
}
