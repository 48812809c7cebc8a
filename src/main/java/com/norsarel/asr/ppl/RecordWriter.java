package com.norsarel.asr.ppl;

import com.norsarel.jutils.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Provides writing records in data files
 * 
 */
public class RecordWriter extends RecordHandler {

  /**
   * File Constructor. Define name for the file which data will be inserted
   * 
   */
  public RecordWriter(String name, Map definition, String rowSeparator) {
    super(definition, rowSeparator);
    fileName = name;
  }

  /**
   * Output's type constructor
   * 
   */
  public RecordWriter(Map definition, String rowSeparator) {
    super(definition, rowSeparator);
    fileName = null;
  }

  /**
   * Open file for writting
   * 
   * @param append
   *          if true, adds the content to end of file; if false, erases the
   *          existing content
   */

  public void open(boolean append) throws IOException {
    if (fileName == null) {
      writer = new StringWriter();
    } else {
      writer = new FileWriter(fileName, append);
    }

  }

  /**
   * Open file for writting, append file
   */
  public void open() throws IOException {
    // Only this overload resets the appended-line counter. open(false) keeps the count from an
    // earlier session.
    open(true);
    size = 0;
  }

  /**
   * Close file
   */
  public void close() throws IOException {
    // The field is cleared before closing, so isOpen() reports false even when close() throws.
    Writer w = writer;
    writer = null;
    w.close();

  }

  /**
   * Set column value
   * 
   * @param column
   *          column name
   * @param value
   *          valued assigned
   */
  public void set(String column, Object value) {
    // A null value is ignored, and the column keeps its earlier value; call clear() to empty
    // columns.
    if (value != null) {
      Column c = (Column) super.getColumnMap().get(column);
      // Floating-point values are refused because decimal columns hold scaled integers (see the
      // decimal handling in RecordHandler.Column).
      if (value.getClass().equals(Double.class)) {
        throw new ClassCastException("Column \'" + column
                                     + "\' is a Double class");

      } else if (value.getClass().equals(Float.class)) {
        throw new ClassCastException("Column \'" + column
                                     + "\' is a Float class");
      } else if (value.getClass().equals(String.class)
                 && !c.getDefinition().getType().equals(String.class)) {

        if (c.getDefinition().getType().equals(Long.class)) {
          // Strings are converted to the column's declared type. A bad number throws
          // NumberFormatException from valueOf.
          value = Long.valueOf((String) value);
        }
        if (c.getDefinition().getType().equals(Integer.class)) {
          value = Integer.valueOf((String) value);
        }
        if (c.getDefinition().getType().equals(Short.class)) {
          value = Short.valueOf((String) value);

        }
        if (c.getDefinition().getType().equals(Boolean.class)) {
          value = Boolean.valueOf((String) value);

        }

        if (c.getDefinition().getType().equals(Date.class)) {
          try {
            value = new SimpleDateFormat(c.getDefinition().getDateformat())
                    .parse((String) value);
          } catch (ParseException e) {
            throw new RuntimeException("Error, parsing date: "
                                       + c.getDefinition().getDateformat()
                                       + ", " + value);
          }

        }
      }

      // Each value must exactly match the declared class. Subclasses and widened types such as an
      // Integer set into a Long column are rejected.
      if (!value.getClass().equals(c.getDefinition().getType())) {
        throw new ClassCastException("Column \'" + column + "\' wrong type"
                                     +

                                     ", set(" + value.getClass() + ") != "
                                     + c.getDefinition().getType());
      } else {
        c.setValue(value);
      }
    }
  }

  /**
   * Set an integer column value, stored as Long for Long columns
   */
  public void set(String column, int value) {
    Column c = (Column) super.getColumnMap().get(column);
    // Widens to Long when the column is a Long column, because set(String, Object) accepts only an
    // exact class match.
    if (c.getDefinition().getType().equals(Long.class)) {
      set(column, new Long(value));
    } else {
      set(column, new Integer(value));
    }

  }

  /**
   * Set a long column value
   */
  public void set(String column, long value) {
    set(column, new Long(value));
  }

  /**
   * Add line to the end of file. Build or retrieved string info columns
   * 
   */
  public void append() {
    try {
      writer.write(toString());
    } catch (Exception e) {
      Log.group(getClass()).error(e);
    }
    // Counts the line even if the write failed, because the error is only logged.
    size++;
  }

  /**
   * Debug current records data
   * 
   */

  public void log() {
    Object[] cols = super.getColumnMap().entrySet().toArray();
    for (int i = 0; i < cols.length; i++) {
      java.util.Map.Entry entry = (java.util.Map.Entry) cols[i];
      Log.group(getClass()).info(entry.getKey() + "->" + entry.getValue());
    }

  }

  /**
   * Return current line
   * 
   */
  public String toString() {
    // Columns are written in definition order, and the row separator ends every line.
    StringBuffer str = new StringBuffer();
    Column[] columns = super.getColumns();
    for (int i = 0; i < columns.length; i++) {
      str.append(columns[i].toString());
    }
    return str.toString() + getRowSeparator();
  }

  /**
   * get record size expected
   * 
   * @return record size expectfed
   */
  public int getRecordLength() {
    // This must match the width of toString for fixed-length files. It does not match when a pad
    // char is 0 or a date width differs from its pattern.
    int length = (getRowSeparator() != null) ? getRowSeparator().length() : 0;
    Column[] columns = super.getColumns();
    for (int i = 0; i < columns.length; i++) {
      length += columns[i].getLength();
    }
    return length;
  }

  public void clear() {
    Column[] columns = super.getColumns();
    for (int i = 0; i < columns.length; i++) {
      columns[i].setValue(null);
    }

  }

  public boolean isOpen() {
    return writer != null;
  }

  public int getSize() {
    return size;
  }

  public Writer getWriter() {
    return writer;
  }

  private int size = 0;

  private Writer writer = null;

  private final String fileName;
}
