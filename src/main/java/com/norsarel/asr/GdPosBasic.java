/*
 * Keeps the POS screen's labels (operator display, messages, points, status, customer, picture,
 * sticker) and several journals shown as named cards in pnlRoll. The dsp methods push text to
 * labels and on to the customer or operator displays. The dataView methods add, clear and pick
 * journal cards, and every card switch goes through selectPanelJournal, so currentPanelRoll names
 * the card last shown. The nested Property class answers path-based string queries about the same
 * fields and the current modal. The label arrays are only sized here, so each slot must hold a
 * label before a dsp method reaches it.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.io.File;

/*
This is base class for graphic implementation of POS
*/

public abstract class GdPosBasic extends Panel implements IGdPos, AdjustmentListener {
    /**
     * Card names for pnlRoll's CardLayout; the journal property queries report a journal as
     * visible only when its name equals currentPanelRoll.
     */
    protected static final String TENDER_JOURNAL_PANEL = "tenders";
    protected static final String MISC_JOURNAL_PANEL = "misc";
    protected static final String MAIN_JOURNAL_PANEL = "journal";
    protected static final String TRANSACTION_JOURNAL_PANEL = "journalTransaction";
    protected static final String TRANS_VIEW_PANEL = "transView";
    protected static final String INFO_PANEL = "info";

    protected Frame frame;
    protected IModal modal;
    protected ConIo input = Action.input;  // input source for the action
    /**
     * getParent reports whatever modal is current, so code walking up from this button reaches the
     * active dialog; the keylock property query uses it as the source of the event it posts.
     */
    protected Button idle = new Button() { // invisible component, parented by the modal dialog
        public Container getParent() {
            return (Container) getModal();
        }
    };

    // Panels: 2 borders: POS card panel, journal panel
    protected Border pnlCard = new Border(0);
    /**
     * Holds the journal cards under a CardLayout; dataViewRoll scans its children and
     * getModalParent returns it.
     */
    protected Border pnlRoll = new Border(0);

    // labels of the POS display
    protected GdLabel[] dspArea = new GdLabel[5];
    protected GdLabel[] msgArea = new GdLabel[2];
    /**
     * Filled from the right by dspPoints, one character per label.
     */
    protected GdLabel[] pntArea = new GdLabel[5];
    protected GdLabelScroll[] sinArea = new GdLabelScroll[2];
    protected GdLabel[] stsArea = new GdLabel[7];
    protected GdLabel[] cusArea = new GdLabel[8];

    /**
     * Besides its lines it takes the main picture and the bouncer and scrollbar options.
     */
    protected GdElJrn journal = new GdElJrn(42, 12);  // electronic journal display area
    protected GdElJrnList journalTransaction = new GdElJrnScrollable(42, 12);
    protected GdElJrnList tenders = new GdElJrnList(42, 12);
    protected GdElJrnList miscJournal = new GdElJrnScrollable(42, 12);
    protected GdLabel picture = new GdLabel(null, 0); // main picture
    protected GdLabel sticker = new GdLabel("    ", 1);  // special condition indicator (e.g. price override)

    /**
     * Empty until the first card switch, so no journal reports visible before then.
     */
    protected   String currentPanelRoll      = "";

    protected Property property = new Property(this);

    public void feedBack(KeyEvent e) {
    }

    /* Return text of particular display line */
    public String getDisplayText(int splitter) {
        return dspArea[splitter].getText();
    }

    public String getShortDisplayText(int splitter) {
        return sinArea[splitter].getText();
    }


    public boolean isShortDisplayShowing(int splitter) {
        return sinArea[splitter].isShowing();
    }

