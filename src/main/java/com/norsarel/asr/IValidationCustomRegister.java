/*
 * Four lookups, each taking an index and an option and returning a CustomRegisterBufferElement
 * from historic, current-transaction, daily-by-checker or daily data.
 */
package com.norsarel.asr;

public interface IValidationCustomRegister {

  public CustomRegisterBufferElement getHistoricData(
      int index, int option);

  public CustomRegisterBufferElement getCurrentTrxData(
      int index, int option);
  
  public CustomRegisterBufferElement getDailyDataByChecker(
      int index, int option);

  public CustomRegisterBufferElement getDailyData(
      int index, int option);

}
