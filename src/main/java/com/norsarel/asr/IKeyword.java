/*
 * Named keyword whose value is computed from item data and a parameter.
 */
package com.norsarel.asr;

public interface IKeyword {
  public String getName();
  public String getValue(Itemdata itemData,String parameter);
}