    /**
     * 
     * @param isLeft - index of the display line
     * @param alertOff - 1 sets the alert, 0 clears alert and blinking, 2 starts blinking
     */
    public void dspDisplaySetAllert(int isLeft, int alertOff) {
        if (alertOff==1){
        	dspArea[isLeft].setAlerted(true);
        	return;
        }
        if (alertOff==0) {
        	dspArea[isLeft].setAlerted(false);
        	if (dspArea[isLeft] instanceof GdLabelBlink) 
        		((GdLabelBlink)dspArea[isLeft]).blink(false);
        	return;
        }
        if (alertOff==2) {
        	if (dspArea[isLeft] instanceof GdLabelBlink) 
        		((GdLabelBlink)dspArea[isLeft]).blink(true);
        	return;
        }
    }
 
   /**
     * Lines above 9 go to the customer display; lines 1 and 2 are
     *   also sent to the operator display
     */
    public void dspDisplay(int line, String data) {
        if (line > 9)
            Action.cusDisplay(line-10, data);
        else {
            if (line == 3)
                pnlCard.toFront(0);

            if (line < dspArea.length) {
            	dspArea[line].setText(data);
        		if ((line>0)&&(line<3)) DevIo.oplDisplay(line-1, data);
            }
        }
    }

    public void dspNotes(int line, String data) {
        // Only the first message line tracks an alert, raised while it holds text and lowered when
        // data is null.
        if (line < 1)
            msgArea[line].setAlerted(data != null);
        msgArea[line].setText(data);
    }

    public void dspShort(int line, String data) {
        sinArea[line].setText(data);
    }

    public void dspShopper(int line, String data) {
        if (line == 0)
            selectPanelJournal(INFO_PANEL);
        cusArea[line].setText(data);
    }

    public void dspPicture(String name) {
        // Every '*' becomes 'X' before the lookup, so "A*B" looks up "AXB"; when no image loads
        // the name itself is shown as text, otherwise the text is cleared.
        name = name.replace('*', 'X');
        picture.setPicture(name);
        picture.setText(picture.image == null ? name : null);
    }

    public void dspPoints(String data) {
        int len = data.length();

        pnlCard.toFront(1);
        // setup last digits of data into points[]
        for (int ind = pntArea.length; ind-- > 0; len--)
            pntArea[ind].setText(data.substring(len - 1, len));
    }

    public void dspSymbol(String data) {
        // Falls back to FmtIo.editTxt text only when no "SYM_" image loads.
        sticker.setPicture("SYM_" + data);
        sticker.setText(sticker.image == null ? FmtIo.editTxt(data, 3) : null);
    }

    /**
        @param nbr    status array index
        @param alerted status to be applied
    */
    public void dspStatus(int nbr, String data, boolean enabled, boolean alerted) {
        GdLabel lbl = stsArea[nbr];
        lbl.setAlerted(alerted);
        lbl.setEnabled(enabled);

        // Null data keeps the old text, while alert and enabled state are always applied.
        if (data != null)
            lbl.setText(data);
    }

    public boolean isStatusEmpty(int nbr) {
        GdLabel lbl = stsArea[nbr];
        // Null and zero-length text both count as empty.
        if ((lbl.text == null || lbl.text.length() <= 0))
            return true;
        return false;
    }

    /**
     * Make passed new dialog active
     */
    public synchronized void setModal(IModal modal) {
        // Both accessors use this object's monitor, so a modal set on one thread is seen by
        // getModal, the idle button's getParent and the property queries.
        this.modal = modal;
    }

    public synchronized IModal getModal() {
        return modal;
    }

    public java.awt.Component getComponent() {
        return this;
    }

    public Frame getFrame() {
        return frame;
    }

    /**
     * Geter helper
     */
    public Button getIdleObject() {
        return idle;
    }

    public void dispose() {
        // The journal is stopped before the frame goes away.
        journal.stop();
        frame.dispose();
    }

    public Component getModalParent() {
        return pnlRoll;
    }
    
    public String getProperty(String[] path) {
      return property.getProperty(path);
    }

    public void show() {
        // Shows the enclosing frame rather than this panel.
        frame.setVisible(true);
    }

