package com.norsarel.asr;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Native selection dialog: a title and a list of "key.text" rows. Choosing a row (keys, click)
 * copies its key into the input; a double click acts as ENTER.
 */
public class SelDlg extends ModalSelection
{
  /** Visible rows of the list. */
  private static final int ROWS = 10;

  private final GdLabel title = new GdLabel(null, 1);
  final List list = new List(ROWS, false);

  public SelDlg(String title)
  {
    super("PoS Selection");
    super.setFont(Action.gui.panel.getFont60());
    this.title.setText(title);
    this.title.setFont(Action.gui.panel.getFont40());
    this.list.setFont(Action.gui.panel.getFont40());
    // keys go to the dialog (processLocalKeyEvent), never straight to the list
    this.list.setFocusable(false);
    add(Border.around(this.title, -3), BorderLayout.NORTH);
    add(this.list, BorderLayout.CENTER);

    this.list.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e)
      {
        // With no row selected, nothing is echoed.
        if (getSelectedIndex() >= 0)
          itemEcho(-1);
      }
    });
    // a double click (or ENTER inside the list) chooses the row
    this.list.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        // 13 is the carriage-return code, so a double click feeds the same ENTER key as the
        // keyboard and then runs the modal step.
        code = 13;
        input.setKey(13);
        modalMain(0);
      }
    });
  }

  /**
   * Row "key.text", the key edited to the given width.
   */
  @Override
  public void add(int rows, String key, String val)
  {
    // The base class is updated first so its rows stay in step with the visible list.
    super.add(rows, key, val);
    // rows is the width the key is edited to, not a row count. A null val shows the key and its
    // dot only.
    String tag = FmtIo.editTxt(key, rows) + ".";
    list.add(val == null ? tag : tag + val);
  }

  @Override
  public void update(int ind, int row, String col, String val)
  {
    // The row argument is the key width, as in add.
    String tag = FmtIo.editTxt(col, row) + ".";
    list.replaceItem(val == null ? tag : tag + val, ind);
    itemEcho(ind);
  }

  @Override
  public int getSelectedIndex()
  {
    return list.getSelectedIndex();
  }

  @Override
  public void makeVisible(int i)
  {
    list.makeVisible(i);
  }

  /**
   * Keeps the first newSize rows.
   */
  @Override
  public void setSize(int newSize)
  {
    // Removes rows from the end. A zero or negative size empties the list, and the count check
    // ends the loop there.
    while (list.getItemCount() > newSize && list.getItemCount() > 0)
      list.remove(list.getItemCount() - 1);
  }

  @Override
  public int getRows()
  {
    return list.getRows();
  }

  @Override
  public Component getList()
  {
    return list;
  }

  @Override
  public void deselect(int index)
  {
    list.deselect(index);
  }

  @Override
  public void select(int index)
  {
    list.select(index);
  }

  @Override
  public void delete(int index)
  {
    // An index outside the list is ignored instead of failing.
    if (index >= 0 && index < list.getItemCount())
      list.remove(index);
  }

  @Override
  public int getItemCount()
  {
    return list.getItemCount();
  }

  /** Row text; null for an index outside the list. */
  @Override
  public String getItem(int i)
  {
    return i >= 0 && i < list.getItemCount() ? list.getItem(i) : null;
  }
}
