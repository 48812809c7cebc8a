package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.File;
import java.util.Date;

import jpos.CashDrawer;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

import org.apache.log4j.Level;

/**
 * The PrnIoBase implements the printer and cash drawer I/O on top of JavaPOS.
 */

class PrnIoBase extends PosIo implements POSPrinterConst {

  int    recColumns   =42;   // Chars per line on receipt
  int    jrnColumns   =42;   // Chars per line on journal
  int    slpColumns   =66;   // Chars per line on slip
  boolean bold      =false;  // Bold
  int    recCompressed=0;    // Compressed pitch mode
  POSPrinter prn1;           // JavaPOS printer interface
  CashDrawer drw1;           // JavaPOS drawer interface 1
  CashDrawer drw2;           // JavaPOS drawer interface 2
  File logo=localFile("bmp","P_REGELO.BMP");
  String[] fontTypeFaceList;
//**********************************************************************
//                       Common section
//**********************************************************************

  /**
   * Creates the printer interface.
   */

  PrnIoBase(Device dev) {
    try {
      prn1=new POSPrinter();
      if(dev.version>0) {
        // The printer is opened only when the device version is positive; otherwise prn1 exists
        // but is not opened.
        jposOpen(System.getProperty("asr.PosPrinterBaseName","PosPrinter.")+"1",prn1,true);
        if(codePage>0) prn1.setCharacterSet(codePage);
        if(System.getProperty("asr.PosPrinterAsynchronous","false").equalsIgnoreCase("true")) prn1.setAsyncMode(true);
      }
    } catch(JposException je) {
      Log.group(getClass()).info(prn1.getClass().getName()+":"+je.getMessage());
      // Error code 106 is only logged; any other open failure stops the engine with code 255.
      if(je.getErrorCode()!=106) Engine.getInstance().eventStop(255);
    } catch(RuntimeException re) {
      Log.stackTrace(Level.ERROR,getClass(),re);
    }
    try {
      drw1=new CashDrawer();
      // Each drawer is opened in its own try block, so a failing first drawer does not keep the
      // second from opening.
      jposOpen(System.getProperty("asr.CashDrawerBaseName","CashDrawer.")+"1",drw1,false);
    } catch (JposException je) {
      jposError(je, drw1, false);
    } catch(RuntimeException re) {
      Log.stackTrace(Level.ERROR,getClass(),re);
    }
    try {
      drw2=new CashDrawer();
      jposOpen(System.getProperty("asr.CashDrawerBaseName","CashDrawer.")+"2",drw2,false);
    } catch(JposException je) {
      jposError(je, drw2, false);
    } catch(RuntimeException re) {
      Log.stackTrace(Level.ERROR,getClass(),re);
    }
  }
  
  public void setBold(boolean bold){
  	this.bold = bold;
  }

  /**
   * Station codes are 16 for journal, 4 for slip and 2 for receipt; any other value changes
   * nothing.
   */
  public void setLetterQuality(int station, boolean quality){
  	try {
  	  	if(station == 16)
  			prn1.setJrnLetterQuality(quality);
    	if(station == 4)
    		prn1.setSlpLetterQuality(quality);
    	if(station == 2)
    		prn1.setRecLetterQuality(quality);
    } catch(JposException je){
      error(je,false);
    }
    
  }
  
  public void setLineChars(int station, int lineChars){
  	try {
  		if(station == 16)
  			prn1.setJrnLineChars(lineChars);
    	if(station == 4)
    		prn1.setSlpLineChars(lineChars);
    	if(station == 2)
    		prn1.setRecLineChars(lineChars);
    } catch(JposException je){
      error(je,false);
    }
  }
  
  /**
   * Returns an empty string when the printer throws, so callers never get null from this path.
   */
  public String getFontTypeList(){
  	String fontList = "";
  	try {
  		fontList = prn1.getFontTypefaceList();
    } catch(JposException e){
      error(e,false);
    }
  	return fontList; 
  }
  
  void stop() {
    jposClose(prn1);
    jposClose(drw1);
    jposClose(drw2);
  }
  

  /**
   * Initializes the printer stations, returns the device ID mask.
   */

