/*
 * GUI event that carries a clock reading, built from a date integer and a time integer that are
 * parsed together into one Date.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GuiStateClock extends GuiEvent {

   private final Date date;

   public GuiStateClock(int date, int time) {
      super("Gui.StateClock");
      Date d = null;
      // Each integer is padded on the left with zeros to six digits before parsing as yyMMdd
      // HHmmss. A time of 93005 becomes "093005", which is 09:30:05.
      try {
         d = new SimpleDateFormat("yyMMdd HHmmss").parse(Util.padLeft("" + date, 6, '0') + " " + Util.padLeft("" + time, 6, '0'));
      } catch (ParseException e) {
         // On a parse failure the error is logged and getDate returns null.
         Log.group(getClass()).error(e);
      }
      this.date = d;
   }

   public Date getDate() {
      return date;
   }

}
