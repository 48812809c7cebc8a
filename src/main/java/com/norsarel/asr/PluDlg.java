package com.norsarel.asr;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Panel;

/**
 * Price inquiry dialog: the title, the item's barcode ("sub-title.text"), a number line
 * ("number.text") and a data line ("data.text") with the item's status. "arguments.1" chooses the
 * keys as in ClrDlg: 1 the clear key (code 11), 2 the enter key; the dialog ends with code 1 for
 * clear, 2 for enter, other keys are ignored.
 */
public class PluDlg extends Modal
{
  private final GdLabel title = new GdLabel(null, 1);
  private final GdLabel subTitle = new GdLabel(null, 0);
  private final GdLabel number = new GdLabel(null, 0);
  private final GdLabel data = new GdLabel(null, 0);
  /**
   * key1 is the clear key, key2 the enter key.
   */
  private final GdLabel key1 = new GdLabel(Action.key_txt[1], 1);
  private final GdLabel key2 = new GdLabel(Action.key_txt[0], 1);

  public PluDlg(String title)
  {
    super("PoS Price Inquiry");
    // Half the size of the 40 font: size 20 gives a border of 10.
    int border = Action.gui.panel.getFont40().getSize() >> 1;
    super.setFont(Action.gui.panel.getFont60());
    Panel info = new Panel(new GridLayout(0, 1));
    info.setFont(Action.gui.panel.getFont40());
    this.title.setText(title);
    info.add(Border.around(this.title, -3));
    info.add(Border.around(subTitle, -3));
    info.add(Border.around(number, -3));
    info.add(Border.around(data, -3));
    key1.setFont(Action.gui.panel.getFont40());
    key2.setFont(Action.gui.panel.getFont40());
    // Both keys stay off until arguments.1 enables them.
    key1.setEnabled(false);
    key2.setEnabled(false);
    add(info, BorderLayout.CENTER);
    add(Border.around(key1, border), BorderLayout.NORTH);
    add(Border.around(key2, border), BorderLayout.SOUTH);
  }

  @Override
  public void setAttribute(String attribute, Object value)
  {
    // The base class sees every attribute first.
    super.setAttribute(attribute, value);
    if (attribute.equals("number.text"))
      number.setText((String) value);
    else if (attribute.equals("data.text"))
      data.setText((String) value);
    else if (attribute.equals("sub-title.text"))
      subTitle.setText((String) value);
    else if (attribute.equals("arguments.1")) {
      // Must be an Integer. Bit 1 enables clear, bit 2 enter; 3 enables both.
      int type = ((Integer) value).intValue();
      key1.setEnabled((type & 1) > 0);
      key2.setEnabled((type & 2) > 0);
    }
  }

  /**
   * Status 0 is a key: clear gives 1, enter gives 2; any other key leaves the dialog open.
   */
  @Override
  public void modalMain(int sts)
  {
    // Positive statuses are ignored and the dialog stays open.
    if (sts > 0)
      return;
    if (sts == 0) {
      // Any key first gives 5, which keeps it away from the base class unless it is clear or
      // enter.
      if (input.getKey() > 0)
        sts = 5;
      // Key code 0 becomes the first enabled key: 11 when clear is enabled (status stays 0),
      // otherwise 13 below.
      if (key1.isEnabled()) {
        if (input.getKey() == 0)
          input.setKey(11);
        else if (input.getKey() == 11)
          sts = 1;
      }
      if (key2.isEnabled()) {
        if (input.getKey() == 0)
          input.setKey(13);
        else if (input.getKey() == 13)
          sts = 2;
      }
    }
    // Only 0, 1, 2 and negative statuses reach the base class.
    if (sts < 3)
      super.modalMain(sts);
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
