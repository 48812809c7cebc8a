package com.norsarel.asr;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.util.ArrayList;
import java.util.List;

/**
 * Electronic journal area of the native POS window. It shows the receipt lines of the current
 * (or last) transaction as kept by the electronic journal (ElJrn), <code>rows</code> lines at a
 * time, or a picture in their place. view() reloads the lines, roll() moves one line.
 */
class GdElJrn extends Panel
{
  private static final String LINES = "lines";
  private static final String PICTURE = "picture";

  private final GdElJrnList text;
  private final GdLabel picture = new GdLabel(null, 1);
  private final Panel cards = new Panel(new CardLayout());
  private final Scrollbar scrollbar = new Scrollbar(Scrollbar.VERTICAL);

  /** All lines of the transaction; text shows rows of them starting at top. */
  private final List<String> lines = new ArrayList<String>();
  private int top = 0;
  private boolean grouped = false;
  private boolean stopped = false;

  GdElJrn(int cols, int rows)
  {
    super(new BorderLayout());
    text = new GdElJrnList(cols, rows);
    cards.add(text, LINES);
    cards.add(picture, PICTURE);
    add(cards, BorderLayout.CENTER);
    scrollbar.setVisible(false);
    add(scrollbar, BorderLayout.EAST);
  }

  /**
   * Reloads the transaction lines from the electronic journal and shows them: down shows the
   * last lines, otherwise the first ones. A picture on show is replaced by the lines.
   */
  void view(boolean down)
  {
    // After stop() the lines stay empty, because nothing reloads them.
    if (stopped)
      return;
    List<?> jrn = ElJrn.getJournalLastTransaction();

    lines.clear();
    if (jrn != null)
      for (int i = 0; i < jrn.size(); i++) {
        // Entries are shown by their string form, so a null entry becomes the text "null".
        String line = String.valueOf(jrn.get(i));
        // Grouped: blank lines of the receipt are not shown.
        if (!grouped || line.trim().length() > 0)
          lines.add(line);
      }
    top = down ? Math.max(0, lines.size() - text.rows) : 0;
    fill();
    ((CardLayout) cards.getLayout()).show(cards, LINES);
  }

  /**
   * Moves the view one line; nothing moves past the first or last line. Always returns 0.
   */
  int roll(boolean down)
  {
    // This is the same last top as view(). At either end nothing is redrawn, and 0 is returned
    // whether or not the view moved.
    int max = Math.max(0, lines.size() - text.rows);

    if (down && top < max)
      top++;
    else if (!down && top > 0)
      top--;
    else
      return 0;
    fill();
    return 0;
  }

  private void fill()
  {
    text.clear();
    // Each line is appended at the bottom, so the window shows lines top to top + rows - 1 in
    // order.
    for (int i = top; i < lines.size() && i < top + text.rows; i++)
      text.add(lines.get(i), true);
    // The maximum is at least rows, so the thumb fills the bar when all lines fit.
    scrollbar.setValues(top, text.rows, 0, Math.max(text.rows, lines.size()));
  }

  /** Line at index among the lines shown (0 = top). */
  String getLine(int index)
  {
    return text.getLine(index);
  }

  int getListCount()
  {
    return text.getListCount();
  }

  /**
   * Shows gif/&lt;name&gt; instead of the lines; null goes back to the lines.
   */
  void setPicture(String name)
  {
    picture.setPicture(name);
    // The name is shown as text only when a name is given and no picture file was found for it.
    picture.setText(name != null && picture.image == null ? name : null);
    ((CardLayout) cards.getLayout()).show(cards, name == null ? LINES : PICTURE);
  }

  /**
   * Grouped view: the receipt's blank lines are left out from the next view().
   */
  void setBouncer(Boolean grouped)
  {
    // Null means not grouped.
    this.grouped = grouped != null && grouped.booleanValue();
  }

  void setScrollbar(Boolean scroll)
  {
    scrollbar.setVisible(scroll != null && scroll.booleanValue());
    // Re-lays the panel so the lines take or give up the width of the scrollbar.
    validate();
  }

  /**
   * The window is going away: no more reloads.
   */
  void stop()
  {
    // stopped is never reset, so the panel cannot be reused after stop().
    stopped = true;
    lines.clear();
    text.clear();
  }
}
