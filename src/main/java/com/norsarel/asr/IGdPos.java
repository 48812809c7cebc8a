/*
 * Declares an AWT-based display contract together with the small value types passed through it.
 * Callers send text to numbered displays, feed rows to a data viewer as IDataView objects (plain
 * strings or table rows), and open panels whose content travels as an IShowOption payload: lists
 * of buttons, labels or images, or a single image file. The int constants group values for alert
 * kinds, data-viewer types and options, and row options. Modal handling, dynakeys, fonts and the
 * frame are also reached through this interface.
 */
package com.norsarel.asr;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IGdPos {
  /**
   * Immutable wrapper around a display index; the fourteen DSP_DISPLAY constants below cover
   * indexes 0 through 13, and any other index can still be built through the public constructor.
   */
  public static class Display {
    public final int display;

    public Display(int d) {
      this.display = d;
    }
  }
  public final static Display DSP_DISPLAY_0= new Display(0);
  public final static Display DSP_DISPLAY_1= new Display(1);
  public final static Display DSP_DISPLAY_2= new Display(2);
  public final static Display DSP_DISPLAY_3= new Display(3);
  public final static Display DSP_DISPLAY_4= new Display(4);
  public final static Display DSP_DISPLAY_5= new Display(5);
  public final static Display DSP_DISPLAY_6= new Display(6);
  public final static Display DSP_DISPLAY_7= new Display(7);
  public final static Display DSP_DISPLAY_8= new Display(8);
  public final static Display DSP_DISPLAY_9= new Display(9);
  public final static Display DSP_DISPLAY_10= new Display(10);
  public final static Display DSP_DISPLAY_11= new Display(11);
  public final static Display DSP_DISPLAY_12= new Display(12);
  public final static Display DSP_DISPLAY_13= new Display(13);
  /**
   * Alert kinds whose names match the dspAllertType parameter of dspDisplaySetAllert; NONE is 0.
   */
  public final static int DSP_ALLERT_TYPES_NONE = 0;
  public final static int DSP_ALLERT_TYPES_BASIC = 1;
  public final static int DSP_ALLERT_TYPES_PROGRESS = 2;
  
  /**
   * JOURNAL, MISC, TENDER and TABLE each hold one distinct bit (1, 2, 4, 8), while ALL is 0 and so
   * carries no bit of its own.
   */
  public static final int T_DATA_VIEWER_ALL    =0;
  public static final int T_DATA_VIEWER_JOURNAL=1;
  public static final int T_DATA_VIEWER_MISC   =2;
  public static final int T_DATA_VIEWER_TENDER =4;
  public static final int T_DATA_VIEWER_TABLE  =8;
  public static final int O_DATA_VIEWER_SCROLLBAR=1;
  public static final int O_DATA_VIEWER_BOUNCER  =2;

  /**
   * Row options are sequential rather than bits: GRID_LINE is 3, which equals UNDER_LINE |
   * FONT_RED, so they have to be compared by equality, not masked.
   */
  public static final int OPTION_ROW_UNDER_LINE=1;
  public static final int OPTION_ROW_FONT_RED=2;
  public static final int OPTION_ROW_GRID_LINE=3;

  public interface IDataView {
    public String toStringData();
  }

  /**
   * Data-viewer row holding a single string; its refresh flag is true unless the two-argument
   * constructor sets it.
   */
  public class StringDataView implements IDataView {
    private final String data;
    private final boolean refresh;

    public StringDataView(String data) {
      this.data=data;
      this.refresh=true;
    }

    /**
     * The legacy argument is stored as the refresh flag, so passing false yields a row whose
     * getRefresh returns false.
     */
    public StringDataView(String data,boolean legacy) {
      this.data=data;
      this.refresh=legacy;
    }

    public String toStringData() {
      return this.data;
    }
    
    @Override
    public String toString() {
    	return data;
    }

    public boolean getRefresh() {
      return refresh;
    }
  }

  /**
   * Data-viewer row for a named table: either a status-only row with no data, where the caller
   * sets the empty flag, or a row of cell objects, for which empty is fixed to false.
   */
  public class TableDataView implements IDataView {
    private final String tableName;
    private final Object[] data;
    private final String status;
    private final boolean empty;
    private final boolean refresh;

    /**
     * Leaves data null, so toStringData returns an empty string and getRow returns null.
     */
    public TableDataView(String tableName,String status, boolean empty) {
      this.tableName=tableName;
      this.status=status;
      this.empty=empty;
      this.data=null;
      this.refresh=true;
    }

    public TableDataView(String tableName, Object[] data,String status) {
      this.data=data;
      this.tableName=tableName;
      this.status=status;
      this.empty=false;
      this.refresh=true;
    }

    /**
     * Same as the previous constructor except that legacy becomes the refresh flag.
     */
    public TableDataView(String tableName, Object[] data,String status,boolean legacy) {
      this.data=data;
      this.tableName=tableName;
      this.status=status;
      this.empty=false;
      this.refresh=legacy;
    }

    /**
     * Joins the cells with single spaces through StringBuffer.append(Object), so a null cell
     * prints as "null": {"A", 3, null} gives "A 3 null", and an empty array gives "".
     */
    public String toStringData() {
      if (data==null) {
        return "";
      }
      StringBuffer bf=new StringBuffer();
      for (int i=0;i<data.length;i++) {
        bf.append(data[i]);
        if (i<data.length-1) {
          bf.append(" ");
        }
      }
      return bf.toString();
    }
    
    @Override
    public String toString() {
    	return toStringData();
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this row and
     * in toStringData.
     */
    public Object[] getRow() {
      return this.data;
    }

    public String getTableName() {
      return tableName;
    }

    public String getStatus() {
      return status;
    }

    /**
     * True only when the status-only constructor was given true.
     */
    public boolean isEmpty() {
      return empty;
    }

    public boolean getRefresh() {
      return refresh;
    }
  }

  public void init(String device, GraphicsConfiguration gc, Map options);
  public String getDisplayText(int display);
  public String getShortDisplayText(int display);
  public boolean isShortDisplayShowing(int display);
  public boolean isStatusEmpty(int display);
  
  public Component getComponent();

  public Component getModalParent();

  public Dimension getActualSize();

  public String getProperty(String name[]);

  public void setModal(IModal modal);

  public IModal getModal();

  public Frame getFrame();

  public Button getIdleObject();

  public void dispose();

  public void show();

  public void feedBack(KeyEvent e);

  public void dspDisplaySetAllert(int dspDisplaySetAllert,int dspAllertType);
  
  public void dspDisplay(int display, String text);

  public void dspNotes(int display, String text);

  public void dspShort(int display, String text);

  public void dspShopper(int display, String text);

  public void dspPicture(String fileName);

  public void dspPoints(String points);

  public void dspSymbol(String symbolName);
  
  public void dspStatus(int status, String text, boolean env, boolean bip);

  public void dspMainPicture(String mainPicture);

  public void dataViewSetOption(int option, Object value);

  public int dataViewRoll(boolean up);

  public boolean dataViewIsLastSelected();

  public void dataViewErrorCorrectItem();

  public boolean dataViewIsVoided();

  public Item dataViewGetSelectedItem();

  public void dataViewSelectItem(int i);

  public void dataViewRefresh();

  public void dataViewAddData(int type, IDataView data, boolean wait);

  public void dataViewClear(int type, IDataView data);

  public void dataViewSelect(int type, IDataView data);

  /**
   * Marker interface with no methods; the classes that follow implement it to carry the panel
   * content handed to showPanel.
   */
  public interface IShowOption {
  }

  /**
   * Two parallel lists in which index i of buttons pairs with index i of values; both are public
   * and mutable, so any direct edit has to keep their lengths equal.
   */
  public class ShowButtons implements IShowOption {
    public final List<String> buttons=new ArrayList();
    public final List<String> values=new ArrayList();

    public ShowButtons add(String button, String value) {
      buttons.add(button);
      values.add(value);
      return this;
    }
    
    /**
     * Replaces all contents and names each button key, a dot and its index: set("k", {"x", "y"})
     * leaves buttons ["k.0", "k.1"] and values ["x", "y"]. Both lists are cleared before the loop,
     * so a null array leaves them empty when the NullPointerException is thrown.
     */
    public ShowButtons set(String key, String values[]) {
      this.values.clear();
      this.buttons.clear();
      for (int i=0;i<values.length;i++) {
        this.values.add(values[i]);
        this.buttons.add(key+"."+i);
      }
      return this;
    }
  }

  /**
   * Panel content made of one image file name, which toString also returns.
   */
  public class ShowImage implements IShowOption {
    public final String fileName;

    public ShowImage(String fileName) {
      this.fileName=fileName;
    }

    @Override
    public String toString() {
      return fileName;
    }
  }

  /**
   * Three parallel lists; alerts holds one flag per label.
   */
  public class ShowLabels implements IShowOption {
    public final List<String> labels=new ArrayList();
    public final List<String> values=new ArrayList();
    public final List<Boolean> alerts=new ArrayList();

    /**
     * Labels added one at a time are never flagged as alerts.
     */
    public ShowLabels add(String label, String value) {
      labels.add(label);
      values.add(value);
      alerts.add(false);
      return this;
    }

    public ShowLabels set(String key, String values[]) {
      return set(key, values, null);
    }

    /**
     * Rebuilds all three lists, naming labels key.0, key.1 and so on; flags missing from a short
     * or null alert array default to false, so values {"a", "b", "c"} with alerts {true} give
     * alerts [true, false, false].
     */
    public ShowLabels set(String key, String values[], boolean alerts[]) {
      this.values.clear();
      this.labels.clear();
      this.alerts.clear();
      for (int i=0;i<values.length;i++) {
        this.values.add(values[i]);
        this.labels.add(key+"."+i);
        boolean alert=false;
        if (alerts!=null && i<alerts.length) {
          alert=alerts[i];
        }
        this.alerts.add(alert);
      }
      return this;
    }
  }

  /**
   * Same pairing and key.i naming as ShowButtons, with panel names in place of button names.
   */
  public class ShowImages implements IShowOption {
    public final List<String> panels=new ArrayList();
    public final List<String> values=new ArrayList();

    public ShowImages add(String panel, String value) {
      panels.add(panel);
      values.add(value);
      return this;
    }

    public ShowImages set(String key, String values[]) {
      this.values.clear();
      this.panels.clear();
      for (int i=0;i<values.length;i++) {
        this.values.add(values[i]);
        this.panels.add(key+"."+i);
      }
      return this;
    }
  }

  /**
   * @param f pasa a visible el panel especificado, en f es donde va el key de la traduccion, en
   * modal es para determinar si va a ocultar el panel luego de pulsar una tecla
   */
  public void showPanel(boolean visible,String f, boolean modal, IShowOption option);

  public void dynaSelect(int num);
  public int dynaGetWidth();
  public int dynaGetCount();
  public IDynakey dynaGet(int index);
  public void dynaSetState(Frame frame, int st);
  
  public Font getFont40();
  public Font getFont60();
}
