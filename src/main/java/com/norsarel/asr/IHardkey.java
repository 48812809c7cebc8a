package com.norsarel.asr;

import java.awt.Container;
import java.awt.Panel;

public interface IHardkey
{
  /**
   * Takes the direct-key panel that the implementation fills.
   */
  public void init(Panel panelTeclasDirectas);

  /**
   * 
   * @param x
   *          posición x
   * @param y
   *          posición y
   */
  public void click(int x, int y);

  /**
   * The ground must be set before click() or init() rely on it, if the implementation uses it.
   */
  public void setGround(Ground ground);

  public Container getContainer1();

}
