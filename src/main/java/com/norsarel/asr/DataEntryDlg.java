/*
 * Modal dialog showing a single message label whose text is set through the data.text attribute.
 * When that text is empty, the dialog shrinks to an undecorated zero size at the origin instead of
 * taking its usual bounds.
 */
package com.norsarel.asr;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Point;

/**
 * A dialog displaying a data entry message.
 */
public class DataEntryDlg extends Modal
{
  private GdLabel     message = new GdLabel(null, 2);

  public DataEntryDlg(String name)
  {
    super("PoS Enter Data");

    super.setFont(Action.gui.panel.getFont60());

    Panel pnl = new Panel(new GridLayout(0, 1));
    pnl.setFont(Action.gui.panel.getFont40());

    message.setFont(Action.gui.panel.getFont60());
    pnl.add(Border.around(message, -3));
    add(pnl, BorderLayout.CENTER);
  }

  public void setAttribute(String attribute, Object value)
  {
    super.setAttribute(attribute, value);

    // Other attributes go only to the superclass.
    if(attribute.equals("data.text")) message.setText((String)value);
  }

  public void setBounds(Component c)
  {
    // Checked each time bounds are set, so an empty message keeps the dialog at zero size.
    if(message.text == null || message.text.length() == 0)
    {
      setSize(new Dimension(0, 0));
      setLocation(new Point(0, 0));
      setUndecorated(true);
    }
    else super.setBounds(c);
  }

  public String getDataText()
  {
    return(message.getText());
  }
}
