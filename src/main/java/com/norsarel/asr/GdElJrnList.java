package com.norsarel.asr;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

/**
 * Text window of a journal: holds at most <code>rows</code> lines of <code>cols</code>
 * characters. Adding "down" appends at the bottom and drops the top line when full; adding up
 * inserts at the top and drops the bottom line. It keeps no history, so it cannot roll
 * (GdElJrnScrollable keeps one).
 */
class GdElJrnList extends Canvas
{
  final int cols;
  final int rows;

  /** The lines shown, top first. */
  private final List<String> window = new ArrayList<String>();

  GdElJrnList(int cols, int rows)
  {
    this.cols = cols;
    this.rows = rows;
    setFocusable(false);
  }

  void add(String item, boolean down)
  {
    // All access to window holds its lock, since paint reads it on the event thread.
    synchronized (window) {
      if (down) {
        window.add(item);
        // The window never holds more than rows lines. Adding down drops the oldest line at the
        // top, adding up drops the bottom one.
        if (window.size() > rows)
          window.remove(0);
      } else {
        window.add(0, item);
        if (window.size() > rows)
          window.remove(window.size() - 1);
      }
    }
    // The repaint is requested outside the lock.
    repaint();
  }

  void clear()
  {
    synchronized (window) {
      window.clear();
    }
    repaint();
  }

  /**
   * Nothing to roll without a history; returns 0.
   */
  int roll(boolean down)
  {
    return 0;
  }

  /**
   * Line at index (0 = top line shown), null past the lines held.
   */
  String getLine(int index)
  {
    synchronized (window) {
      return index >= 0 && index < window.size() ? window.get(index) : null;
    }
  }

  int getListCount()
  {
    synchronized (window) {
      return window.size();
    }
  }

  private FontMetrics metrics()
  {
    Font font = getFont();

    return getFontMetrics(font != null ? font : new Font("Monospaced", Font.PLAIN, 12));
  }

  @Override
  public Dimension getPreferredSize()
  {
    FontMetrics fm = metrics();

    // With a 10 px digit width, 42 columns give 428 px: 4 px margin left and right, and 2 px top
    // and bottom.
    return new Dimension(fm.charWidth('0') * cols + 8, fm.getHeight() * rows + 4);
  }

  /**
   * The background is not cleared first, because paint fills the whole area itself.
   */
  @Override
  public void update(Graphics g)
  {
    paint(g);
  }

  @Override
  public void paint(Graphics g)
  {
    Dimension d = getSize();
    FontMetrics fm = metrics();
    Color bg = getBackground();

    g.setColor(bg != null ? bg : Color.white);
    g.fillRect(0, 0, d.width, d.height);
    g.setColor(getForeground() != null ? getForeground() : Color.black);
    g.setFont(fm.getFont());

    // The height is split into rows equal bands whatever the font height; the minimum of 1 keeps a
    // tiny canvas from giving 0. 240 px and 12 rows give 20 px bands.
    int high = Math.max(1, d.height / rows);
    // The baseline sits a quarter of the font height above the bottom of the first band; following
    // lines are one band lower.
    int y = high - (fm.getHeight() >> 2);

    synchronized (window) {
      // A null line leaves its band blank.
      for (int i = 0; i < window.size(); i++, y += high)
        if (window.get(i) != null)
          g.drawString(window.get(i), 4, y);
    }
  }
}
