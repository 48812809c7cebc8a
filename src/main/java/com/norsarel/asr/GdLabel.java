package com.norsarel.asr;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.ImageObserver;
import java.io.File;

/**
 * One line display label of the POS window: a text drawn with the given alignment (0 left,
 * 1 centred, 2 right, any other value left), or a picture loaded from the gif folder.
 */
class GdLabel extends Canvas
{
  /** Picture file types tried, in this order, by setPicture. */
  private static final String[] PICTURE_TYPES = { ".GIF", ".gif", ".JPG", ".jpg", ".PNG", ".png" };

  /** Folder searched for pictures, relative to the POS home. */
  static final String PICTURE_FOLDER = "gif";

  String  text;
  Image   image;
  Ground  ground;
  int     align;

  /** Left (or right) margin of the text in pixels. */
  Point   pad = new Point(4, 0);

  private boolean alerted = false;

  GdLabel(String text, int align)
  {
    this.text = text;
    this.align = align;
    // keys belong to the window or dialog, never to a label
    setFocusable(false);
  }

  String getText()
  {
    return text;
  }

  /**
   * Repaints only when the text really changes.
   */
  void setText(String text)
  {
    // Null and equal texts both count as no change, so a null text never reaches equals.
    if (text == null ? this.text == null : text.equals(this.text))
      return;
    this.text = text;
    repaint();
  }

  /**
   * An alerted label draws its text on the alert colour (Gui.RED).
   */
  void setAlerted(boolean alerted)
  {
    if (this.alerted == alerted)
      return;
    this.alerted = alerted;
    repaint();
  }

  boolean isAlerted()
  {
    return alerted;
  }

  /**
   * Loads gif/&lt;name&gt; with the first picture type found; null, or a name without a file,
   * leaves the label without image so that its text shows.
   */
  void setPicture(String name)
  {
    Image old = image;

    image = null;
    // The search stops at the first type whose file exists. Upper and lower case are both tried
    // for file systems that tell them apart.
    if (name != null)
      for (int i = 0; i < PICTURE_TYPES.length && image == null; i++) {
        File f = new File(PICTURE_FOLDER, name + PICTURE_TYPES[i]);
        if (f.exists()) {
          // getImage loads in the background; prepareImage starts the load with this label as
          // observer, so the label repaints as the data arrives.
          image = getToolkit().getImage(f.getPath());
          prepareImage(image, this);
        }
      }
    // The previous image is flushed only when it is replaced by a different one.
    if (old != null && old != image)
      old.flush();
    repaint();
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    repaint();
  }

  /**
   * Size of one character of the current font; fixed-pitch fonts are assumed, the width of
   * the digit 0 is taken.
   */
  Dimension getCharSize()
  {
    Font font = getFont();

    if (font == null)
      font = new Font("Monospaced", Font.PLAIN, 12);
    FontMetrics fm = getFontMetrics(font);
    return new Dimension(fm.charWidth('0'), fm.getHeight());
  }

  @Override
  public Dimension getPreferredSize()
  {
    Dimension chr = getCharSize();
    // A null or empty text still reserves one character.
    int len = text == null ? 1 : Math.max(1, text.length());

    // A 10x20 px character and a 5-character text give 50 + 8 = 58 px width and 24 px height.
    return new Dimension(chr.width * len + 2 * pad.x, chr.height + 4);
  }

  /**
   * Paints at once through getGraphics, for callers off the event queue (blinking).
   */
  synchronized void repaintGraphics()
  {
    // getGraphics is null while the label is not displayable; nothing is drawn then.
    Graphics g = getGraphics();

    if (g != null) {
      paint(g);
      g.dispose();
    }
  }

  /**
   * No clearing before paint, which avoids flicker.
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
    // The alert colour applies only when Gui.RED is set.
    Color bg = alerted && Gui.RED != null ? Gui.RED : getBackground();

    if (bg == null)
      bg = Color.white;
    // Until the image has a complete frame nothing is painted, neither background nor text.
    if (image != null) {
      // Drawn only once the image (or a frame of it) is complete.
      if ((checkImage(image, this) & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) == 0)
        return;
      g.drawImage(image, 0, 0, d.width, d.height, bg, this);
    } else if (ground != null && !alerted) {
      ground.paintOn(this, g);
    } else {
      g.setColor(bg);
      g.fillRect(0, 0, d.width, d.height);
    }

    if (text == null || text.length() == 0)
      return;

    Dimension chr = getCharSize();
    // The baseline is the middle plus a quarter of the character height: a 40 px label with 20 px
    // characters draws at y = 25.
    int y = (d.height >> 1) + (chr.height >> 2);
    // len is the free width. For a 200 px label, 10 px characters and 6 characters it is 140. It
    // is negative when the text is too wide, which moves centred and right text past the left
    // edge.
    int len = d.width - chr.width * text.length();
    int x = pad.x;

    // From the example above, centred x is 70, and right x is 140 - 4 = 136.
    if (align == 1)
      x = len >> 1;
    else if (align == 2)
      x = len - pad.x;

    if (!isEnabled()) {
      // Disabled text is engraved: a shade offset by one pixel under the text.
      g.setColor(bg.brighter());
      // The shade is drawn one pixel lower right, then the text on top in a darker tone.
      g.drawString(text, x + 1, y + 1);
      g.setColor(bg.darker());
    } else {
      Color fg = getForeground();
      g.setColor(fg != null ? fg : Color.black);
    }
    g.drawString(text, x, y);
  }
}
