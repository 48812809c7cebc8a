package com.norsarel.asr;

/**
 * A function key offered to a GUI listener (PDA, self-checkout): its name, key code and icon.
 */
public class GuiAction
{
  private final String name;
  private final int key;
  private final String icon;

  public GuiAction(String name, int key, String icon)
  {
    // Fields are final: name, key code and icon stay as given; icon may be null.
    this.name = name;
    this.key = key;
    this.icon = icon;
  }

  public String getName()
  {
    return name;
  }

  public int getKey()
  {
    return key;
  }

  /** Icon file name, null when the key has none. */
  public String getIcon()
  {
    return icon;
  }
}
