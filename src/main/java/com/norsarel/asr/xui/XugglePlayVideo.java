// Stand-in for the video decoding of XVideoPlayerXuggle: the decoding library it was written for
// is not available here, so nothing is decoded or drawn. play() opens the file, shows its name in
// the component and lets the file's play time pass (read from the MP4/MOV "mvhd" or AVI "avih"
// header; other formats count as DEFAULT_SECONDS), ending early on cancel().
package com.norsarel.asr.xui;

import com.norsarel.jutils.Log;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class XugglePlayVideo
{
  /** Play time assumed when the file's header gives none. */
  static final long DEFAULT_SECONDS = 10;
  /** Wait after a file that cannot be opened, so a repeating player does not spin. */
  private static final long MISSING_FILE_WAIT_MS = 1000;

  private final JComponent component;
  /**
   * Volatile because isCanceled() and play() read the flag without holding the monitor, while
   * cancel() sets it from another thread.
   */
  private volatile boolean canceled = false;

  public XugglePlayVideo(final JComponent component)
  {
    this.component = component;
  }

  /**
   * Plays the file once: returns when its play time has passed or cancel() was called.
   */
  public void play(final String fileName)
  {
    // Cleared on every call so that a cancel() of an earlier play does not end this one. A
    // cancel() that arrives before this line is lost.
    canceled = false;
    final File file = new File(fileName);
    long ms;
    try {
      ms = playTime(file);
    } catch (final IOException e) {
      Log.group(getClass()).error("Cannot open video " + fileName + ": " + e);
      waitFor(MISSING_FILE_WAIT_MS);
      return;
    }
    final JLabel label = new JLabel(file.getName(), SwingConstants.CENTER);
    // Swing components are changed only on the event thread. The add and the remove below are
    // queued there in order, so the remove never runs before the add.
    SwingUtilities.invokeLater(new Runnable() {
      public void run()
      {
        component.add(label, BorderLayout.CENTER);
        component.revalidate();
        component.repaint();
      }
    });
    try {
      waitFor(ms);
    } finally {
      // In finally so the label is removed even if the wait ends with an unchecked exception.
      SwingUtilities.invokeLater(new Runnable() {
        public void run()
        {
          component.remove(label);
          component.revalidate();
          component.repaint();
        }
      });
    }
  }

  public synchronized void cancel()
  {
    canceled = true;
    notifyAll();
  }

  public boolean isCanceled()
  {
    return canceled;
  }

  private synchronized void waitFor(final long ms)
  {
    // A fixed deadline, because wait() can return early on notifyAll or spuriously. Each pass
    // waits only for what is left, and the loop needs left > 0 because wait(0) would never time
    // out.
    final long end = System.currentTimeMillis() + ms;
    long left;
    while (!canceled && (left = end - System.currentTimeMillis()) > 0) {
      try {
        wait(left);
      } catch (final InterruptedException e) {
        // Restores the interrupt flag for the caller and ends the play early.
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /**
   * Play time in milliseconds from the container header; DEFAULT_SECONDS when not found.
   */
  static long playTime(final File file) throws IOException
  {
    final RandomAccessFile in = new RandomAccessFile(file, "r");
    try {
      // Reads at most 1 << 20 = 1048576 bytes, so the int cast cannot overflow. A header beyond
      // that point is not found, and the default applies.
      final byte[] head = new byte[(int) Math.min(in.length(), 1 << 20)];
      in.readFully(head);
      // MP4 / MOV: mvhd version 0: size,type,ver/flags,created,modified,timescale,duration
      int i = indexOf(head, "mvhd");
      // i points at the type "mvhd", and i + 4 is its version byte. Version 1 needs 36 bytes
      // (timescale at i + 24, 8-byte duration at i + 28). Version 0 needs 24 bytes (timescale at i
      // + 16, duration at i + 20).
      if (i >= 0 && i + 5 <= head.length && i + (head[i + 4] == 1 ? 36 : 24) <= head.length) {
        final boolean v1 = head[i + 4] == 1;
        final long scale = v1 ? int32(head, i + 24) : int32(head, i + 16);
        final long duration = v1 ? int64(head, i + 28) : int32(head, i + 20);
        // Example: timescale 600 and duration 6000 give 6000 * 1000 / 600 = 10000 ms.
        if (scale > 0 && duration > 0)
          return duration * 1000 / scale;
      }
      // AVI: avih: microseconds per frame, ..., total frames (little endian)
      i = indexOf(head, "avih");
      // The header fields start at i + 8, after the tag and its 4-byte size. The total frame count
      // is the fifth field, at i + 24. Example: 40000 µs * 250 frames / 1000 = 10000 ms.
      if (i >= 0 && i + 28 <= head.length) {
        final long usPerFrame = le32(head, i + 8);
        final long frames = le32(head, i + 24);
        if (usPerFrame > 0 && frames > 0)
          return usPerFrame * frames / 1000;
      }
      return DEFAULT_SECONDS * 1000;
    } finally {
      in.close();
    }
  }

  private static int indexOf(final byte[] b, final String tag)
  {
    // The first match in the buffer wins. Bytes are compared with chars, so the tag must be ASCII.
    outer: for (int i = 0; i + tag.length() <= b.length; i++) {
      for (int j = 0; j < tag.length(); j++)
        if (b[i + j] != tag.charAt(j))
          continue outer;
      return i;
    }
    return -1;
  }

  private static long int32(final byte[] b, final int p)
  {
    // Unsigned big-endian. The 0xffL masks keep values of 2^31 and above positive in the long.
    return ((b[p] & 0xffL) << 24) | ((b[p + 1] & 0xffL) << 16) | ((b[p + 2] & 0xffL) << 8) | (b[p + 3] & 0xffL);
  }

  private static long int64(final byte[] b, final int p)
  {
    // If the top bit is set, the result is negative, and playTime rejects it through duration > 0.
    return (int32(b, p) << 32) | int32(b, p + 4);
  }

  private static long le32(final byte[] b, final int p)
  {
    // Unsigned little-endian, as AVI headers store it.
    return (b[p] & 0xffL) | ((b[p + 1] & 0xffL) << 8) | ((b[p + 2] & 0xffL) << 16) | ((b[p + 3] & 0xffL) << 24);
  }
}