  int init(int id) {
    try {
      prn1.setMapMode(4);
      if(prn1.getCapJrnPresent()) {
        // The returned mask gains bit 1 for journal, 2 for receipt, 4 for slip and 0x80 for a
        // receipt knife.
        id|=1;
        // Journal and receipt are raised to at least 40 columns, because ldata treats exactly 40
        // as a fixed-width layout.
        if((jrnColumns=prn1.getJrnLineChars())<40) prn1.setJrnLineChars(jrnColumns=40);
        prn1.setJrnLineSpacing(425);
      }
      if(prn1.getCapRecPresent()) {
        id|=2;
        if((recColumns=prn1.getRecLineChars())<40) prn1.setRecLineChars(recColumns=40);
        prn1.setRecLineSpacing(425);
      }
      if(prn1.getCapSlpPresent()) {
        id|=4;
        // The slip is capped at 66 columns, for example a slip reporting 80 is set back to 66.
        if((slpColumns=prn1.getSlpLineChars())>66) prn1.setSlpLineChars(slpColumns=66);
        prn1.setSlpLineSpacing(425);
      }
      if(prn1.getCapRecPapercut()) {
        id|=0x80;
      }
      if (logo.exists()){
		// The logo is stored in high quality and quality is reset afterwards; a failure there
		// aborts through error.
		setQuality(2, true);
        prn1.setBitmap(1,2,logo.getPath(),-11,-2);
        setQuality(2, false);
      }
    } catch(JposException je) {
      error(je,true);
    }
    return id;
  }

  /**
   * Procedure which displays an error message.
   * @param je Exception object
   * @param abort Abort or retry
   */

  void error(JposException je,boolean abort) {
    if(!abort) Log.group(getClass()).info(new Date());
    jposError(je, prn1);
    // Mode 4 is passed when aborting and mode 1 when retrying.
    Action.gui.clearLink(Mnemo.getInfo(17),abort ? 4 : 1);
    if(abort) Engine.getInstance().eventStop(255);
  }

//**********************************************************************
//                     Device output section
//**********************************************************************

  /**
   * Prints data on the given station, retrying after errors.
   * On a slip error the slip is requested again; printing stops when that fails.
   */
  void write(int dev,String data) {
    // Retries until printNormal succeeds; only a slip error with a failed re-insert ends the loop
    // early.
    for(;;) {
      try {
        prn1.printNormal(dev,data);
        break;
      } catch(JposException je) {
        error(je, false);
        if(je.getErrorCodeExtended()==204) {
          DevIo.slpInsert(0,true);
          if(DevIo.mfptr.state<0) break;
        }
      }
    }
  }

  /**
   * Print a logo or text bitmap.
   */

  void bitmap(String name) {
    // Loops until printing succeeds, so a printer that keeps failing blocks the caller.
    while(true) {
      try {
        setQuality(2, true);
        prn1.printBitmap(2,name,-11,-2);
        setQuality(2, false);
        break;
      } catch(JposException je) {
        error(je, false);
      }
    }
  }

  /**
   * Returns true when the paper of the journal or receipt station is near its end.
   */

  boolean paperState(int dev) {
    boolean state=false;
    try {
      if(dev==1) state=prn1.getJrnNearEnd();
      if(dev==2) state=prn1.getRecNearEnd();
    } catch (JposException e) {}
    return state;
  }

  /**
   * Returns the slipstate.
   */

  int slipState() {
    int state=0;
    try {
      // Adds 2 when the slip is not near its end and 1 when it is not empty, so the result runs
      // from 0 to 3.
      if(!prn1.getSlpNearEnd()) state+=2;
      if(!prn1.getSlpEmpty()) state++;
    } catch(JposException e) {}
    return state;
  }

  /**
   * Returns true when the cashdrawer is open, otherwise false.
   */

  boolean tillState() {
    boolean state=false;
    try {
      // Each drawer is queried separately, so one failing drawer still lets the other report open.
      state|=drw1.getDrawerOpened();
    } catch(JposException e) {}
    try {
      state|=drw2.getDrawerOpened();
    } catch(JposException e) {}
    return state;
  }

  /**
   * Does not wait; the printer idle state is not checked.
   */

  void waitIdle() {
  }

  /**
   * Prints the barcode data on the selected station.
   */