    //=== class Property ===
    private static class Property {
      private final boolean debug = false;
      private final GdPosBasic pos;
      
      public Property(GdPosBasic pos) {
          this.pos = pos;
      }
      
      /**
       * path[0] is never read; path[1] picks the area and the checks run in the order below, and a
       * path matching none of them ends in an error log and null.
       */
      public String getProperty(String[] path) {
          // properties supported for all POS's (base + gif)
          if (path.length > 1 && path[1].equals("main")) {
              return propertyMain(path);
          }

          if (path.length > 1 && path[1].equals("dynakey")) {
          }

          if (path.length > 1 && path[1].equals("version")) {
              return Engine.getInstance().getVersion();
          }

          // copy from a dp file
          if (path.length >= 4 && path[1].equals("dp") && path[2].equals("copy")) {
              // Each '#' in path[3] is turned into '.', so "data#dat" becomes "data.dat"; the copy
              // result is returned as text.
              String str = path[3];
              str = str.replace('#', '.');
              str = "" + DPMgr.getInstance().copyFromPath(new File(str));
              return str;
          }

          if (path.length > 1 && path[1].equals("visible")) {
              // Visible here means the frame is both shown and the active window.
              return "" + (pos.frame.isVisible() && pos.frame.isActive());
          }

          if (path.length == 2 && path[1].equals("idle")) {
              // An open modal counts as idle even while the engine is busy; event-idle asks the
              // engine alone.
              return Boolean.toString(Engine.getInstance().isIdle() || pos.getModal() != null);
          }

          if (path.length == 2 && path[1].equals("event-idle")) {
              return Boolean.toString(Engine.getInstance().isIdle());
          }

          // transaction 
          if (path.length == 3 && path[1].equals("transactionNumber")) {
              // path[2] from 1 to 6 picks a counter, e.g. "4" gives the terminal number; other
              // numbers return an empty string, and a non-numeric value throws
              // NumberFormatException from new Integer.
              String str = "";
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

          // send an event to the keylock switch
          if (path.length == 4 && path[1].equals("event") && path[2].equals("keylock")) {
              // The event is queued, not dispatched: path[3] "2" posts command "LCK2" from the
              // idle button, and the query returns "" before it is handled.
              java.awt.EventQueue queue = pos.getToolkit().getSystemEventQueue();
              queue.postEvent(new java.awt.event.ActionEvent
                      ((Object) pos.getIdleObject(), java.awt.event.ActionEvent.ACTION_PERFORMED, "LCK" + path[3]));
              return "";
          }

          if (path.length == 3 && path[1].equals("event") && path[2].equals("text")) {
              return Engine.getInstance().getEvent().getName();
          }

          if (path.length == 3 && path[1].equals("event") && path[2].equals("exit")) {
              // Ends the process with status 1, so this query never returns.
              System.exit(1);
          }
          Log.group(getClass()).error("Not defined");
          return null;
      }


      ////
      // property for main panel
      ////

      private String propertyMain(String[] path) {

          // visible
          if (path.length == 3 && path[2].equals("visible")) {
              // path[2] names the area and later elements the attribute; this branch needs the
              // panel to be both visible and on screen.
              return "" + (pos.isVisible() && pos.isShowing());
          }

          // title
          if (path.length == 3 && (path[2].equals("title") || path[2].equals("text"))) {
              return pos.frame.getTitle();
          }

          // display
          if (path.length >= 3 && path[2].equals("display")) {
              return propertyLabelArray(path, pos.dspArea);
          }

          // message
          if (path.length >= 3 && path[2].equals("message")) {
              return propertyLabelArray(path, pos.msgArea);
          }

          // print
          if (path.length >= 3 && path[2].equals("print")) {
              return propertyLabelArray(path, pos.pntArea);
          }

          // status
          if (path.length >= 3 && path[2].equals("status")) {
              return propertyLabelArray(path, pos.stsArea);
          }

          // customer
          if (path.length >= 3 && path[2].equals("customer")) {
              return propertyLabelArray(path, pos.cusArea);
          }

          // picture
          if (path.length >= 3 && path[2].equals("picture")) {
              // Single labels are wrapped in one-element arrays, so their indexed queries use
              // index 0.
              return propertyLabelArray(path, new GdLabel[]{pos.picture});
          }

          // sticker
          if (path.length >= 3 && path[2].equals("sticker")) {
              return propertyLabelArray(path, new GdLabel[]{pos.sticker});
          }

          // journal
          if (path.length >= 3 && path[2].equals("journal")) {
              return propertyJournal(path, pos.journal, MAIN_JOURNAL_PANEL);
          }

          // currentTransaction
          if (path.length >= 3 && path[2].equals("transaction")) {
              return propertyJournal(path, pos.journalTransaction, TRANSACTION_JOURNAL_PANEL);
          }

          // tenders
          if (path.length >= 3 && path[2].equals("tenders")) {
              return propertyJournal(path, pos.tenders, TENDER_JOURNAL_PANEL);
          }

          // misc journal
          if (path.length >= 3 && path[2].equals("misc")) {
              return propertyJournal(path, pos.miscJournal, MISC_JOURNAL_PANEL);
          }

          // modal
          if (path.length >= 3 && path[2].equals("modal")) {

              // class
              if (path.length == 4 && path[3].equals("class")) {
                  // Without a modal the class query yields null, visible yields "false", and every
                  // type check below fails, giving null.
                  return pos.getModal() == null ? null : pos.getModal().getClass().getName();
              }

              // visible
              if (path.length == 4 && path[3].equals("visible")) {
                  return "" + (pos.getModal()!=null);
              }

              // title
              if (pos.getModal() instanceof Dialog &&  path.length == 4 && path[3].equals("title")) {
                  // Only Dialog modals answer title; for other attributes a Dialog still falls
                  // through to the type-specific checks.
                  return ((Dialog) pos.getModal()).getTitle();
              }

              // WghDlg modal
              if (pos.getModal() instanceof WghDlg) {
                  return propertyWghDlg(path, (WghDlg) pos.getModal());
              }

              // PwdDlg modal
              if (pos.getModal() instanceof PwdDlg) {
                  return propertyPwdDlg(path, (PwdDlg) pos.getModal());
              }

              // ClrDlg modal
              if (pos.getModal() instanceof ClrDlg) {
                  return propertyClrDlg(path, (ClrDlg) pos.getModal());
              }

              // DataEntryDlg modal
              if (pos.getModal() instanceof DataEntryDlg) {
                  return propertyDataEntryDlg(path, (DataEntryDlg) pos.getModal());
              }

              // ShowDlg modal
              if (pos.getModal() instanceof ShowDlg) {
                  return propertyShowDlg(path, (ShowDlg) pos.getModal());
              }

              // SelDlg modal
              if (pos.getModal() instanceof SelDlg) {
                  return propertySelDlg(path, (SelDlg) pos.getModal());
              }
          }

          return null;
      }


      private String propertyWghDlg(String[] path, WghDlg modal) {
          // text
          if (path.length == 4 && path[3].equals("text")) {

              return modal.getDataText();
          }

          return null;
      }


      private String propertyPwdDlg(String[] path, PwdDlg modal) {
          // text
          if (path.length == 4 && path[3].equals("text")) {

              // Number text and data text are joined by a newline.
              return modal.getNumberText() + "\n" + modal.getDataText();
          }

          return null;
      }


      private String propertyClrDlg(String[] path, ClrDlg modal) {
          if (path.length == 4 && path[3].equals("text")) {

              return modal.getDataText();
          }

          return null;
      }


      private String propertyShowDlg(String[] path, ShowDlg modal) {
          // size, text

          // size
          if (path.length == 4 && path[3].equals("size")) {

              return "" + modal.getListSize();
          }

          // text
          if (path.length == 4 && path[3].equals("text")) {

              // Entries are joined with a newline between each pair and a null entry adds nothing,
              // so "a", null, "c" gives "a", an empty line and "c".
              String tmp = "";
              for (int i = 0; i < modal.getListSize(); i++) {
                  if (modal.get(i) != null)
                      tmp += modal.get(i);
                  if (i != modal.getListSize() - 1)
                      tmp += "\n";
              }

              return tmp;
          }

          // indexed text
          if (path.length == 5 && path[4].equals("text")) {
              // Any exception from parsing the index or from the lookup yields null.
              try {
                  int i = Integer.parseInt(path[3]);
                  return modal.get(i);
              } catch (Exception e) {
                  return null;
              }
          }

          return null;
      }


      private String propertySelDlg(String[] path, SelDlg modal) {
          // size, text

          // size
          if (path.length == 4 && path[3].equals("size")) {

              return "" + modal.list.getItemCount();
          }

          // text
          if (path.length == 4 && path[3].equals("text")) {

              // Same joining rule as the ShowDlg text, over modal.list's items.
              String tmp = "";
              for (int i = 0; i < modal.list.getItemCount(); i++) {
                  if (modal.list.getItem(i) != null)
                      tmp += modal.list.getItem(i);
                  if (i != modal.list.getItemCount() - 1)
                      tmp += "\n";
              }

              return tmp;
          }

          // indexed text
          if (path.length == 5 && path[4].equals("text")) {
              try {
                  int i = Integer.parseInt(path[3]);
                  return modal.list.getItem(i);
              } catch (Exception e) {
                  return null;
              }
          }

          return null;
      }


      private String propertyDataEntryDlg(String[] path, DataEntryDlg modal) {
          // text
          if (path.length == 4 && path[3].equals("text")) {

              return modal.getDataText();
          }

          return null;
      }


      /**
       * text joins lines as the dialog queries do; visible compares the card name with
       * currentPanelRoll instead of asking the component, so it reflects the last
       * selectPanelJournal call.
       */
      private String propertyJournal(String[] path, GdElJrn journal, String name) {
          // text, visible, size

          // text
          if (path.length == 4 && path[3].equals("text")) {
              String tmp = "";
              for (int i = 0; i < journal.getListCount(); i++) {
                  if (journal.getLine(i) != null)
                      tmp += journal.getLine(i);
                  if (i != journal.getListCount() - 1)
                      tmp += "\n";
              }
              return tmp;
          }


          // visible
          if (path.length == 4 && path[3].equals("visible")) {

              boolean tmp = pos.currentPanelRoll.equals(name);
              return "" + tmp;
          }

          // size
          if (path.length == 4 && path[3].equals("size")) {

              return "" + journal.getListCount();
          }

          return null;
      }


      /**
       * Same queries as the GdElJrn overload, for the list-based journals.
       */
      private String propertyJournal(String[] path, GdElJrnList journal, String name) {
          // text, visible, size

          // text
          if (path.length == 4 && path[3].equals("text")) {

              String tmp = "";
              for (int i = 0; i < journal.getListCount(); i++) {
                  if (journal.getLine(i) != null)
                      tmp += journal.getLine(i);
                  if (i != journal.getListCount() - 1)
                      tmp += "\n";
              }
              return tmp;
          }

          // visible
          if (path.length == 4 && path[3].equals("visible")) {

              boolean tmp = pos.currentPanelRoll.equals(name);
              return "" + tmp;
          }

          // size
          if (path.length == 4 && path[3].equals("size")) {

              return "" + journal.getListCount();
          }

          return null;
      }


      private String propertyLabelArray(String[] path, GdLabel[] labelArray) {
          // text, visible, size

          // text
          if (path.length == 4 && path[3].equals("text")) {

              String tmp = "";
              for (int i = 0; i < labelArray.length; i++) {
                  // A null label text is appended as the word "null" by string concatenation.
                  tmp += labelArray[i].getText();
                  if (i != labelArray.length - 1)
                      tmp += "\n";
              }
              return tmp;
          }

          // indexed text
          if (path.length == 5 && path[4].equals("text")) {
            try {
              int i = Integer.parseInt(path[3]);
              // Null text returns "<null>", keeping it apart from the null returned for a bad
              // index.
              if (labelArray[i].getText() == null)
                return "<null>";
              return labelArray[i].getText();
            }
            catch (Exception e){
              return null;
            }
              
              
          }

          // visible
          if (path.length == 4 && path[3].equals("visible")) {

              // Every label must have text and be visible; an empty array gives "true".
              boolean tmp = true;
              for (int i = 0; i < labelArray.length; i++)
                  tmp &= labelArray[i].getText() != null && labelArray[i].isVisible();
              return "" + tmp;
          }

          // indexed visible
          if (path.length == 5 && path[4].equals("visible")) {
              try {
                  int i = Integer.parseInt(path[3]);
                  return "" + (labelArray[i].getText() != null && labelArray[i].isVisible());
              } catch (Exception e) {
                  return null;
              }
          }

          // size
          if (path.length == 4 && path[3].equals("size")) {

              return "" + labelArray.length;
          }

          return null;
      }
    }

