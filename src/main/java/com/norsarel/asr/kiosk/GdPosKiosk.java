/*
 * Drives a kiosk-style POS screen with no dynakeys around a Gui frame built in init, which has to
 * run before the other calls because nearly all of them go through gui. Display calls record their
 * text in labelMap under "<call>.<line>" keys, which getDisplayText and getShortDisplayText read
 * back. Journal data goes to the Gui's journal text areas, and the currentTransactionInJournal
 * flag, refreshed by init and by the INIT_POS_1 event, picks which area is shown. getProperty
 * answers path queries whose second segment picks the topic, handing "main" paths to propertyMain
 * to walk the Gui component tree. The dynakey, font and most dataView methods do nothing or return
 * fixed values.
 */
package com.norsarel.asr.kiosk;

import com.norsarel.asr.Engine;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.IDynakey;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.IGdPos;
import com.norsarel.asr.IModal;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.Term;
import com.norsarel.asr.xui.XComponent;
import com.norsarel.asr.xui.XLabel;
import com.norsarel.asr.xui.XPanel;
import com.norsarel.asr.xui.XTextArea;
import com.norsarel.jutils.Log;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Kiosk screen without dynakeys; most display calls only store their text in labelMap under keys
 * like "dspDisplay.<line>", and only dspShopper and dspDisplay also update a visible label of that
 * name (the price inquiry's dialog shows display lines 1 and 2: the item's text and price).
 */
public class GdPosKiosk implements IGdPos, IEventListener {

  /**
   * Last text written by each display call, kept even when no visible label matches, so
   * getDisplayText and getShortDisplayText can return it; an unwritten key reads back as null.
   */
  private Map<String, String> labelMap = new HashMap<String, String>();
  private Gui gui;
  /**
   * A non-null modal also makes the "idle" property report true.
   */
  private IModal modal;
  /**
   * When true, journal lines are also added to the current-transaction area, and that area is the
   * card shown.
   */
  private boolean currentTransactionInJournal;

  @Override
  public void init(String title, GraphicsConfiguration gc, Map options) {
    gui = new Gui(title, gc);
    RunTime.addEventListener(this);
    // A kiosk built by a theme switch comes after INIT_POS_1: it takes the setting here.
    currentTransactionInJournal = Term.isShowOnlyCurrentTransactionInJournal();
  }

  @Override
  public Component getComponent() {

    return gui;
  }

  @Override
  public Frame getFrame() {
    return gui;
  }

  @Override
  public Dimension getActualSize() {
    return gui.getSize();
  }

  @Override
  public Button getIdleObject() {
    return gui.getIdleObject();
  }

  @Override
  public IModal getModal() {
    return modal;
  }

  @Override
  public void setModal(IModal modal) {
    if (modal == null) {
      this.modal = null;
    } else {
      this.modal = modal;
    }
  }