  void label(int dev,int type,String nbr,int height,int width,int alignment,int textPosition) {
    lfeed(dev,1);
    for(;;) {
      try {
        // Stations without barcode support return quietly after the leading line feed has been
        // printed.
        if(dev==2 && !prn1.getCapRecBarCode()) return;
        if(dev==4 && !prn1.getCapSlpBarCode()) return;
        if(type==108) {
          prn1.printBarCode(dev,nbr,type,height,width,alignment,textPosition);
          // Type 108 also prints the number as double-wide text below the barcode.
          write(dev,dwide("\033|cAA"+nbr+'\n'));
        }
        else {
          prn1.printBarCode(dev,nbr,type,height,width,alignment,textPosition);
        }
        break;
      } catch(JposException je) {
        error(je, false);
      }
    }
  }

  /**
   * Prints the barcode data on the selected station with default parameters.
   */

  void label(int dev,int type,String nbr) {
    label(dev,type,nbr,1275,5200,-2,-13);
  }

  /**
   * Formats a line for the given station and appends it to the buffer.
   */

  void ldata(int dev,String data,StringBuffer sb) {
    // Any station above 1 uses the receipt width, including the slip until it is replaced below.
    int col=dev>1 ? recColumns : jrnColumns;
    final char ESC ='\033';
    int start=sb.length();
    data=jposOemCode(data);
    if(dev==4) {
      // The slip line is right aligned: a 60-char line on 66 columns gets 6 leading blanks.
      col=slpColumns-data.length();
      while(col-->0) sb.append(' ');
      // Character 1 of the data is read, so data shorter than 2 chars throws; a '>' there prints
      // chars 2 to 21 double-wide.
      if(data.charAt(1)!='>') sb.append(data);
      else sb.append(' ').append(dwide(data.substring(2,22)));
    }
    else {
      if(col==40) {
        if(data.length()<41) {
          // At 40 columns the line is padded to 41 chars and chars 1 to 40 are printed, which
          // drops the first char.
          for(int i=41-data.length();i>0;i--) data+=" ";
        }
        if(data.charAt(1)!='>') sb.append(data.substring(1,41));
        else sb.append(dwide(data.substring(2,22)));
      }
      else {
        if(recCompressed==0) {
          // Centres 42-char data on wider paper when not compressed: 56 columns gives (56-42)/2 =
          // 7 blanks.
          col=(col-42)>>1;
          while(col-->0) sb.append(' ');
        }
        if(data.charAt(1)!='>') sb.append(data);
        else sb.append(' ').append(dwide(data.substring(2,22)));
      }
    }
    if(bold) sb.insert(start,ESC+"|bC").append(ESC+"|N");
  }

  /**
   * Feeds a given number of lines on the given destination.
   */

  void lfeed(int dev,int lfs) {
    if(lfs>0) {
      write(dev,((char)27)+"|"+lfs+"lF");
    }
  }

  /**
   * Opens the given cash drawer.
   */

  void pulse(int nbr) {
    CashDrawer co=nbr==0 ? drw1 : drw2;
    if(!jposActive(co)) return;
    try {
      co.openDrawer();
    } catch(JposException je) {
      jposError(je,co);
    }
  }

  /**
   * Performs a papercut.
   */

  void knife(int msk) {
    // Mask bit 0x40 skips the feed to the cut position, and bit 0x80 requests the cut.
    if((msk&0x40)==0) try {
      lfeed(2,prn1.getRecLinesToPaperCut());
    } catch(JposException e) {}
    if((msk&0x80)!=0) write(2,(char)27+"|75P");
  }

  /**
   * Sets to a new pitch mode (no of receipt data chars per line).
   */

  void setPitch(int chars) {
    if(!jposActive(prn1)) return;
    try {
      // recCompressed holds the new width, so any nonzero value turns off the centring in ldata.
      prn1.setRecLineChars(recCompressed=chars);
    } catch(JposException je) {
      error(je, true);
    }
  }

  /**
   * Sets the letter quality on the given station.
   */

  void setQuality(int dev,boolean high) {
    try {
      if(dev==2) prn1.setRecLetterQuality(high);
      if(dev==1) prn1.setJrnLetterQuality(high);
      if(dev==4) prn1.setSlpLetterQuality(high);
    } catch(JposException je) {
      error(je, true);
    }
  }

  /**
   * Return a double wide string.
   */

  String dwide(String data) {
    // The ESC|2C prefix applies double-wide printing to this data only.
    return "\033|2C"+data;
  }
}