    /** Selects journal type to be shown
     *       If TransView is available   : view field decides
     *       else                        : current transaction flag decides
     */
   private void showJournalPanel() {
	   if (Struc.isTransViewAvailable()) {
		   // Any positive view value picks the TransView card.
		   if (Struc.ctl.view>0) selectPanelJournal(TRANS_VIEW_PANEL);
		   else selectPanelJournal(MAIN_JOURNAL_PANEL);
	   } else {
		   if (Terminal.isShowOnlyCurrentTransactionInJournal())
			   selectPanelJournal(TRANSACTION_JOURNAL_PANEL);
		   else selectPanelJournal(MAIN_JOURNAL_PANEL);
	   }
    }

    public void dspMainPicture(String name) {
    	// Null restores the regular journal card and clears the journal picture; a name forces the
    	// main journal card first.
    	if (name==null) showJournalPanel();
    	else selectPanelJournal(MAIN_JOURNAL_PANEL);

        if (name == null)
            journal.setPicture(null);
        else
        {   // plays a file if found in ./gif folder
            // Name "promo" is looked up as gif/promo.html; when that file exists it opens in a
            // PlayHTML modal instead of becoming the journal picture.
            File f=new File("gif/"+name+".html");
            if (f.exists()) {
                ModalShow html = Action.gui.modalFactory.createModalShow("com.norsarel.asr.PlayHTML", new Object[] {"gif/"+name+".html", new Boolean(false)}, GuiModalId.PLAY_HTML);
                html.show("");
            } else  journal.setPicture(name);
        }
    }

