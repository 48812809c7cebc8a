package com.norsarel.asr.xui;

import java.util.ArrayList;
import java.util.List;

/**
 * Children of an XGUI component, in the order they were added.
 */
public class XContainer
{
  private final List<XComponent> components = new ArrayList<XComponent>();

  /**
   * Null and repeated components are accepted.
   */
  public void add(final XComponent component)
  {
    components.add(component);
  }

  /**
   * An index outside 0 to getSize() - 1 throws IndexOutOfBoundsException.
   */
  public XComponent get(final int index)
  {
    return components.get(index);
  }

  public int getSize()
  {
    return components.size();
  }
}
