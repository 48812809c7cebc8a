package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.apache.log4j.Level;

/**
 * Fingerprint identification of the operators (biometric reader BioIo): enroll captures a
 * finger, collect keeps it as the operator's template once the password is accepted, verify
 * checks a finger against the kept template. Each capture runs while a message dialog asks for
 * the finger; the result comes back as a BIO command (status) that closes the dialog.
 * Without a reader, or without a template for verify, the calls return -1 and the caller asks
 * for the password instead.
 */
class BirIo
{
  /** Folder of the templates, one file &lt;name&gt;.BIR per operator. */
  static String folder()
  {
    return System.getProperty("asr.BiometricsPath", "bio");
  }

  private static int timeout()
  {
    // The value must be an integer (milliseconds), or parseInt throws; default 15 s.
    return Integer.parseInt(System.getProperty("asr.BiometricsTimeout", "15000"));
  }

  /** Finger captured by the last enroll, waiting for collect. */
  private static String pendingName;
  private static byte[] pendingBir;

  /** Dialog waiting for the reader, and the status the reader sent. */
  private static Modal waiting;
  private static int result;

  private static BioIo reader()
  {
    BioIo bio = DevIo.getBiom();
    // A reader that failed to open counts as no reader.
    return bio != null && bio.isReady() ? bio : null;
  }

  static File templateFile(String name)
  {
    return new File(folder(), name + ".BIR");
  }

  /**
   * Captures the operator's finger: 0 when captured (collect keeps it), an error code when the
   * capture failed, -1 without reader or when the operator cancelled.
   */
  static int enroll(final String name)
  {
    final BioIo bio = reader();
    if (bio == null)
      return -1;
    // Cleared first so a failed or cancelled capture never leaves an older finger for collect.
    pendingName = null;
    pendingBir = null;
    int sts = capture(new Runnable() {
      public void run()
      {
        // The read error stands until a template arrives, so a timeout or an exception reports it.
        int code = ErrorCode.readError().getCode();
        try {
          byte[] bir = bio.enroll(timeout());
          if (bir != null) {
            pendingName = name;
            pendingBir = bir;
            code = 0;
          }
        } catch (Exception e) {
          Log.stackTrace(Level.ERROR, BirIo.class, e);
        }
        // The status goes back as a BIO input, which reaches status and closes the dialog.
        Device.postInput("BIO" + code, null);
      }
    }, bio);
    return sts;
  }

  /**
   * Keeps the finger captured by enroll as the template of the name.
   */
  static void collect(String name)
  {
    // Only the name the finger was captured for is saved; for any other name nothing is written
    // and the pending finger stays.
    if (pendingBir == null || !name.equals(pendingName))
      return;
    File file = templateFile(name);
    try {
      // Creates the template folder on the first save.
      file.getParentFile().mkdirs();
      OutputStream out = new FileOutputStream(file);
      try {
        out.write(pendingBir);
      } finally {
        out.close();
      }
      Log.group(BirIo.class).info("Biometric template saved: " + name);
    } catch (IOException e) {
      Log.stackTrace(Level.ERROR, BirIo.class, "Biometric template " + file, e);
    }
    // The pending finger is dropped even when the write failed.
    pendingName = null;
    pendingBir = null;
  }

  /**
   * Checks the finger against the name's template: 0 when it matches, an error code when it
   * does not, -1 without reader or template, or when the operator cancelled.
   */
  static int verify(String name)
  {
    final BioIo bio = reader();
    File file = templateFile(name);
    // No template file gives -1, so the caller falls back to the password.
    if (bio == null || !file.exists())
      return -1;
    final byte[] reference;
    try {
      reference = Files.readAllBytes(file.toPath());
    } catch (IOException e) {
      Log.stackTrace(Level.ERROR, BirIo.class, "Biometric template " + file, e);
      return -1;
    }
    return capture(new Runnable() {
      public void run()
      {
        int code = ErrorCode.readError().getCode();
        try {
          // A finger that does not match gives invalidData; an exception keeps readError.
          code = bio.verify(reference, timeout()) ? 0 : ErrorCode.invalidData().getCode();
        } catch (Exception e) {
          Log.stackTrace(Level.ERROR, BirIo.class, e);
        }
        Device.postInput("BIO" + code, null);
      }
    }, bio);
  }

  /**
   * Runs the capture beside a dialog asking for the finger; the reader's status, or -1 when the
   * dialog was closed by the operator.
   */
  private static int capture(Runnable job, BioIo bio)
  {
    Modal dlg = Action.gui.modalFactory.createModal("com.norsarel.asr.ClrDlg", new Object[] {
        System.getProperty("asr.BiometricsPrompt", "COLOQUE EL DEDO EN EL LECTOR"), Integer.valueOf(1) },
        GuiModalId.NO_EVENT);
    // result and waiting are set before the thread starts, so a status posted at once is not
    // dropped.
    result = -1;
    waiting = dlg;
    Thread t = new Thread(job, "GdPos:biometrics");
    t.start();
    dlg.show("BIO");
    // Cleared after the dialog ends, so a late status from the thread is ignored.
    waiting = null;
    // No status means the operator closed the dialog; the capture is stopped to free the reader.
    if (result < 0)
      bio.cancel();
    return result;
  }

  /**
   * Status sent by the reader (BIO command) while its dialog is up: kept and the dialog closed.
   */
  static void status(int code)
  {
    Modal dlg = waiting;
    if (dlg == null)
      return;
    // result is set before quit so capture reads it once show returns.
    result = code;
    dlg.quit();
  }
}
