/*
 * Transaction states are passed as ints 1 to 4, OPEN, END, ALMOST_COMMITED and COMMITED, and
 * recoveryInEvent supplies an ActionEvent.
 */
package com.norsarel.asr;

public interface ITrxRecoveryEvent {
  public final static int OPEN=1;
  public final static int END=2;
  public final static int ALMOST_COMMITED=3;
  public final static int COMMITED=4;

  public void trxRecoveryEvent(Object obj,int state);
  public ActionEvent recoveryInEvent();
}
