/*
 * Modal dialog that stacks a title, a card number and a message in a single column. setAttribute
 * lets the superclass handle every key first, and then copies "number.text" into the card number
 * label and "data.text" into the message label.
 */
package com.norsarel.asr;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Panel;

public class CardDlg extends Modal
{
  private GdLabel cardNumber = new GdLabel(null, 2);
  private GdLabel message = new GdLabel(null, 2);
  private GdLabel title = new GdLabel(null, 2);

  public CardDlg(String name, Long amount)
  {
    super("PoS Enter Data");
    super.setFont(Action.gui.panel.getFont60());
    // Zero rows with one column lets the grid grow one row for each added label.
    Panel info = new Panel(new GridLayout(0,1));
    info.setFont(Action.gui.panel.getFont40());
    title.setText(name);
    info.add(Border.around(title, -3));
    info.add(Border.around(cardNumber, -3));
    message.setFont(Action.gui.panel.getFont60());
    info.add(Border.around(message, -3));
    add(info, BorderLayout.CENTER);
  }

  @Override
  public void setAttribute(String key, Object value)
  {
    super.setAttribute(key, value);

    // Any other key reaches only the superclass, and for these two keys the value must be a String
    // or the cast fails.
    if (key.equals("number.text"))
    {
      cardNumber.setText((String)value);
    }
    else if (key.equals("data.text"))
    {
      message.setText((String)value);
    }
  }
}
