/*
 * Implements the display interface without drawing anything. Display calls are recorded as strings
 * in a map keyed by call name and slot number, and the two text getters read them back. An
 * optional class named by the "imp" property is created in init. The frame and component getters,
 * the size getter and show use that object only when it has the matching AWT type. Most data-view,
 * dynakey, font and modal methods do nothing or return fixed defaults.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Util;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

public class GdPosNull implements IGdPos, IEventListener {

  /**
   * Each key is the method name, a dot and the slot. For example, dspDisplay(3, "x") stores "x"
   * under "dspDisplay.3", and a later call for slot 3 replaces it. Methods without a slot argument
   * always use slot 0.
   */
  private Map<String, String> labelMap  = new HashMap<String, String>();
  private Object              gui;
  // idle button whose parent is the current modal
  @SuppressWarnings("serial")
  private Button idle = new Button() {
    // The parent is fetched again on every call, so it follows getModal. Because getModal here
    // returns null, this button reports a null parent.
    @Override
    public Container getParent() {
      return (Container) GdPosNull.this.getModal();
    }
  };

  /**
   * Without an "imp" entry, gui stays null. getComponent and getFrame then return null,
   * getActualSize returns 0x0, and show does nothing. A null prop map fails on the first get.
   */
  public void init(String name, GraphicsConfiguration gc, Map prop) {
    if (prop.get("imp") != null) {
      gui = Util.createInstance((String)prop.get("imp"));
    }
  }
  
  public Component getComponent() {
    if (gui instanceof Component) {
      return (Component)gui;
    }
    return null;
  }
  
  public Frame getFrame() {
    if (gui instanceof Frame) {
      return (Frame)gui;
    }
    return null;
  }

  public void dataViewAddData(int nbr, IDataView view, boolean force) {
  }

  public void dataViewClear(int nbr, IDataView view) {
  }

  public void dataViewErrorCorrectItem() {
  }

  /**
   * Returns a 0x0 size instead of null when gui is not a Frame, so callers can read the width and
   * height without a null check.
   */
  public Dimension getActualSize() {
    if (gui instanceof Frame) {
      return ((Frame)gui).getSize();
    }
    return new Dimension(0, 0);
  }

  public Item dataViewGetSelectedItem() {
    return null;
  }

  public Button getIdleObject() {
    return idle;
  }

  public boolean dataViewIsLastSelected() {
    return true;
  }

  public boolean dataViewIsVoided() {
    return false;
  }

  public void dataViewRefresh() {
  }

  public int dataViewRoll(boolean forward) {
    return 0;
  }

  public void dataViewSelect(int nbr, IDataView view) {
  }

  public void dataViewSelectItem(int nbr) {
  }

  public void dataViewSetOption(int option, Object value) {
  }

  public void dispose() {
  }

  public void dspDisplay(int nbr, String exp) {
    labelMap.put("dspDisplay." + nbr, exp);
  }

  public void dspDisplaySetAllert(int nbr, int color) {
  }

  public void dspMainPicture(String name) {
    labelMap.put("dspMainPicture." + 0, name);
  }

  public void dspNotes(int nbr, String exp) {
    labelMap.put("dspNotes." + nbr, exp);
  }

  public void dspPicture(String name) {
    labelMap.put("dspPicture." + 0, name);
  }

  public void dspPoints(String val) {
    labelMap.put("dspPoints." + 0, val);
  }

  public void dspShopper(int nbr, String exp) {
    labelMap.put("dspShopper." + nbr, exp);
  }

  public void dspShort(int nbr, String exp) {
    labelMap.put("dspShort." + nbr, exp);
  }

  /**
   * Only the status text is stored under "dspStatus.<nbr>"; the part and panel flags have no
   * effect.
   */
  public void dspStatus(int nbr, String status, boolean part, boolean panel) {
    labelMap.put("dspStatus." + nbr, status);
  }

  public void dspSymbol(String name) {
    labelMap.put("dspSymbol." + 0, name);
  }

  public void feedBack(KeyEvent e) {
  }

  /**
   * Returns null when dspDisplay has never been called for this slot.
   */
  public String getDisplayText(int nbr) {
    return labelMap.get("dspDisplay." + nbr);
  }

  /**
   * Returns null when dspShort has never been called for this slot. The text is kept even though
   * isShortDisplayShowing always reports false.
   */
  public String getShortDisplayText(int nbr) {
    return labelMap.get("dspShort." + nbr);
  }

  public String getProperty(String[] name) {
    return null;
  }

  public boolean isShortDisplayShowing(int nbr) {
    return false;
  }

  public boolean isStatusEmpty(int nbr) {
    return false;
  }

  /**
   * Only a Frame is made visible. A gui that is a plain Component, or null, leaves this call with
   * no effect.
   */
  public void show() {
    if (gui instanceof Frame) {
      ((Frame)gui).setVisible(true);
    }
  }

  public EventResponse onEvent(RunTime rt, Object target, ActionEvent event, Object params) {
    return null;
  }

  public IDynakey dynaGet(int nbr) {
    return null;
  }

  public int dynaGetCount() {
    return 0;
  }

  public int dynaGetWidth() {
    return 0;
  }

  public void dynaSelect(int nbr) {
  }

  public void dynaSetState(Frame frm, int mode) {
  }

  public Font getFont40() {
    return null;
  }

  public Font getFont60() {
    return null;
  }

  public IModal getModal() {
    return null;
  }

  public Component getModalParent() {
    return null;
  }

  public void setModal(IModal modal) {
  }

  public void showPanel(boolean editable, String homePath, boolean keepEmpty, IShowOption options) {
  }
  
}
