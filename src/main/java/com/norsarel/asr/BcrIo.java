package com.norsarel.asr;

import com.norsarel.jutils.Log;

import jpos.CashChanger;
import jpos.JposConst;
import jpos.JposException;

import org.apache.log4j.Level;

/**
 * Bill/coin recycler (BCR) of the register, a JavaPOS CashChanger opened by the logical name
 * asr.CashChangerBaseName + "1" when that setting is present. It is enabled while an operator is
 * signed on; during a cash count (Monitors.money &gt;= 0) the counts it holds are shown per
 * denomination on the labels "label.money.count.N" of panel.bcr (ActionBcr's panel).
 */
class BcrIo
{
  /** Counts are read at most this often while watching. */
  private static final long WATCH_INTERVAL_MS = 1000;

  private static CashChanger co = null;
  private static long lastWatch = 0;

  static void initialize()
  {
    String baseName = System.getProperty("asr.CashChangerBaseName");

    if (baseName == null || baseName.trim().length() == 0)
      return;
    CashChanger changer = new CashChanger();
    try {
      changer.open(baseName.trim() + "1");
      // JavaPOS claim timeout in milliseconds.
      changer.claim(1000);
      // co is set only after open and claim succeed; on failure the changer is closed again, so it
      // is never left open.
      co = changer;
      Log.group(BcrIo.class).info("CashChanger ready: " + baseName.trim() + "1");
    } catch (JposException e) {
      Log.stackTrace(Level.ERROR, BcrIo.class, "CashChanger " + baseName, e);
      close(changer);
    }
  }

  static void terminate()
  {
    if (co != null) {
      close(co);
      co = null;
    }
  }

  private static void close(CashChanger changer)
  {
    try {
      // Close is called only when the device is not already closed.
      if (changer.getState() != JposConst.JPOS_S_CLOSED)
        changer.close();
    } catch (JposException e) {
      Log.stackTrace(Level.WARN, BcrIo.class, e);
    }
  }

  /** Operator signed on: the recycler takes and gives cash. */
  static void bcrOpen()
  {
    enable(true);
  }

  /** Operator signed off. */
  static void bcrClose()
  {
    enable(false);
  }

  private static void enable(boolean on)
  {
    if (co == null)
      return;
    try {
      co.setDeviceEnabled(on);
    } catch (JposException e) {
      Log.stackTrace(Level.ERROR, BcrIo.class, e);
    }
  }

  /**
   * Shows the recycler's counts for the denominations of tender <code>money</code> (tender 1
   * when out of range), at most once a second.
   */
  static void watch(int money)
  {
    if (co == null || System.currentTimeMillis() - lastWatch < WATCH_INTERVAL_MS)
      return;
    // Stamped before the read, so a failing read is retried a second later rather than on every
    // call.
    lastWatch = System.currentTimeMillis();
    String[] cashCounts = new String[1];
    try {
      // JavaPOS out parameters: arrays of one element; the discrepancy flag is not used.
      co.readCashCounts(cashCounts, new boolean[1]);
    } catch (JposException e) {
      Log.stackTrace(Level.ERROR, BcrIo.class, e);
      return;
    }
    TndMedia tnd = Struc.tnd[money > 0 && money < Struc.tnd.length ? money : 1];
    String[] counts = new String[tnd.dnom.length];
    for (int i = 0; i < counts.length; i++)
      counts[i] = tnd.dnom[i] == null || tnd.dnom[i].value < 1 ? "" : Long.toString(count(cashCounts[0], tnd.dnom[i].value));
    Action.gui.showPanel(true, "panel.bcr", false, new IGdPos.ShowLabels().set("label.money.count", counts));
    Log.group(BcrIo.class).info("Counts of tender " + money + ": " + String.join(" ", counts));
  }

  /**
   * Count of the denomination in CashCounts text "value:count,...;value:count,..." (coins;bills);
   * values with decimals are taken in hundredths. 0 when the value is not listed.
   */
  static long count(String cashCounts, long value)
  {
    if (cashCounts == null)
      return 0;
    long total = 0;
    String[] units = cashCounts.split("[,;]");
    for (int i = 0; i < units.length; i++) {
      int colon = units[i].indexOf(':');
      // Entries without a value before the colon are skipped.
      if (colon <= 0)
        continue;
      try {
        String v = units[i].substring(0, colon).trim();
        // "0.50" is taken as 50 and "100" as 100; equal values in the coin and bill lists are
        // added together.
        long unit = v.indexOf('.') >= 0 ? Math.round(Double.parseDouble(v) * 100) : Long.parseLong(v);
        if (unit == value)
          total += Long.parseLong(units[i].substring(colon + 1).trim());
      } catch (NumberFormatException e) {
        Log.group(BcrIo.class).warn("CashCounts: " + units[i]);
      }
    }
    return total;
  }
}