    private void selectPanelJournal(String panelName) {
        // The name is stored before the switch, so the journal visible queries match the card last
        // requested.
        currentPanelRoll = panelName;
        ((CardLayout) pnlRoll.getLayout()).show(pnlRoll, panelName);
    }


    public int dataViewRoll(boolean down) {
        // finds the journal in active roll and do the scroll
        Component[] journalPanels = pnlRoll.getComponents();
        // Only visible Border children are checked, and the first whose first component is a known
        // journal type decides the roll; 0 is returned when none qualifies.
        for (int i = 0; i < journalPanels.length; i++)
            if (journalPanels[i].isVisible() && journalPanels[i] instanceof Border) {
                // GdElJrnList or GdElJrn can be place here
                Border border = (Border) journalPanels[i];
                Component component = border.getComponents()[0];

                if (component instanceof GdElJrnList) {
                    GdElJrnList journal = (GdElJrnList) component;
                    return journal.roll(down);
                }

                if (component instanceof GdElJrn) {
                    GdElJrn journal = (GdElJrn) component;
                    return journal.roll(down);
                }
            }
        return 0;
    }

    public void dataViewSetOption(int option, Object value) {
        // supported for "transaction"=transView only
        if (!Struc.isTransViewAvailable()) return;
    	
    	// value is cast to Boolean; option 2 sets the journal bouncer, option 1 its scrollbar, and
    	// other options do nothing.
    	if (option==2) {
            Boolean grouped=(Boolean)value;
            journal.setBouncer(grouped);
        } else if (option==1) {
            Boolean scroll=(Boolean)value;
            journal.setScrollbar(scroll);
         }
    }

