package com.norsarel.asr;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * Panel drawing a 3D edge around its content: a positive width is raised, a negative width is
 * sunken, 0 draws nothing. The children are cards, so a Border holding several panels shows
 * one of them at a time (toFront, or CardLayout.show by the name they were added with).
 */
class Border extends Panel
{
  private final int width;

  Border(int width)
  {
    super(new CardLayout());
    this.width = width;
  }

  /**
   * Wraps one component in a new Border of the given edge width.
   */
  static Border around(Component c, int width)
  {
    Border border = new Border(width);

    // The card name "0" lets callers show it with CardLayout.show.
    border.add(c, "0");
    return border;
  }

  /**
   * Shows the card at index (in the order the cards were added); an index past the last card
   * shows the last one.
   */
  void toFront(int index)
  {
    CardLayout cards = (CardLayout) getLayout();

    cards.first(this);
    // Stops at the last card, so a large index shows the last; 0 or a negative index shows the
    // first.
    for (int i = 0; i < index && i < getComponentCount() - 1; i++)
      cards.next(this);
  }

  @Override
  public Insets getInsets()
  {
    // Insets equal the edge width so the content never covers the edge.
    int w = Math.abs(width);

    return new Insets(w, w, w, w);
  }

  @Override
  public void paint(Graphics g)
  {
    int w = getSize().width, h = getSize().height;

    g.setColor(getBackground());
    // One 3D rectangle per pixel of width, each inset by one more pixel; width 3 draws three
    // nested rectangles.
    for (int i = 0; i < Math.abs(width); i++)
      g.draw3DRect(i, i, w - 1 - 2 * i, h - 1 - 2 * i, width > 0);
    super.paint(g);
  }
}
