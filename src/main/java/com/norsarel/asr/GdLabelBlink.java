package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.awt.Graphics;

/**
 * <p>Title: GdLabelBlink</p>
 * <p>Description: Implements a blinking label</p>
 */
class GdLabelBlink
  extends GdLabel
  implements Runnable
{

  private Thread  thread = null;
  private boolean doPaint = true;
  private boolean doBlink = false;
  private String  textOriginal;

  /**
   * Constructor.
   *
   * @param text the label Text
   * @param type the label type
   */
  public GdLabelBlink(String text, int type) {
    super(text, type);
  }

  /**
   * Start the inner thread.
   */
  void start()
  {
    thread = new Thread(this,"GdPos:blinker");
    thread.start();
  }

  /**
   * @see java.lang.Runnable#run()
   */
  public void run()
  {
    // The loop ends on interrupt and then leaves the label visible.
    while (!thread.isInterrupted()) {

      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        Log.group(this.getClass()).info(e);
        break ;
      }

      if (doBlink) {
        // Toggling every 500 ms gives one blink per second.
        doPaint=!doPaint;
        super.repaintGraphics();
      }

    }

    doPaint=true;
  }

  /**
   * Turn on or off the blink capabilities
   * (runtime only, this is no property).
   *
   * @param blink if blink.
   */
  public void blink(boolean blink)
  {
    doBlink=blink;
    if (!blink && !doPaint) {
      doPaint=true;
      text=textOriginal;
      super.repaintGraphics();
    }
  }

  /**
   * @see com.norsarel.asr.GdLabel#setText(java.lang.String)
   *
   * @param text the label text
   */
  public void setText(String text)
  {
    super.setText(text);
    // The real text is kept so the blank phase can restore it.
    this.textOriginal=text;
  }

  /**
   * @see com.norsarel.asr.GdLabel#paint(java.awt.Graphics)
   *
   * @param g the Graphics
   */
  public void paint(Graphics g)
  {
    if (doBlink) {
      if (doPaint)
        text=textOriginal;
      else
        text="                    ";
    }

    super.paint(g);
  }

}
