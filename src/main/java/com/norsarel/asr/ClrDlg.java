package com.norsarel.asr;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Message dialog waiting for the operator. The type bits choose the keys: 1 the clear key
 * (code 11), 2 the enter key, 4 an abort key in its place (ESC, or asr.AbortKeyCodeInModalWindows);
 * bits 1 or 4 also alert the message. The dialog ends with code 1 for clear, 2 for enter/abort;
 * other keys are ignored.
 */
public class ClrDlg extends Modal
{
  private final GdLabel message = new GdLabel(null, 1);
  private final GdLabel key1 = new GdLabel(Action.key_txt[1], 1);
  private final GdLabel key2 = new GdLabel(Action.key_txt[0], 1);
  private final boolean button1, button2;

  public ClrDlg(String msg, Integer type)
  {
    super("PoS Clear Message");
    // Edge of the key panels: half the 40 font size.
    int border = Action.gui.panel.getFont40().getSize() >> 1;
    int pnt = type.intValue();

    super.setFont(Action.gui.panel.getFont60());
    if ((pnt & 4) > 0) {
      String abortKey = System.getProperty("asr.AbortKeyCodeInModalWindows");
      // The abort key replaces the enter key code; the setting must be an integer or parseInt
      // throws.
      code = abortKey != null ? Integer.parseInt(abortKey) : 27;
      key2.setText(Action.key_txt[2]);
    }
    button1 = (pnt & 1) > 0;
    // Bit 2 or bit 4 enables the second key.
    button2 = (pnt & 6) > 0;

    message.setText(msg);
    message.setFont(Action.gui.panel.getFont60());
    // Bits 1 and 4 (mask 5) alert the message.
    message.setAlerted((pnt & 5) > 0);
    key1.setFont(Action.gui.panel.getFont40());
    key2.setFont(Action.gui.panel.getFont40());
    key1.setEnabled(button1);
    key2.setEnabled(button2);
    add(Border.around(message, -3), BorderLayout.CENTER);
    add(Border.around(key1, border), BorderLayout.NORTH);
    add(Border.around(key2, border), BorderLayout.SOUTH);

    key1.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e)
      {
        if (button1) {
          // A press on the label acts as typing the key: the key is set and handled like status 0.
          input.setKey(11);
          modalMain(0);
        }
      }
    });
    key2.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e)
      {
        if (button2) {
          input.setKey(code);
          modalMain(0);
        }
      }
    });
  }

  /**
   * Status 0 is a key: clear gives 1, the enter/abort key gives 2, a card swipe (MSR enabled)
   * gives 0; any other key leaves the dialog open. With no key the enabled key is assumed.
   * Positive statuses from outside are ignored.
   */
  @Override
  public void modalMain(int sts)
  {
    if (sts > 0)
      return;
    if (sts == 0) {
      // Device keys above 16384 (card reader 0x4D4D) end the dialog with 0 only when MSR is
      // enabled.
      if (enableMSR && input.getKey() > 16384)
        sts = 0;
      else if (input.getKey() > 0)
        sts = 5;
      if (button1) {
        // With no key, key becomes the clear key; when both keys are enabled the second key wins.
        if (input.getKey() == 0)
          input.setKey(11);
        else if (input.getKey() == 11)
          sts = 1;
      }
      if (button2) {
        if (input.getKey() == 0)
          input.setKey(code);
        else if (input.getKey() == code)
          sts = 2;
      }
    }
    // Only statuses 0, 1, 2 and negatives reach Modal.
    if (sts < 3)
      super.modalMain(sts);
  }

  public String getDataText()
  {
    return message.getText();
  }
}