  /**
   * Resolves properties under path[1] == "main"; an unmatched path gives null. Example:
   * {"x","main","sale","total","size"} goes from the main panel to its child "sale", then that
   * panel's child "total", and returns its width and height as doubles, such as "120.0,40.0".
   */
  public String propertyMain(String[] path) {
    IGdPos pos = this;

    if (path.length == 3 && path[2].equals("visible")) {
      return "" + (gui.isVisible() && gui.isShowing());
    }

    if (path.length == 3 && (path[2].equals("title") || path[2].equals("text"))) {
      return gui.getTitle();
    }

    if (path.length >= 3 && path[2].equals("modal")) {
      if (path.length == 4 && path[3].equals("class")) {
        // An XModal is reported by its own name, so two XModals of one Java class can still be
        // told apart.
        if (getModal() instanceof XModal) {
          // Modal class is reported as "com.norsarel.asr." followed by the modal's own name, not its
          // Java class.
          return "com.norsarel.asr." + ((XModal) pos.getModal()).getName();
        }
        return pos.getModal() == null ? null : pos.getModal().getClass().getName();
      }
      if (path.length == 4 && path[3].equals("visible")) {
        return "" + (pos.getModal() != null);
      }
      if (pos.getModal() instanceof Dialog && path.length == 4 && path[3].equals("title")) {
        return ((Dialog) pos.getModal()).getTitle();
      }
      if (pos.getModal() instanceof XModal && path.length == 4 && path[3].equals("title")) {
        return ((XModal) pos.getModal()).getTitle();
      }
    } else if (path.length >= 3) {
      XComponent c = gui.getMainPanel();
      int i = 0;
      // Walks every segment but the last, which names the attribute to read; the loop stops early
      // if a search yields null.
      for (i = 2; c != null && i < path.length - 1; i++) {
        if (path[i].equals("$")) {
          // "$" stands for the panel the Gui has selected; the name is written back into the
          // caller's array.
          path[i] = gui.getSelectedPanel().getName();
        }

        if (path[i].equals("*") && i < path.length - 1) {
          i++;
          // "*" takes the following segment as a name to search for at any depth, so intermediate
          // panels need not be listed.
          c = c.deepSearch1(null, path[i]);
        } else {
          boolean found = false;
          for (int j = 0; j < c.getContainer().getSize(); j++) {
            if (c.getContainer().get(j).getName().equals(path[i])) {
              c = c.getContainer().get(j);
              found = true;
              break;
            }
          }
          if (!found) {
            // An unmatched name leaves i short of the last segment, so the check below fails and
            // null is returned.
            break;
          }
        }
      }
      // Only a walk that consumed every segment and reached a component other than the main panel
      // itself may answer.
      if (i == path.length - 1 && c != null && c != gui.getMainPanel()) {
        JComponent comp = c.getComponent();
        // A component that is not showing has no screen location, so this case falls through and
        // yields null.
        if (path[path.length - 1].equals("location") && comp.isShowing()) {
          return comp.getLocationOnScreen().x + "," + comp.getLocationOnScreen().y;
        }
        if (path[path.length - 1].equals("size")) {
          return comp.getSize().getWidth() + "," + comp.getSize().getHeight();
        }
        if (path[path.length - 1].equals("name")) {
          return c.getName();
        }
        if (path[path.length - 1].equals("class")) {
          return c.getClass().getName();
        }
        if (path[path.length - 1].equals("visible")) {
          return "" + (comp.isVisible() && comp.isShowing() && comp.isDisplayable());
        }
      }
    }

    return null;
  }

