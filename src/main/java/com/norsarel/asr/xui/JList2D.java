/*
 * Swing list that turns on text and shape anti-aliasing before the normal JList painting runs. It
 * is built on a DefaultListModel so that entries can be added later.
 */
package com.norsarel.asr.xui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * JList painted with anti-aliased text, used by the XGUI selection modals.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JList2D extends JList
{
  public JList2D(final DefaultListModel model)
  {
    // The list is backed by this model, so adding to or removing from the model changes what is
    // shown.
    super(model);
  }

  @Override
  protected void paintComponent(final Graphics g)
  {
    // Both rendering hints are set before super paints, so they apply to every cell drawn in this
    // pass.
    final Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    super.paintComponent(g2);
  }
}
