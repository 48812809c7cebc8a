package com.norsarel.asr;

import com.norsarel.jutils.Log;

/**
 * Main's listener between the engine's promotion (DP) results and the window: promotion
 * messages for the cashier and alerts are shown in a dialog, a promotion video is played.
 * Totals and reward texts are left to the transaction handling.
 */
public class EngineEvents implements IPropertyListener
{
  private final Gui gui;

  public EngineEvents(Gui gui)
  {
    this.gui = gui;
  }

  public void onPropertyEvent(Object source, String name, Object value)
  {
    Log.group(getClass()).debug("PropertyEvent: " + name + "=" + value);
    // Null and blank values are ignored, so clearing a property shows nothing.
    if (value == null)
      return;
    String text = value.toString().trim();

    if (text.length() == 0)
      return;
    // Names are matched exactly; any other property is only logged.
    if (name.equals("DP.cashierMessage")) {
      // '#' separates the lines of the message dialog
      gui.showMessage(text, 1, false);
    } else if (name.equals("DP.alertMessage")) {
      gui.clearLink(text, 1);
    } else if (name.equals("DP.videoClip")) {
      gui.showVideo(text);
    }
  }
}
