/*
 * Drives a JavaPOS PIN pad: the constructor opens the device, registers this object for its data
 * and error events, and shows the idle prompt. confirmAccount starts an EFT transaction and loads
 * the card account, key and account prompt from a PayCards. confirmAmount shows the amount. getPIN
 * turns on PIN entry and data events. endTransaction closes the transaction and goes back to idle.
 * Each device event is passed on to the registered IEventListener objects as PINPAD_STATUS, with
 * the status as text.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.List;

import jpos.JposException;
import jpos.PINPad;
import jpos.PINPadConst;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;

import org.apache.log4j.Level;

/**
 * Manages the PIN pad device.
 */
class PINPadIo extends PosIo implements PINPadConst, DataListener, ErrorListener {

  /**
   * Created before the open call, so it is never null, even when opening fails.
   */
  PINPad pinPad;
  /**
   * Holds the status of the last data event; an error event sets it to 0.
   */
  int    statusPinpad;
  /**
   * Listeners are called in the order they were added; a listener added twice gets each event
   * twice.
   */
  List<IEventListener> eventListeners;

  PINPadIo() {

    try {
      // The list is made first so that addEventListener works even when the device fails to open.
      eventListeners = new ArrayList<IEventListener>();

      pinPad = new PINPad();

      // With the property unset the device name is "Pinpad.1"; the suffix "1" is always appended.
      jposOpen(System.getProperty("asr.PinpadBaseName", "Pinpad.") + "1", pinPad, true);

      // These listeners are added only after the open succeeds; if the open throws, no device
      // events ever reach this object.
      pinPad.addErrorListener(this);
      pinPad.addDataListener(this);
    }
    catch (JposException je) {
      // A failed open is handled by jposError and construction goes on.
      jposError(je, pinPad, false);
    }
    catch (RuntimeException re) {
      Log.stackTrace(Level.ERROR, getClass(), re);
    }

    // Runs whether or not the open worked, because idleMessage checks jposActive itself.
    idleMessage();
  }

  public void addEventListener(IEventListener listener) {
    eventListeners.add(listener);
  }

  /**
   * Each listener receives the RunTime.get() instance, this object, the event and the value.
   */
  private void publishEvent(ActionEvent event, String value) {
    for (int i = 0; i < eventListeners.size(); i++) {
      eventListeners.get(i).onEvent(RunTime.get(), this, event, value);
    }
  }

    /**
     * Display idle message on the pinpad
     */
    void idleMessage() {

      if (!jposActive(pinPad))
        return;
  
      try {
        pinPad.setPrompt(10);
      }
      catch (JposException je) {
        jposError(je, pinPad);
      }
    }

  public void confirmAccount(PayCards payCards) {
    try {
      // If any step after this one throws, the later steps are skipped and the transaction stays
      // open until endTransaction.
      pinPad.beginEFTTransaction("M/S", 0);

      pinPad.setAccountNumber(payCards.credit);

      pinPad.updateKey(payCards.pinpadCell, payCards.workingKey);

      // The prompt number is 1000 plus the selected account, so account 2 gives prompt 1002.
      pinPad.setPrompt(1000 + payCards.selectedAccount);
    }
    catch (JposException je) {
      jposError(je, pinPad);
    }
  }

  public void confirmAmount(long amount) {
    try {
      pinPad.setAmount(amount);

      pinPad.setPrompt(1011);
    }
    catch (JposException je) {
      jposError(je, pinPad);
    }
  }

  public void getPIN() {
    try {
      pinPad.setPrompt(1);

      // Data events must be on before PIN entry starts, or dataOccurred never sees the result.
      pinPad.setDataEventEnabled(true);
      pinPad.enablePINEntry();
    }
    catch (JposException je) {
      jposError(je, pinPad);
    }
  }

  /**
   * Returns an empty string when the device read fails.
   */
  public String getEncryptedPIN() {
    String PIN = "";

    try {
      PIN = pinPad.getEncryptedPIN();
    }
    catch (JposException je) {
      jposError(je, pinPad);
    }

    return PIN;
  }

  /**
   * Reads the device's minimum PIN length and returns 0 when that read fails.
   */
  public int getPINDigits() {
    int PINDigits = 0;

    try {
      PINDigits = pinPad.getMinimumPINLength();
    }
    catch (JposException je) {
      jposError(je, pinPad);
    }

    return PINDigits;
  }

  public boolean isAvailable() {
    return jposActive(pinPad);
  }

  public void endTransaction(int completionCode) {
    try {
      pinPad.endEFTTransaction(completionCode);

      // Runs only when endEFTTransaction succeeds; if it throws, the idle prompt is not restored.
      idleMessage();
    }
    catch (JposException je) {
      jposError(je, pinPad);
    }
  }

  public void dataOccurred(DataEvent e) {
    statusPinpad = e.getStatus();

    publishEvent(ActionEvent.PINPAD_STATUS, Integer.toString(statusPinpad));
  }

  public void errorOccurred(ErrorEvent e) {
    // The error's own details are dropped and listeners get "0" as the status.
    statusPinpad = 0;

    publishEvent(ActionEvent.PINPAD_STATUS, Integer.toString(statusPinpad));
  }

    void stop() {
     jposClose(pinPad);
  }

}
