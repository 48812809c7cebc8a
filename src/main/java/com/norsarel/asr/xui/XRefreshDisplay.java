package com.norsarel.asr.xui;

import java.awt.Component;
import java.awt.EventQueue;

/**
 * Lets the window repaint while an action still holds the event dispatch thread: events are
 * dispatched for the given milliseconds (through XInvokeAndWait), so display texts set just
 * before (e.g. "sending...") become visible. Keys arriving meanwhile are discarded. Off the
 * dispatch thread the window repaints by itself, so the caller only waits.
 */
public class XRefreshDisplay implements Runnable
{
  private final Component owner;
  private final int milliseconds;

  public XRefreshDisplay(final Component owner, final int milliseconds)
  {
    this.owner = owner;
    this.milliseconds = milliseconds;
  }

  public void refresh()
  {
    // On the dispatch thread, the sleep runs through XInvokeAndWait so that queued events are
    // handled meanwhile.
    if (EventQueue.isDispatchThread())
      new XInvokeAndWait(owner, this, false).invoke();
    else
      run();
  }

  /** The wait during which the events are dispatched. */
  public void run()
  {
    try {
      Thread.sleep(milliseconds);
    } catch (InterruptedException e) {
      // The interrupt flag is restored for the caller, and the wait ends early.
      Thread.currentThread().interrupt();
    }
  }
}