  @Override
  public String getProperty(String[] path) {
    boolean debug = false;
    RunTime runtime = RunTime.get();

    StringBuffer tmp = new StringBuffer();
    for (int i = 0; i < path.length; i++) {
      tmp.append(path[i] + ".");
    }

    if (debug)
      Log.group(getClass()).info("Get: " + tmp.toString());

    String str;
    // path[0] is not examined; path[1] selects the topic.
    if (path.length > 1 && path[1].equals("main")) {
      str = propertyMain(path);
      if (debug)
        Log.group(getClass()).info("Value: " + str);
      return str;
    }
    if (path.length > 1 && path[1].equals("dynakey")) {

    }
    if (path.length > 1 && path[1].equals("version")) {
      str = Engine.getInstance().getVersion();
      if (debug)
        Log.group(getClass()).info("Value: " + str);
      return str;
    }
    if (path.length > 1 && path[1].equals("visible")) {
      // Unlike the "main.visible" check, this also needs the frame to be the active window.
      str = "" + (gui.isVisible() && gui.isActive());
      if (debug)
        Log.group(getClass()).info("Value: " + str);
      return str;
    }
    if (path.length == 2 && path[1].equals("idle")) {
      // A modal counts as idle here; "event-idle" below reports the engine's state alone.
      str = Boolean.toString(Engine.getInstance().isIdle() || getModal() != null);
      if (debug)
        Log.group(getClass()).info("Value: " + str);
      return str;
    }
    if (path.length == 2 && path[1].equals("event-idle")) {
      str = Boolean.toString(Engine.getInstance().isIdle());
      if (debug)
        Log.group(getClass()).info("Value: " + str);
      return str;
    }
    if (path.length == 3 && path[1].equals("transactionNumber")) {
      str = "";
      // path[2] is parsed as a number choosing one of six counters, 1 to 6; any other number
      // leaves "", and text that is not a number throws NumberFormatException.
      if (new Integer(path[2]) == 1) {
        str = Integer.toString(runtime.terminal.getTransactionNumber());
      }
      if (new Integer(path[2]) == 2) {
        str = Integer.toString(runtime.transaction.getTranFiscal());
      }
      if (new Integer(path[2]) == 3) {
        str = Integer.toString(runtime.transaction.getZFiscal());
      }
      if (new Integer(path[2]) == 4) {
        str = Integer.toString(runtime.terminal.getTerminalNumber());
      }
      if (new Integer(path[2]) == 5) {
        str = Integer.toString(runtime.terminal.getSto_nbr());
      }
      if (new Integer(path[2]) == 6) {
        str = Integer.toString(runtime.terminal.getSrv_nbr());
      }
      if (debug)
        Log.group(getClass()).info("Value: " + str);
      return str;
    }

    if (path.length == 4 && path[1].equals("event") && path[2].equals("keylock")) {
      EventQueue queue = gui.getToolkit().getSystemEventQueue();
      // The keylock command "LCK" plus path[3] is posted as an action from the idle button and
      // runs later on the AWT event thread; the empty reply comes back at once.
      queue.postEvent(new ActionEvent(gui.getIdleObject(), ActionEvent.ACTION_PERFORMED, "LCK" + path[3]));
      str = "";
      if (debug)
        Log.group(getClass()).info("Value: " + str);
      return str;
    }

    if (path.length == 3 && path[1].equals("event") && path[2].equals("text")) {
      str = runtime.getEngine().getEventName();
      if (debug)
        Log.group(getClass()).info("Value: " + str);
      return str;
    }
    if (path.length == 3 && path[1].equals("event") && path[2].equals("exit")) {
      // The stop runs on its own thread about a second later, so this call returns its reply
      // before the engine stops.
      new Thread(new Runnable() {
        @Override
        public void run() {
          Thread.currentThread().setName("Exit Pos Thread");
          try {
            Thread.sleep(1000);
          } catch (Exception ex) {
          }
          Engine.getInstance().eventStop(-1);
        }
      }).start();
      str = "Shuting down";
      if (debug)
        Log.group(getClass()).info("Value: " + str);
      return str;
    }
    Log.group(getClass()).error("Not defined");

    return null;
  }

  @Override
  public Component getModalParent() {
    return null;
  }

  @Override
  public void dataViewAddData(int dataView, IDataView data, boolean down) {
    XTextArea area;
    Log.group(getClass()).debug("DataView::Add(" + dataView + "," + data + ")");
    try {
      // Only views with bit 0 set take data: dataView 3 adds the line, dataView 2 returns at once,
      // though the finally block still logs the exit.
      if ((dataView & 1) == 0) {
        return;
      }
      // If current transaction, then show at inner panel, allso at all transaction area.
      // If current transaction not enable, then all data goes to all transaction journal
      area = gui.getJournalArea();
      if (area != null) {
        // Every added line goes to the all-transactions journal whatever the flag.
        area.add(data.toStringData());
      }

      if (currentTransactionInJournal) {
        area = gui.getJournalTransactionArea();
        if (area != null) {
          area.add(data.toStringData());

        }
      }

      // Clears the stored main picture name, so the journal takes its place.
      dspMainPicture(null);

      showJournalPanel();
    } finally {
      Log.group(getClass()).debug("DataView::Add Exit");
    }
  }

  /**
   * Flips the journal panel's CardLayout to the card named after the area chosen by
   * currentTransactionInJournal; the panel's layout has to be a CardLayout or the cast throws.
   */
  private void showJournalPanel() {
    // Get panel
    XPanel panel = gui.getJournalMain();
    // get data to show in panel.
    XTextArea area;
    if (currentTransactionInJournal) {
      area = gui.getJournalTransactionArea();
    } else {
      area = gui.getJournalArea();
    }
    if (area != null && panel != null) {
      ((CardLayout) panel.getComponent().getLayout()).show(panel.getComponent(), area.getName());
    }
  }

  @Override
  public void dataViewClear(int dataView, IDataView data) {
    // dataView 0 or any value with bit 0 set clears only the current-transaction area; the
    // all-transactions journal keeps its lines.
    if (dataView == 0 || (dataView & 1) != 0) {
      if (gui.getJournalTransactionArea() != null) {
        gui.getJournalTransactionArea().clear();
      }
    }
  }

