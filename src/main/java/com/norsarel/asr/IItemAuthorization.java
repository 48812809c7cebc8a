package com.norsarel.asr;

/**
 * Item checks split into validate and authorize steps.
 */
public interface IItemAuthorization {
  public boolean validate(Item item);

  public boolean authorize(Item item);

  /**
   * Prepares the authorizer for an item; authorizers that need nothing keep this empty default.
   */
  public default void init(Item item) {
  }
}
