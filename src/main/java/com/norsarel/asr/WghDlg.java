package com.norsarel.asr;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Panel;

/**
 * Dialog shown while an item waits for its weight: the item text as title and a data line
 * ("data.text", e.g. the weight read or a prompt). It is closed by the scale (SCA input) or a
 * key.
 */
public class WghDlg extends Modal
{
  /**
   * The numbers given to GdLabel are passed as they stand; only the texts and fonts are set in
   * this class.
   */
  private final GdLabel title = new GdLabel(null, 1);
  private final GdLabel data = new GdLabel(null, 2);

  public WghDlg(String title)
  {
    super("PoS Weight");
    super.setFont(Action.gui.panel.getFont60());
    Panel info = new Panel(new GridLayout(0, 1));
    info.setFont(Action.gui.panel.getFont40());
    this.title.setText(title);
    info.add(Border.around(this.title, -3));
    data.setFont(Action.gui.panel.getFont60());
    info.add(Border.around(data, -3));
    add(info, BorderLayout.CENTER);
  }

  @Override
  public void setAttribute(String attribute, Object value)
  {
    // The base class handles every attribute first; only "data.text" also changes the data line,
    // and its value must then be a String.
    super.setAttribute(attribute, value);
    if (attribute.equals("data.text"))
      data.setText((String) value);
  }

  /**
   * The text now shown on the data line.
   */
  public String getDataText()
  {
    return data.getText();
  }
}