  @Override
  public void dataViewErrorCorrectItem() {
  }

  @Override
  public Item dataViewGetSelectedItem() {
    return null;
  }

  @Override
  public boolean dataViewIsLastSelected() {
    return true;
  }

  @Override
  public boolean dataViewIsVoided() {
    return false;
  }

  @Override
  public void dataViewRefresh() {
  }

  @Override
  public int dataViewRoll(boolean down) {
    return 0;
  }

  @Override
  public void dataViewSelect(int dataView, IDataView data) {
  }

  @Override
  public void dataViewSetOption(int option, Object object) {
  }

  @Override
  public void dispose() {
    gui.dispose();
  }

  @Override
  public void dspDisplay(int line, String data) {
    // Stored before the label lookup, so getDisplayText returns the text even when the screen has
    // no matching label.
    labelMap.put("dspDisplay." + line, data);
    XLabel label = gui.getLabel("dspDisplay." + line);
    if (label != null) {
      Log.group(getClass()).info("dspDisplay." + line + ": " + data);
      label.setLabel(data);
    }
  }

  @Override
  public void dspDisplaySetAllert(int line, int param) {
  }

  @Override
  public void dspMainPicture(String name) {
    // The picture calls keep one slot each, always under index 0.
    labelMap.put("dspMainPicture." + 0, name);
  }

  @Override
  public void dspNotes(int line, String data) {
    labelMap.put("dspNotes." + line, data);
  }

  @Override
  public void dspPicture(String name) {
    labelMap.put("dspPicture." + 0, name);
  }

  @Override
  public void dspPoints(String data) {
    labelMap.put("dspPoints." + 0, data);
  }

  @Override
  public void dspShopper(int line, String data) {
    labelMap.put("dspShopper." + line, data);
    // Logged for every call, unlike dspDisplay, which logs only when a label exists.
    Log.group(getClass()).info("dspShopper." + line + ": " + data);
    XLabel label = gui.getLabel("dspShopper." + line);
    if (label != null) {
      label.setLabel(data);
    }
  }

  @Override
  public void dspShort(int line, String data) {
    labelMap.put("dspShort." + line, data);
  }

  @Override
  public void dspStatus(int nbr, String data, boolean enabled, boolean alerted) {
    labelMap.put("dspStatus." + nbr, data);
  }

  @Override
  public void dspSymbol(String data) {
    labelMap.put("dspSymbol." + 0, data);
  }

  @Override
  public IDynakey dynaGet(int index) {
    // Reports no dynakeys: none to fetch, a count of zero and a width of zero.
    return null;
  }

  @Override
  public int dynaGetCount() {
    return 0;
  }

  @Override
  public int dynaGetWidth() {
    return 0;
  }

  @Override
  public void dynaSelect(int ind) {
  }

  @Override
  public void dynaSetState(Frame frame, int state) {
  }

  @Override
  public void feedBack(KeyEvent e) {
    gui.feedback(e);
  }

  @Override
  public String getDisplayText(int line) {
    return labelMap.get("dspDisplay." + line);
  }

  @Override
  public Font getFont40() {
    return null;
  }

  @Override
  public Font getFont60() {
    return null;
  }

  @Override
  public String getShortDisplayText(int line) {
    return labelMap.get("dspShort." + line);
  }

  @Override
  public boolean isShortDisplayShowing(int line) {
    return false;
  }

  @Override
  public boolean isStatusEmpty(int nbr) {
    return false;
  }

  @Override
  public void show() {
    gui.setVisible(true);
  }

  @Override
  public EventResponse onEvent(RunTime runtime, Object source, com.norsarel.asr.ActionEvent name, Object value) {
    if (name.equals(com.norsarel.asr.ActionEvent.INIT_POS_1)) {
      Term terminal = RunTime.get().terminal;
      // Re-reads the journal setting on POS initialization, since it may differ from the value
      // read in init.
      currentTransactionInJournal = Term.isShowOnlyCurrentTransactionInJournal();
    }
    return null;
  }

  public void dataViewSelectItem(int index) {
  }

  public void showPanel(boolean showContingency, String title, boolean transactionScanner,
          IShowOption option) {
  }

}
