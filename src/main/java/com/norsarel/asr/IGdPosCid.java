/*
 * Declares a display contract that reuses IGdPos value types: it is initialised with an explicit
 * Dimension besides device, graphics configuration and options, takes text, notes, pictures and
 * symbols, receives data-viewer rows as IGdPos.IDataView, and begins or ends image and video
 * agendas.
 */
package com.norsarel.asr;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.util.Map;

public interface IGdPosCid {

  public void init(String device, GraphicsConfiguration gc, Map options, Dimension size);
  /**
   * Unlike IGdPos.dspDisplay, the slot comes as an IGdPos.Display object rather than an int.
   */
  public void dspDisplay(IGdPos.Display dsp,String text);
  public void dspNotes(int display, String text);
  public void dspShort(int display, String text);
  public void dspMainPicture(String panel);
  public void dspPicture(String picture);
  public void dspSymbol(String symbol);
  public void endVideo();
  public void beginAgenda();
  public void dataViewClear(int tenders,IGdPos.IDataView data);
  public void beginVideoAgenda();
  public void beginImageAgenda();
  public void dataViewSelect(int tenders,IGdPos.IDataView data);
  public void dataViewAddData(int tenders,IGdPos.IDataView data, boolean scroll);
  public void dispose();
}
