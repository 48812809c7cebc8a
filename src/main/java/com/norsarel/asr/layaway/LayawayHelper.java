/*
 * Static date conversions built on DateHelper; the private constructor prevents instances.
 */
package com.norsarel.asr.layaway;

import com.norsarel.asr.layaway.json.DateHelper;

import java.util.Date;

import javax.xml.datatype.XMLGregorianCalendar;

public final class LayawayHelper extends DateHelper {
  private LayawayHelper() {
  }

  /**
   * Returns its argument unchanged, so callers can use toDate whether they hold a Date or an
   * XMLGregorianCalendar.
   */
  public static Date toDate(Date date){
    return date;
  }

  public static Date toDate(XMLGregorianCalendar date){
    return DateHelper.toDate(date);
  }
}
