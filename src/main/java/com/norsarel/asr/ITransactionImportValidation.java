/*
 * Validates a sale item with a quantity and a list of tendered amounts, each returning an
 * EventResponse, and accepts an error message.
 */
package com.norsarel.asr;

import java.util.List;

public interface ITransactionImportValidation {
  public EventResponse validateSaleItem(RunTime runTime, Item item, int itemQuantity);
  public EventResponse validateTender(RunTime runTime, List tenderedAmounts);
  public void setErrorMessage(String errorMessage) throws RuntimeException;
}
