package com.norsarel.asr;

import com.norsarel.jutils.Log;

import jpos.Biometrics;
import jpos.BiometricsConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;

import org.apache.log4j.Level;

/**
 * Biometric (fingerprint) reader of the register, a JavaPOS Biometrics device opened by the
 * logical name asr.BiometricsBaseName + "1" when that setting is present. It captures
 * enrollment templates (BIRs) and verifies a live finger against a stored one; BirIo keeps the
 * templates and drives the dialogs.
 */
class BioIo implements DataListener, ErrorListener
{
  /** Accepted false-accept rate for verify (1 in 100000, in BioAPI FAR units). */
  private static final int MAX_FAR = 21474;

  private final Biometrics co = new Biometrics();
  private boolean ready = false;

  /** Enrollment capture in progress: its result, set by the events. */
  private byte[] capturedBir;
  private boolean captureDone;

  /**
   * Without asr.BiometricsBaseName the device is never opened and ready stays false; a failure at
   * any step closes the device again, so ready is true only after open, claim, enable and both
   * listeners succeeded.
   */
  BioIo()
  {
    String baseName = System.getProperty("asr.BiometricsBaseName");

    if (baseName == null || baseName.trim().length() == 0)
      return;
    try {
      co.open(baseName.trim() + "1");
      co.claim(1000);
      co.setDeviceEnabled(true);
      co.addDataListener(this);
      co.addErrorListener(this);
      ready = true;
      Log.group(getClass()).info("Biometrics ready: " + baseName.trim() + "1");
    } catch (JposException e) {
      Log.stackTrace(Level.ERROR, getClass(), "Biometrics " + baseName, e);
      close();
    }
  }

  boolean isReady()
  {
    return ready;
  }

  /**
   * Captures a finger for enrollment; the template, or null when nothing was captured within
   * the timeout.
   */
  byte[] enroll(long timeoutMs) throws JposException
  {
    // Reset under the lock before data events are enabled, so the event thread cannot deliver this
    // capture's result into the state of the previous one.
    synchronized (this) {
      capturedBir = null;
      captureDone = false;
    }
    co.setDataEventEnabled(true);
    co.beginEnrollCapture(null, null);
    long end = System.currentTimeMillis() + timeoutMs;
    synchronized (this) {
      long left;
      // Loops on the flag to survive spurious wakeups; left is taken again each pass, so the total
      // wait stays within timeoutMs.
      while (!captureDone && (left = end - System.currentTimeMillis()) > 0) {
        try {
          wait(left);
        } catch (InterruptedException e) {
          // Keeps the interrupt flag for the caller; the capture is then ended below as on a
          // timeout.
          Thread.currentThread().interrupt();
          break;
        }
      }
      // On timeout or interrupt the capture is stopped so the reader is free, and capturedBir is
      // still null.
      if (!captureDone)
        cancel();
      return capturedBir;
    }
  }

  /**
   * Captures a finger and matches it with the stored template.
   */
  boolean verify(byte[] referenceBir, int timeoutMs) throws JposException
  {
    boolean[] result = new boolean[1];
    // Only the match flag is used; the other output arrays are scratch.
    co.verify(MAX_FAR, 0, true, referenceBir, new byte[1][], result, new int[1], new int[1], new byte[1][], timeoutMs);
    return result[0];
  }

  /** Stops a capture in progress. */
  void cancel()
  {
    try {
      co.endCapture();
    } catch (JposException e) {
      Log.stackTrace(Level.WARN, getClass(), e);
    }
  }

  public void dataOccurred(DataEvent e)
  {
    // A data event of another status, or a failed getBIR, still ends the wait, with a null
    // template.
    byte[] bir = null;
    try {
      if (e.getStatus() == BiometricsConst.BIO_DATA_ENROLL)
        bir = co.getBIR();
    } catch (JposException je) {
      Log.stackTrace(Level.ERROR, getClass(), je);
    }
    synchronized (this) {
      capturedBir = bir;
      captureDone = true;
      notifyAll();
    }
  }

  public void errorOccurred(ErrorEvent e)
  {
    // An error ends the wait without a template, so enroll returns null.
    Log.group(getClass()).error("Biometrics error " + e.getErrorCode() + "/" + e.getErrorCodeExtended());
    synchronized (this) {
      captureDone = true;
      notifyAll();
    }
  }

  private void close()
  {
    ready = false;
    try {
      // Skips close on a device that never got opened.
      if (co.getState() != JposConst.JPOS_S_CLOSED)
        co.close();
    } catch (JposException e) {
      Log.stackTrace(Level.WARN, getClass(), e);
    }
  }
}
