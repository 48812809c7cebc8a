package com.norsarel.asr;

/**
 * Item checks split into validate and authorize steps.
 */
public interface IItemAuthorization {
  public boolean validate(Item item);

  public boolean authorize(Item item);
}
