package com.norsarel.asr;

import com.norsarel.jutils.Log;

/**
 * EFT hooks of the register: started and stopped with the devices (Action), opened and closed
 * with the operator's sign-on/sign-off and ordered to close the batch at end of day (GdSigns).
 * The EFT provider itself is set up by EftManager (Eft block, INIT_POS / STOP_POS); these calls
 * work through its handler and do nothing when EFT is not enabled or failed to start.
 */
class EftIo
{
  /** Order of eftOrder: close the day's batch at the host. */
  static final int ORDER_CLOSE_BATCH = 0;

  private static boolean started = false;
  private static boolean open = false;

  static void initialize()
  {
    started = true;
    Log.group(EftIo.class).info("EftIo::initialize " + (EftManager.get().getRawEft() != null
        ? EftManager.get().getRawEft().getClass().getName() : "(EFT not enabled)"));
  }

  static void terminate()
  {
    open = false;
    started = false;
  }

  /** Operator signed on: card payments may be taken. */
  static void eftOpen()
  {
    // Open only after initialize and while a handler exists, so a sign-on before the devices
    // start, or after terminate, leaves EFT closed.
    open = started && EftManager.get().getEft() != null;
    Log.group(EftIo.class).info("EftIo::open " + open);
  }

  /** Operator signed off. */
  static void eftClose()
  {
    open = false;
    Log.group(EftIo.class).info("EftIo::close");
  }

  /**
   * Order to the EFT host; ORDER_CLOSE_BATCH closes the batch. A failure is logged: the end of
   * day goes on, the batch is closed by the host's own cut-off.
   */
  static void eftOrder(int order)
  {
    EftHandler eft = EftManager.get().getEft();

    // No handler means EFT is not enabled or failed to start, so there is no batch to close.
    if (eft == null)
      return;
    if (order == ORDER_CLOSE_BATCH) {
      boolean ok = false;
      // A runtime exception from the provider is caught so the end of day goes on; ok stays false
      // and the outcome is logged as failed.
      try {
        ok = eft.closeBatch();
      } catch (RuntimeException e) {
        Log.group(EftIo.class).error("EftIo::CloseBatch", e);
      }
      Log.group(EftIo.class).info("EftIo::CloseBatch " + (ok ? "done" : "failed"));
    } else
      Log.group(EftIo.class).warn("EftIo::unknown order " + order);
  }
}
