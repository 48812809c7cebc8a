/*
 * Buffers per-key sales totals for one SlsIo and writes them, sorted by key, to a log4j logger
 * named sales_total_ plus the lower-cased id. add collects entries only while
 * Engine.isErisEnabled() is true and a usable logger exists. write logs a transaction header, then
 * one line per entry, then clears the buffer; reset just discards it. The text on each line is
 * read back from the SlsIo file at a fixed column range.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class TableSalesLogger {

  static class Sale {
    final int rec, key, blk, items;
    final long total;

    Sale(int rec, int key, int blk, int items, long total) {
      this.rec = rec; this.key = key; this.blk = blk; this.items = items; this.total = total;
    }
  }

  private final List<Sale> totalSales = new ArrayList<Sale>();
  private final File file;
  public final String id;
  private final int offsetToText, textLength;
  private final Logger logger;
  
  public TableSalesLogger(SlsIo slsIo, int offsetToText, int textLength) {
    this.textLength = textLength;
    this.offsetToText = offsetToText;
    this.id = slsIo.id;
    this.file = slsIo.pathfile;
    this.logger = get("sales_total_" + id.toLowerCase());
  }

  /**
   * Returns null unless the logger has an appender of the same name and INFO enabled; a null
   * logger makes add and write do nothing beyond clearing the buffer.
   */
  private Logger get(String name) {
    Logger logger = Logger.getLogger(name);
    if (logger.getAppender(name) != null && logger.isInfoEnabled()) {
      return logger;
    }
    return null;
  }

  public void add(int rec, int key, int blk, int items, long total) {
    if (Engine.isErisEnabled()) {
      // key 907 is never logged
      if (key == 907) return;

      if (logger != null) {
        Sale sale = new Sale(rec, key, blk, items, total);
        totalSales.add(sale);
      }
    }
  }

  private void log(Sale sale) {
    String text = getRecordText(sale);
    String k = "" + sale.key;
    // Keys under four digits are zero-padded, and keys of at most four digits get a trailing
    // space, e.g. 42 becomes "0042 "; longer keys are used unchanged.
    if(k.length()<4){
      k = Util.padLeft(k,4,'0') + " ";
    } else if(k.length()==4){
      k=  k + " ";
    }
    if (text == null) text = "";
    StringBuilder s = new StringBuilder();
    s.append(" " + k + ":" + Util.pad(text, 20, ' ', false));
    s.append(":" + sale.blk);
    s.append(":" + sale.items);
    s.append(":" + sale.total);
    logger.info(s.toString());
  }

  /**
   * Rereads the file from the start for every sale and returns columns offsetToText up to
   * offsetToText+textLength of zero-based line rec; returns null when offsetToText is not
   * positive, the file has too few lines, or reading fails.
   */
  private String getRecordText(Sale sale) {
    if (offsetToText > 0) {
      BufferedReader br = null;
      try {
        br = new BufferedReader(new FileReader(file));
        String line = "";
        for (int l = 0; line != null; l++) {
          line = br.readLine();
          if (line != null && l == sale.rec) {
            return line.substring(offsetToText, offsetToText + textLength);
          }
        }
      } catch (IOException e) {
        Log.group(getClass()).error(e);
      } finally {
        if (br != null)
          try {
            br.close();
          } catch (IOException e) {
          }
      }
    }
    return null;
  }

  public void write() {
    if (logger != null) {
      try {
        if (totalSales.size() > 0) {
          // The transaction number is zero-padded to four digits, e.g. 7 gives TRX=0007.
          logger.info("> TRX=" + Util.padLeft("" + RunTime.get().terminal.getTransactionNumber(), 4, '0'));
          Collections.sort(totalSales, new Comparator<Sale>() {
            public int compare(Sale a, Sale b) {
              return Integer.valueOf(a.key).compareTo(Integer.valueOf(b.key));
            }
          });
          for (final Sale sale : totalSales)
            log(sale);
        }
      } catch (RuntimeException e) {
        Log.group(getClass()).error(e);
      }
    }
    // Cleared even when logging is off or has failed, so entries don't carry into the next write.
    totalSales.clear();
  }

  public void reset() {
    totalSales.clear();
  }

}
