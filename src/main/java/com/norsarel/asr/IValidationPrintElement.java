package com.norsarel.asr;

/**
 * An element that can be printed to a receipt.
 */
public interface IValidationPrintElement {
  /**
   * Renders this element for the given item.
   */
  String getText(Itemdata item);
}
