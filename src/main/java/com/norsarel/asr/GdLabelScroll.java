package com.norsarel.asr;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.ImageObserver;

/**
 * <p>Title: GdLabelScroll</p>
 * <p>Description: A label whose text scrolls when it does not fit.</p>
 */
class GdLabelScroll
    extends GdLabel
    implements Runnable
{

  private Thread  thread = null;
  private boolean scroll = false;
  private long    sleepScroll = 80;

  private int movPixels = 3;

  /**
   * Constructor.
   *
   * @param text the label text
   * @param style the label style
   */
  public GdLabelScroll(String text, int style) {
    super(text,style);
  }

  /**
   * Start the scroller in a new thread.
   */
  void start()
  {
    thread = new Thread(this,"GdLabelScroll");
    thread.start();
  }

  /**
   * Implement the scrolling of the label text
   * (@see  java.lang.Runnable#run)
   */
  public void run() {
    while (true)  {
      // Blocks until paint calls putScroll, which happens when the text is too wide for the label.
      getScroll();

      String  textScroll = text;

      // Empty text goes straight back to waiting for the next putScroll.
      if (text.length() <= 0)
        continue;

      scroll = true;

      Dimension chr = getCharSize();

      Dimension d = getSize();
      // Text starts one character width in and moves left by movPixels every sleepScroll ms, e.g.
      // 3 px every 80 ms.
      int y, x = chr.width, x1 = 0;
      y = (d.height >> 1) + (chr.height >> 2);
      Graphics g = getGraphics();

      // draw loop until scrolling is stopped
      while (scroll) {
        g.clearRect(0,0,d.width,d.height);

        if (x > 0) {  // text still entering from the start position
          if (text != null) {
            g.drawString(text,x,y);
          } else {
            scroll = false;
          }

          x-=movPixels;
          if (x <= 0) {
            // Once the text reaches the left edge, the first character is dropped and the rest is
            // drawn from its remaining offset.
            x1 = x+chr.width;
            x = 0;
            textScroll=text.substring(1);
          }
        } else {
          if (text == null) {
            scroll = false;
          }

          if (textScroll.length() > 1) {
            g.drawString(textScroll,x1,y);
            x1-=movPixels;
            if (x1 <= 0) {
              x1+=chr.width;
              textScroll=textScroll.substring(1);
            }
          } else { // text consumed, restart from the start position
            // Once only one character is left, the text enters again from the start position.
            x  = chr.width;
          }
        }

        sleepThread(sleepScroll);
      }

      // Clears the label once scrolling stops.
      g.clearRect(0,0,d.width,d.height);
    }
  }

  /**
   * Syncronized method to sleep the actual thread through "sleepScroll" ms.
   */
  public synchronized void sleepThread(long sleepScroll) {
    try {
      Thread.currentThread().sleep(sleepScroll);
    }
    catch (InterruptedException ex) {
    }
  }


/**
 * Synchronized method to wait simultaneous access to the same thread.
 * Wakes-up waiting threads, lets it work, and then wait again.
 */
public synchronized void getScroll() {
  try {
    notify();
    wait();
  }
  catch (InterruptedException ex) {
  }
}

/**
 * Syncronized method for make simultaneous access to the same thread.
 * Wakes-up the inner thread.
 */
public synchronized void putScroll() {
  notify();
}

/**
 * Syncronized method that stops the scrolling, if active,
 * and waits for the inner thread.
 */
public synchronized void stopScroll() {
  // Waits only if the scroller is running, until the scroll thread's next getScroll notifies it.
  if (scroll) {
    scroll = false;
    try {
      wait();
    }
    catch (InterruptedException ex) {
    }
  }
}

/**
 * Method for painting our component. This method is called anytime
 * our component is seen by the Canvas, ie. visible=true.
 *
 * @param g The graphic component which need to be painted
 */
public void paint(Graphics g) {
  // Before start is called, the label paints as a plain GdLabel.
  if(thread==null){
    super.paint(g);
    return;
  }


  Dimension d = getSize();

  Color bg = getBackground();

  if (image != null) {
    if ( (checkImage(image, this) & (ImageObserver.FRAMEBITS |
                                     ImageObserver.ALLBITS)) == 0)
    {
      return; // Queue image for later delivery.
    }
    bg = new Color(bg.getRGB()); // in case the system colors change
    g.drawImage(image, 0, 0, d.width, d.height, bg, this);
  } else if (ground != null) {
    ground.paintOn(this, g);
  } else {
    g.clearRect(0, 0, d.width, d.height);
  }

  if ( (text == null)) {
    return;
  }

  Dimension chr = getCharSize();

  int x = pad.x;
  // Stops any running scroll before the text is drawn again or scrolling restarts.
  stopScroll();

  // Text that fits is drawn statically; otherwise the scroll thread is woken.
  if(d.width >= chr.width*text.length()){
    int y = (d.height >> 1) + (chr.height >> 2);

    int len = d.width - chr.width * text.length() ;

    if (align == 1) {
      x = len >> 1;
    } else if (align == 2) {
      // Right alignment leaves pad.x as the right margin.
      x = len - x;
    }

    g.setColor(getForeground());

    // Disabled text is drawn with an offset shade before the main text.
    if (!isEnabled()) {
      g.setColor(bg.darker());
      g.drawString(text, x + 1, y + 1);
      g.setColor(bg.brighter());
    }

    g.drawString(text, x, y);
  }else{
    putScroll();
  }
}


}
