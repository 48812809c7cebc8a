package com.norsarel.asr;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Panel;

/**
 * Dialog asking for a secret number (password, quantity, birth date): the title, a number line
 * ("number.text", e.g. operator and number) and a data line ("data.text"). The entry itself is
 * keyed into the input and echoed on the operator display, never shown here.
 */
public class PwdDlg extends Modal
{
  /**
   * The title is set once in the constructor. The number and data lines change only through
   * setAttribute.
   */
  private final GdLabel title = new GdLabel(null, 1);
  private final GdLabel number = new GdLabel(null, 0);
  private final GdLabel data = new GdLabel(null, 0);

  public PwdDlg(String title)
  {
    super("PoS Password");
    super.setFont(Action.gui.panel.getFont60());
    Panel info = new Panel(new GridLayout(0, 1));
    info.setFont(Action.gui.panel.getFont40());
    this.title.setText(title);
    info.add(Border.around(this.title, -3));
    info.add(Border.around(number, -3));
    info.add(Border.around(data, -3));
    add(info, BorderLayout.CENTER);
  }

  @Override
  public void setAttribute(String attribute, Object value)
  {
    // The base class sees every attribute. Only the two line texts are copied into labels, and
    // their value must be a String.
    super.setAttribute(attribute, value);
    if (attribute.equals("number.text"))
      number.setText((String) value);
    else if (attribute.equals("data.text"))
      data.setText((String) value);
  }

  public String getNumberText()
  {
    return number.getText();
  }

  public String getDataText()
  {
    return data.getText();
  }
}
