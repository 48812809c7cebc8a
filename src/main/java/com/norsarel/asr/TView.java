package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

/**
 * Transaction view: the table "table.transView" of the window, one row per sale or credit line
 * of the transaction. It remembers which item (Itemdata.index) each row shows, so the row the
 * operator selects can be turned back into an item (syncIndex) and an item into its row
 * (getTViewIndex).
 */
public class TView
{
  static final String TABLE = "table.transView";

  /**
   * Index of the item that the next row corrects (error correct); -1 when the next row is a
   * plain sale.
   */
  static int indexEC = -1;

  /** Item index shown by each row, in row order. */
  private static final List<Integer> rows = new ArrayList<Integer>();

  /**
   * Adds the row of the current item (Struc.itm): type 'S' sale or 'C' credit, mode 1 for a
   * credit line, then text, quantity, unit price (or rate), amount and a remark. An error
   * correct row is marked with a leading '-' and refers to the corrected item.
   */
  static void append(char type, int mode, String text, String qty, String price, String amount, String remark)
  {
    int index = Struc.itm.index;
    String mark = String.valueOf(type);

    // An error correct row uses the corrected item's index and a "-" mark. indexEC is cleared
    // here, so only this one row becomes a correction.
    if (indexEC >= 0) {
      index = indexEC;
      mark = "-" + type;
      indexEC = -1;
    }
    // The row is recorded even when no view is shown, so row positions stay in step with the
    // appended rows and getTViewIndex still answers.
    synchronized (rows) {
      rows.add(Integer.valueOf(index));
    }
    if (Struc.isTransViewAvailable() && Action.gui != null)
      Action.gui.dataViewAddData(8, new IGdPos.TableDataView(TABLE,
          new Object[] { mark, text, qty, price, amount, remark }, null), true);
  }

  /** Empties the view (new transaction). */
  static void clear()
  {
    synchronized (rows) {
      rows.clear();
    }
    indexEC = -1;
    if (Struc.isTransViewAvailable() && Action.gui != null)
      Action.gui.dataViewClear(8, new IGdPos.TableDataView(TABLE, null, true));
  }

  /** Brings the transaction view to the front. */
  static void select()
  {
    if (Struc.isTransViewAvailable() && Action.gui != null)
      Action.gui.dataViewSelect(8, new IGdPos.TableDataView(TABLE, null, true));
  }

  /**
   * Item index of the row selected in the view; when no row is selected, the index passed in
   * is returned unchanged.
   */
  static int syncIndex(int index)
  {
    if (!Struc.isTransViewAvailable() || Action.gui == null)
      return index;
    // The view is selected first because the window reports the selected row of the view it is
    // currently showing.
    select(); // the window tells the selected row of the view it shows
    Item selected = Action.gui.dataViewGetSelectedItem();
    if (selected == null)
      return index;
    synchronized (rows) {
      // A position outside the recorded rows falls back to the index passed in.
      if (selected.position >= 0 && selected.position < rows.size())
        return rows.get(selected.position).intValue();
    }
    return index;
  }

  /**
   * Row (0 based) showing the item of this index; -1 when no row shows it.
   */
  public static int getTViewIndex(int index)
  {
    synchronized (rows) {
      // indexOf gives the first row. An error correct row carries the corrected item's index, so
      // the original sale row is found rather than its correction.
      return rows.indexOf(Integer.valueOf(index));
    }
  }
}
