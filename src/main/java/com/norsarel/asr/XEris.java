/*
 * Answers text queries addressed as a path of segments against the point-of-sale screen held in
 * the wrapped XGdPos, plus the engine, runtime and Struc state. getProperty matches path[1]
 * (path[0] is never read) and either returns a value as a string or performs an action such as
 * posting a key-lock event, exiting the process or changing an option. Queries under "main" go to
 * propertyMain, which hands label, journal and modal queries to the helper methods. Unmatched
 * queries return null.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.XLabel;
import com.norsarel.asr.xui.XTextArea;
import com.norsarel.jutils.Log;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.io.File;

public class XEris
{
  private final boolean debug    = false;
  /**
   * Source of the frame, modal, panels and dyna keys that every query reads.
   */
  private final XGdPos  pos;

  public XEris(XGdPos xgdpos)
  {
    pos = xgdpos;
  }

  /**
   * Each branch tests path length and the segments it needs before indexing, so a short path falls
   * through to the "Not defined" log and null instead of failing.
   */
  public String getProperty(String[] path)
  {
    if ((path.length > 1) && path[1].equals("main")){
       return propertyMain(path);
    }

    if ((path.length > 1) && path[1].equals("dynakey")){
       String str = "";
       // Joins the text of every dyna key with a trailing comma, e.g. keys "A" and "B" give
       // "A,B,"; with no keys the result is "".
       for (int i = 0; i < pos.dynaGetCount(); i++){
         str += pos.dynaGet(i).getText() + ",";
       }
       return str;
    }

    if ((path.length > 1) && path[1].equals("version")){
      return Engine.getInstance().getVersion();
    }

    if ((path.length >= 4) && path[1].equals("dp") && path[2].equals("copy")){
       String str = path[3];
       // Segments cannot carry dots, so '#' stands for '.', e.g. "data#bin" becomes the file
       // "data#bin" read as "data.bin".
       str = str.replace('#','.');
       str = "" + DPMgr.getInstance().copyFromPath(new File(str));
       return str;
    }

    if ((path.length >= 4) && path[1].equals("delete") && path[2].equals("queue")){
      // This branch has no return, so after deleting, the later tests still run and, with no other
      // match, the call ends at the "Not defined" log and returns null.
      RunTime.get().authoService.deleteAll(path[3]);
    }

    if ((path.length > 1) && path[1].equals("visible")){
      return "" + (pos.getFrame().isVisible() && pos.getFrame().isActive());
    }

    if ((path.length == 2) && path[1].equals("idle")){
      // An open modal counts as idle here, while "event-idle" below reports only the engine state.
      return Boolean.toString(Engine.getInstance().isIdle() || (pos.getModal() != null));
    }
    
    if ((path.length == 2) && path[1].equals("event-idle")){
      return Boolean.toString(Engine.getInstance().isIdle());
    }

    if ((path.length == 3) && path[1].equals("transactionNumber")){
      String str = "";
      // path[2] selects the counter: 1 transaction, 2 fiscal transaction, 3 fiscal Z, 4 terminal,
      // 5 store, 6 server. Any other number returns "", and a non-numeric segment throws
      // NumberFormatException from the Integer constructor.
      if (new Integer(path[2]).intValue() == 1) 
        str = Integer.toString(Struc.ctl.tran);
      if (new Integer(path[2]).intValue() == 2) 
        str = Integer.toString(Struc.tra.tranFiscal);
      if (new Integer(path[2]).intValue() == 3) 
        str = Integer.toString(Struc.tra.zFiscal);
      if (new Integer(path[2]).intValue() == 4) 
        str = Integer.toString(Struc.ctl.getTerminalNumber());
      if (new Integer(path[2]).intValue() == 5) 
        str = Integer.toString(Struc.ctl.sto_nbr);
      if (new Integer(path[2]).intValue() == 6) 
        str = Integer.toString(Struc.ctl.srv_nbr);
      return str;
    }

    if ((path.length == 4) && path[1].equals("event") && path[2].equals("keylock")){
      EventQueue queue = pos.getFrame().getToolkit().getSystemEventQueue();
      // Id 1001 is ActionEvent.ACTION_PERFORMED; the command becomes e.g. "LCK2" for path[3] "2".
      // The event is handled later on the AWT event thread, so the "" returned does not reflect
      // its outcome.
      queue.postEvent(new java.awt.event.ActionEvent(pos.idle,1001, "LCK"+path[3]));
      return "";
    }

    if ((path.length == 3) && path[1].equals("event") && path[2].equals("text")){
      return Engine.getInstance().getEvent().getName();
    }

    if ((path.length == 3) && path[1].equals("event") && path[2].equals("exit")){
      System.exit(1);
    }
    
    if ((path.length == 5) && path[1].equals("config") && path[2].equals("copt")){
      int index = Integer.parseInt(path[3]);
      int value = Integer.parseInt(path[4]);
      // Returns the previous value so the caller can restore it; an index outside Struc.options
      // throws ArrayIndexOutOfBoundsException.
      int current = Struc.options[index];
      Log.group(getClass()).info("Changing Options config, current value="+current+", new value="+value);
      Struc.options[index] = value;
      return current + "";
    }
    
    
    Log.group(getClass()).error("Not defined");
    return null;
  }

  private String propertyMain(String[] path)
  {
    // path[2] names a screen area: label groups go to propertyLabelArray with their name prefix,
    // text areas go to propertyJournal, and "modal" is resolved here against pos.getModal().
    if ((path.length == 3) && path[2].equals("visible"))
      return "" + (pos.getFrame().isVisible() && pos.getFrame().isShowing());
    else if ((path.length == 3) && (path[2].equals("title") || path[2].equals("text")))
      return pos.getFrame().getTitle();
    else if ((path.length >= 3) && (path[2].equals("display")))
      return propertyLabelArray(path, XGdPos.DSP_DISPLAY);
    else if ((path.length >= 3) && (path[2].equals("message")))
      return propertyLabelArray(path, XGdPos.DSP_NOTES);
    else if ((path.length >= 3) && (path[2].equals("print")))
      return propertyLabelArray(path, XGdPos.DSP_POINTS);
    else if ((path.length >= 3) && (path[2].equals("status")))
      return propertyLabelArray(path, XGdPos.DSP_STATUS);
    else if ((path.length >= 3) && (path[2].equals("customer")))
      return propertyLabelArray(path, XGdPos.DSP_SHOPPER);
    else if ((path.length >= 3) && (path[2].equals("picture")))
      return propertyLabelArray(path, XGdPos.DSP_PICTURE);
    else if ((path.length >= 3) && (path[2].equals("sticker")))
      return propertyLabelArray(path, XGdPos.DSP_STICKER);
    else if ((path.length >= 3) && (path[2].equals("journal")))
      return propertyJournal(path,pos.getJournalArea());
    else if ((path.length >= 3) && (path[2].equals("transaction")))
      return propertyJournal(path,pos.getJournalTransactionArea());
    else if ((path.length >= 3) && (path[2].equals("tenders")))
      return propertyJournal(path,pos.getJournalTendersArea());
    else if ((path.length >= 3) && (path[2].equals("misc")))
      return propertyJournal(path,pos.getJournalMiscArea());
    else if ((path.length >= 3) && (path[2].equals("modal"))){
      // Asking for the class with no modal open answers null.
      if ((path.length == 4) && (path[3].equals("class"))){
        if (pos.getModal() == null){
          return null;
        }else if (pos.getModal() instanceof XModal){
          // XModal and XModalSelection report a name prefixed with the package instead of their
          // Java class name.
          return "com.norsarel.asr." + ((XModal)pos.getModal()).getName();
        }else if (pos.getModal() instanceof XModalSelection){
          return "com.norsarel.asr." + ((XModalSelection)pos.getModal()).getName();
        }else{
          return pos.getModal().getClass().getName();
        }
      }else if ((path.length == 4) && (path[3].equals("visible"))){
        return "" + (pos.getModal() != null);
      }else if (pos.getModal() instanceof Dialog && (path.length == 4) && path[3].equals("title")){
        return ((Dialog)pos.getModal()).getTitle();
      }else if (pos.getModal() instanceof XModal && (path.length == 4) && path[3].equals("title")){
        return ((XModal)pos.getModal()).getTitle();
      }else if (pos.getModal() instanceof XModal){
        return propertyXModal(path,(XModal)pos.getModal());
      }else if (pos.getModal() instanceof XModalSelection){
        return propertyXModalSelection(path,(XModalSelection)pos.getModal());
      }

    }
    return null;
  }

  /**
   * Expects path[3] to be "text", "visible" or "size", where size is the journal's line count.
   */
  private String propertyJournal(String[] path, XTextArea journal)
  {

    if ((path.length == 4) && path[3].equals("text"))
      return journal.getText();
    else if ((path.length == 4) && (path[3].equals("visible"))){
      boolean tmp = journal.isVisible();
      return ""+tmp;
    }
    else if ((path.length == 4) && (path[3].equals("size")))
      return ""+journal.getLineCount();

    return null;
  }

  private String propertyXModal(String[] path, XModal modal)
  {
    if ((path.length == 4) && path[3].equals("text")){
      return modal.getTitleText();
    }
    return null;
  }
  private String propertyXModalSelection(String[] path, XModalSelection modal)
  {
    if ((path.length == 4) && path[3].equals("text")){
      return modal.getSelectedItem();
    }
    return null;
  }


  /**
   * Looks up the label named prefix + "." + index, e.g. prefix "dspDisplay" and path[3] "2" give
   * "dspDisplay.2". A missing label or null text reads as "<null>" for text and "false" for
   * visible; a bad index or any other exception is swallowed and the method returns null.
   */
  private String propertyLabelArray(String[] path, String label)
  {
    if ((path.length == 5) && path[4].equals("text"))
    {
      try
      {
        int i = Integer.parseInt(path[3]);
        XLabel xlabel = (XLabel)pos.getMainPanel().deepSearch1(XLabel.class, label + "." + i);
        if ((xlabel == null) || (xlabel.getText() == null))
          return "<null>";
        else
          return xlabel.getText();
      }
      catch (Exception e){}
    }
    else if ((path.length == 5) && path[4].equals("visible"))
    {
      try
      {
        int i = Integer.parseInt(path[3]);
        XLabel xlabel = (XLabel)pos.getMainPanel().deepSearch1(XLabel.class, label + "." + i);
        // Empty text also counts as not visible, even when the component itself is shown.
        if ((xlabel == null) || (xlabel.getText() == null) || (xlabel.getText().length() == 0) || (xlabel.isVisible() == false))
          return "false";
        else
          return "true";
      }
      catch (Exception e){}
    }
    else if ((path.length == 4) && path[3].equals("size"))
      return "5";

    return null;
  }
}
