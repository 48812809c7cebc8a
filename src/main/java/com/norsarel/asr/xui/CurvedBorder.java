/*
 * Swing border that draws a rounded outline in a given colour, or in the component's foreground
 * when the colour is null. Its insets reserve room for both the line and the curve.
 */
package com.norsarel.asr.xui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * Line border with rounded corners: "CurvedBorder(r,g,b,thickness,radius)" in xgui.xml.
 */
public class CurvedBorder extends AbstractBorder
{
  private final Color color;
  private final int thickness;
  private final int radius;

  public CurvedBorder(final Color color, final int thickness, final int radius)
  {
    this.color = color;
    // Thickness is at least 1 and radius at least 0, so a line is always drawn and the arc is
    // never negative.
    this.thickness = Math.max(1, thickness);
    this.radius = Math.max(0, radius);
  }

  @Override
  public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height)
  {
    // Painting happens on a copy, so the hint, colour and stroke do not leak into the caller's
    // Graphics. The finally block disposes of the copy.
    final Graphics2D g2 = (Graphics2D) g.create();
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setColor(color != null ? color : c.getForeground());
      g2.setStroke(new BasicStroke(thickness));
      final int half = thickness / 2;
      // The stroke is centred on the path. Offsetting by half the thickness keeps it inside the
      // bounds: thickness 4 shifts the shape by 2 and shrinks it by 4. The arc takes a diameter,
      // hence radius * 2.
      g2.drawRoundRect(x + half, y + half, width - thickness, height - thickness, radius * 2, radius * 2);
    } finally {
      g2.dispose();
    }
  }

  /** Room for the line and for the curve, so content stays inside the corners. */
  @Override
  public Insets getBorderInsets(final Component c)
  {
    // For example, thickness 2 and radius 9 give an inset of 2 + 9/3 = 5 on every side.
    final int inset = thickness + radius / 3;
    return new Insets(inset, inset, inset, inset);
  }

  @Override
  public Insets getBorderInsets(final Component c, final Insets insets)
  {
    final int inset = thickness + radius / 3;
    // Fills the caller's Insets object and returns it instead of allocating a new one.
    insets.top = insets.left = insets.bottom = insets.right = inset;
    return insets;
  }
}
