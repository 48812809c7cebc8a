package com.norsarel.asr;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Background of a picture, label or hardkey: a plain colour, or an image tiled over the
 * component when one is given.
 */
public class Ground
{
  private final Color color;
  private final Image image;

  /**
   * A null colour falls back to the background of the component being painted.
   */
  public Ground(Color color, Image image)
  {
    this.color = color;
    this.image = image;
  }

  /**
   * Paints the whole area of the component. An image that is not loaded yet is skipped, so only
   * the colour shows until the component is painted again.
   */
  public void paintOn(Component c, Graphics g)
  {
    Dimension d = c.getSize();

    g.setColor(color != null ? color : c.getBackground());
    g.fillRect(0, 0, d.width, d.height);

    if (image == null)
      return;

    // Both sizes are below 0 while the image is not loaded yet.
    int w = image.getWidth(c), h = image.getHeight(c);

    if (w <= 0 || h <= 0)
      return;

    // Tiles from the top left; the last row and column go past the size and are clipped.
    for (int y = 0; y < d.height; y += h)
      for (int x = 0; x < d.width; x += w)
        g.drawImage(image, x, y, c);
  }
}
