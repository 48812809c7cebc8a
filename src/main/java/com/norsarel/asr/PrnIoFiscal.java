/*
 * Sends terminal output to the Fiscal printer singleton. Text is printed only while the printer
 * reports state 9, and lines are laid out for each station's column width. By default the class
 * opens two JavaPOS cash drawers and checks them together with the fiscal printer's own drawer.
 * When the asr.CashDrawerFiscal property is true, no drawer devices are opened and every drawer
 * call goes through the fiscal printer.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import jpos.CashDrawer;
import jpos.FiscalPrinterConst;
import jpos.JposException;
import jpos.POSPrinterConst;

import org.apache.log4j.Level;

class PrnIoFiscal extends PosIo
    implements POSPrinterConst, FiscalPrinterConst {

    /**
     * The slip width is replaced in init by the printer's slip line width when that value is
     * positive.
     */
    int recColumns = 42, jrnColumns = 42, slpColumns = 66;
    CashDrawer drw1, drw2;
    boolean cashDrawerFiscal = false;
    String logo = System.getProperty("LOGO");

  //////////////////////////////////////////////////////////////////
  PrnIoFiscal(Device dev) {

    // The comparison ignores case, so "TRUE" also selects fiscal drawer mode. The device names are
    // the base name plus "1" or "2", which gives "CashDrawer.1" by default.
    if (System.getProperty("asr.CashDrawerFiscal", "false").compareToIgnoreCase("true") == 0) {
            // the cash drawer is handled through the fiscal printer
        cashDrawerFiscal = true;
    } else  {
        // opens both cash drawers
        try {
            drw1 = new CashDrawer();
            jposOpen(System.getProperty("asr.CashDrawerBaseName", "CashDrawer.")+"1", drw1, false);
        } catch (JposException je) {
            // An open failure is handed to jposError without abort. drw1 still refers to the
            // created object, and later calls test it with jposActive or catch its errors.
            jposError(je, drw1, false);
        }
        try {
            drw2 = new CashDrawer();
            jposOpen(System.getProperty("asr.CashDrawerBaseName", "CashDrawer.")+"2", drw2, false);
        } catch (JposException je) {
            jposError(je, drw2, false);
        }
    }
  }

  //////////////////////////////////////////////////////////////////
  void stop() {
    jposClose(drw1);
    jposClose(drw2);
  }

  //////////////////////////////////////////////////////////////////
  int init(int id) {

    // Bit 2 is always set and bit 4 is added with a slip station; for example, init(1) returns 3,
    // or 7 when a slip is present.
    id |= 2;

    if (Fiscal.getInstance().getSlipStation()) {
        id |= 4; // only if the printer support slip

        int columns = Fiscal.getInstance().getSlpLineChars();

        Log.group(this.getClass()).info("Slip Columns: " + columns);
        // A non-positive reported width keeps the default of 66 slip columns.
        if (columns > 0 )
            slpColumns = columns;
    }
    return id;
  }
  
  void error(JposException je, boolean abort) {
  }

  //////////////////////////////////////////////////////////////////
  public void write(int dev, String buf) {

    try {
        // A ValidationRePrintException is only logged here; callers that need it use the
        // three-argument form.
        write(dev, buf, false);
    } catch (ValidationRePrintException e) {
        Log.group(this.getClass()).info(e);
    }

  }

  public void write(int dev, String buf, boolean exceptionOnError) throws ValidationRePrintException {

    // In any printer state other than 9, the text is dropped without notice.
    if (Fiscal.getInstance().getPrinterState() == 9) {
        Fiscal.getInstance().printNormal(buf,exceptionOnError);
    }
  }

  //////////////////////////////////////////////////////////////////
  public void  write (String buf) {

        if (Fiscal.getInstance().getPrinterState() == 9) {
            Fiscal.getInstance().printNormal(buf);
        }
  }

  //////////////////////////////////////////////////////////////////
  boolean paperState(int dev) {
    boolean state = false;
    //
    if (dev == 2) {
    state = Fiscal.getInstance().getRecNearEnd();
    }

    return state;
  }

  //////////////////////////////////////////////////////////////////
  int slipState() {
    // Always reports 0.
    int state = 0;

    return state;
  }

  //////////////////////////////////////////////////////////////////
  boolean isCashDrawerFiscal() {
        return cashDrawerFiscal;
  }

  //////////////////////////////////////////////////////////////////
  boolean tillState() {

        boolean state = false;

        // In fiscal mode, only the fiscal printer's drawer counts. Otherwise the result is true if
        // either JavaPOS drawer or the fiscal printer reports open, and a drawer that throws
        // counts as closed.
        if (cashDrawerFiscal) {
            state = Fiscal.getBaseInstance().isCashDrawerOpened();
        } else {
            try { state |= drw1.getDrawerOpened(); } catch (JposException je) { }
            try { state |= drw2.getDrawerOpened(); } catch (JposException je) { }
            state |= Fiscal.getBaseInstance().isCashDrawerOpened();

        }

        Log.group(this.getClass()).info("tillState(): " + String.valueOf(state));
        return state;
  }

  //////////////////////////////////////////////////////////////////
  void waitIdle() {
  }

  //////////////////////////////////////////////////////////////////
  void label(int dev, int type, String barcode) {
    // uses default values for the four additional barcode parameters
    label(dev, type, barcode,1275,5200, -2, -13);
  }
  //////////////////////////////////////////////////////////////////
  void label(int dev, int type, String barcode, int height, int scale, int ascii, int position) {
    Fiscal.getInstance().printBarCode(dev, barcode, type, height, scale, ascii, position);
  }

  //////////////////////////////////////////////////////////////////
  void ldata(int dev, String line, StringBuffer lineBuf) {
    // Devices above 1 use the receipt width and the others use the journal width; both default to
    // 42.
    int cols = (dev > 1 ? recColumns : jrnColumns);

    try {

        line = jposOemCode(line);

        if (dev == 4) {
            // The slip is padded with slpColumns minus the line length in spaces, so a
            // 40-character line on 66 columns gets 26 spaces, and a longer line gets none.
            if (rightJustifySlip) {
                for(cols = slpColumns - line.length(); cols-- > 0;) {
                    lineBuf.append(' ');
                }
            }
            // A '>' as the second character marks a wide line. Characters 2 to 21 go through
            // dwide, so such a line needs at least 22 characters.
            if (line.charAt(1) != '>') {
                lineBuf.append(line);
            }
            else {
                lineBuf.append(' ').append(dwide(line.substring(2, 22)));
            }

            return;
        }
        else if (cols == 40) {
            if (line.charAt(1) != '>') {
                lineBuf.append(line.substring(1, 41));
            }
            else {
                lineBuf.append(dwide(line.substring(2, 22)));

            }
        }
        else {
            // Centers within the width using (cols - 42) >> 1 leading spaces: 42 columns gives 0
            // spaces and 48 gives 3.
            for(cols = (cols - 42) >> 1; cols-- > 0;) {
                lineBuf.append(' ');
            }

            if (line.charAt(1) != '>') {
                lineBuf.append(line);
            }
            else {
                lineBuf.append(' ').append(dwide(line.substring(2, 22)));
            }
        }
    }    
    catch (RuntimeException e) {
        // A line that is too short ends formatting here; lineBuf keeps whatever was already
        // appended.
        Log.stackTrace(Level.ERROR, this.getClass(), e);
    }
  }

  //////////////////////////////////////////////////////////////////
  public void  lfeed(int dev, int lines) {

    // Any positive count emits a single blank write, not one per line.
    if (lines > 0) {
        write(dev, " ");
    }
  }

  //////////////////////////////////////////////////////////////////
  public void  lfeed(int lines) {

    if (lines > 0) {
        write(" ");
    }
  }

  //////////////////////////////////////////////////////////////////
  void pulse(int nbr) {
    // Drawer number 0 selects drw1; any other number selects drw2.
    CashDrawer co = (nbr == 0 ? drw1 : drw2);

    if (cashDrawerFiscal) {
        Fiscal.getBaseInstance().openCashDrawer();
    } else if (nbr != 0) {
        // Drawer 2 falls back to the fiscal printer's drawer when its device is inactive, whereas
        // an inactive drawer 1 does nothing.
        if (!jposActive(co)) {
            Fiscal.getBaseInstance().openCashDrawer();
        } else {
            try {
                co.openDrawer();
            } catch (JposException je) {
                jposError(je, co);
            }
        }
    } else {
        if (!jposActive(co)) return;
    
        try { 
             co.openDrawer();
        } catch (JposException je) { 
             jposError(je, co);
        }
    }
  }

  //////////////////////////////////////////////////////////////////
  void knife(int msk) {}

  //////////////////////////////////////////////////////////////////
  String dwide(String str) {
    // Returns the text unchanged, so wide lines print at normal width.
    return str;
  }
  
  /**
   * Affects only slip lines formatted in ldata.
   */
  private boolean rightJustifySlip = true;
  
  public void setRightJustifySlip(boolean fg) {
       rightJustifySlip = fg;
  }

}
