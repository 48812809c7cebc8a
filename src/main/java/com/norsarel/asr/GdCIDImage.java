/*
 * Shows an image from a local file on an AWT canvas. setImage swaps the image and requests a
 * repaint, and paint stretches it over the whole canvas once a frame or all its bits have loaded.
 */
package com.norsarel.asr;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.image.ImageObserver;
import java.io.File;

/**
 * <p>Title: GdCIDImage</p>
 * <p>Description: Canvas para mostrar una <code>Image</code>
 * en el Canal de Informaci&oacute;n al Consumidor (CID).</p>
 */
class GdCIDImage extends Canvas
{

  int width;
  int height;
  Image gif = null;
  Font dble = null;
  Font sgle;

  static Color colorScrollbar =
    Color.getColor("COLOR_SCROLLBAR", SystemColor.scrollbar);

  GdCIDImage (int width, int height) {
    this.width = width;
    this.height = height;
  }
  public Dimension getPreferredSize()
  {
    return new Dimension(width - 0, height - 0);
  }

  /**
   * With no current image, a null name returns false and does nothing. Otherwise the old image is
   * released first, so a null name or a missing file leaves the canvas without an image and
   * returns false.
   */
  boolean setImage(String path, String name) {
	  boolean imageOk = false;
    if (gif != null) {
      gif.flush(); // will be GC by JVM
      gif = null;
    } else if ( name == null )
      return  false;
    if ( name != null ) {
      File f = FmtIo.localFile(path,name);
      if ( ! f.exists() )
        ;
      else{
        gif = getToolkit().getImage(f.getAbsolutePath());
        prepareImage(gif,null);
        imageOk = true;
      }
    }
    repaint();
    return imageOk;
  }

  /**
   * update goes straight to paint, skipping the default background clear before drawing.
   */
  public void update (Graphics g) {
    paint(g);
  }

  public void paint (Graphics g) {
    Dimension  d = getSize();

    if ( gif != null ) {
      if ( (checkImage(gif,this) & (ImageObserver.FRAMEBITS |
             ImageObserver.ALLBITS)) == 0 )
        return;
      Color bg = getBackground();
      bg = new Color(bg.getRGB()); // in case the system colors change
      g.drawImage(gif,0,0,d.width,d.height,bg,this);
    }
  }


}