    public void dataViewErrorCorrectItem() {
        // supported for "transaction"=transView only
        if (!Struc.isTransViewAvailable()) return;

    }

    /**
     * Always returns null here, as dataViewIsLastSelected and dataViewIsVoided always return
     * false.
     */
    public Item dataViewGetSelectedItem() {
        // supported for "transaction"=transView only
        return null;
    }
    
    public boolean dataViewIsLastSelected() {
    	// supported for "transaction"=transView only
    	return false;  
    }

    public boolean dataViewIsVoided() {
    	// supported for "transaction"=transView only
        return false;
    }

    public void dataViewRefresh() {
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
    }
    
    /**
     * Bits of dataView pick the target: bit 1 wins over the others and bit 4 over bit 2, so 6 adds
     * to tenders only. For bit 1 the data text reaches only journalTransaction, and only when just
     * the current transaction is shown; the main journal only gets view(down), and only without
     * TransView.
     */
    public void dataViewAddData(int dataView, IDataView data, boolean down) {

        // data add to the main journal and, depending on flag,
        // to the current transaction journal
        if ((dataView & 1) != 0) {
            // do not add line if "view" panel is in place
            if (!Struc.isTransViewAvailable()) journal.view(down);

            // remove any image from the display area.
            dspMainPicture(null);

            if (Terminal.isShowOnlyCurrentTransactionInJournal())
                journalTransaction.add(data.toStringData(), down);
            showJournalPanel();
        } else {
            // add data to the panel and show it
            if ((dataView & 4) != 0) {
                tenders.add(data.toStringData(), down);
                // Adding to a side journal also brings its card forward.
                dataViewSelect(4, null);
            } else if ((dataView & 2) != 0) {
                miscJournal.add(data.toStringData(), down);
                dataViewSelect(2, null);
            }
        }
    }

    public void dataViewClear(int dataView, IDataView data) {
    	
        // 0 clears all three list journals and the main journal is never cleared here; dataView 5,
        // for example, clears journalTransaction and tenders.
        if (dataView == 0 || (dataView & 1) != 0) {
            journalTransaction.clear();
        }

        if (dataView == 0 || (dataView & 4) != 0)
            tenders.clear();

        if (dataView == 0 || (dataView & 2) != 0)
            miscJournal.clear();
    }

    // main journal selection depends on TransView availability and flags
    public void dataViewSelect(int dataView, IDataView data) {

        // select flip board
        if ((dataView & 1) != 0) {
            // Without TransView any nonzero view value, not only a positive one as in
            // showJournalPanel, picks the transaction card.
            if (Struc.isTransViewAvailable()) 
            	selectPanelJournal(TRANS_VIEW_PANEL);
            else 
            if ((Struc.ctl.view!=0) ||
            	(Terminal.isShowOnlyCurrentTransactionInJournal()))
            		selectPanelJournal(TRANSACTION_JOURNAL_PANEL);
            else selectPanelJournal(MAIN_JOURNAL_PANEL);
        } else if ((dataView & 4) != 0)
            selectPanelJournal(TENDER_JOURNAL_PANEL);
        else if ((dataView & 2) != 0)
            selectPanelJournal(MISC_JOURNAL_PANEL);
    }
}
