/*
 * Shows a message panel with optional button rows and runs a local event loop until it is
 * disposed, turning keys into exit statuses for the base class. The constructor finds the panel
 * "modal.<name>" under modalParent or, failing that, under its root panel. It then blanks the
 * numbered title labels, writes the title and hides both button layouts. setAttribute either
 * spreads '#'-separated text over numbered labels or, for "arguments.1", sets which button keys
 * are enabled. show reveals the matching button layouts before running the dispatcher, and
 * modalMain decides which statuses reach the base class.
 */
package com.norsarel.asr.kiosk;

import com.norsarel.asr.IModal;
import com.norsarel.asr.ModalShow;
import com.norsarel.asr.xui.XEventDispatcher;
import com.norsarel.asr.xui.XLabel;
import com.norsarel.asr.xui.XPanel;
import com.norsarel.asr.xui.XProperties;
import com.norsarel.jutils.Log;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;

import org.apache.log4j.Level;

public class XModalShow extends ModalShow implements IModal 
{
	private final XEventDispatcher dispatcher;
	private int 		type;
	private boolean 	key1Enabled;
	private boolean 	key2Enabled;
	private final boolean debug = XProperties.getInstance().isDebug(this.getClass()); 
	
	/**
	 * Status values passed to the base class; ENTER and ABORT share the value of ENTER_ABORT.
	 */
	final static int CLEAR = 1;
	final static int ENTER_ABORT = 2;
	final static int ENTER = 2, ABORT = 2;
	
	public static XPanel modalParent = null; 
	public static Frame modalFrame	= null; 
		
	private XPanel modalPanel; 
	private XPanel buttonPanel_1; 
	private XPanel buttonPanel_2;
	  
	public static final String MA_DATA_TEXT = "data.text";
	public static final String MA_DATA_PICTURE = "data.picture";
	public static final String MA_NUMBER_TEXT = "number.text";
	public static final String MA_TITLE_TEXT = "title.text";
	public static final String MA_ARGUMENTS = "arguments";

	public XModalShow(final String title, String name, String type) throws RuntimeException {
		super(title); 
		try {
			this.dispatcher = new XEventDispatcher(true);
			// Lookup uses the lower-cased name, with the root panel searched when the direct
			// search finds nothing.
			this.modalPanel = (XPanel)modalParent.deepSearch1(XPanel.class, "modal." + name.toLowerCase());
			if(this.modalPanel==null) {
				this.modalPanel = (XPanel)modalParent.getRootPanel().deepSearch1(XPanel.class, "modal." + name.toLowerCase());
			}
			super.setName(name);
			super.setModal(false);
			super.setSize(new Dimension(0,0));
			this.addKeyListener = false; 
			this.addListeners = false;
			// Blanks title.0, title.1 and so on before the new title is written, so labels beyond
			// the title's parts stay empty.
			disableAllLabels(this.modalPanel, "title");
			setAttribute(MA_TITLE_TEXT, title); 
			if(debug) { Log.group(this.getClass()).info("XModalShow::Create(modal." + name.toLowerCase() + ")"); }
			// Button layouts start hidden; show reveals each one only when the arguments attribute
			// has enabled its key.
			this.buttonPanel_1 = (this.getPanel()!=null) ? (XPanel)(this.getPanel().deepSearch1(XPanel.class, "button-layout-1")) : null; 
			this.buttonPanel_2 = (this.getPanel()!=null) ? (XPanel)(this.getPanel().deepSearch1(XPanel.class, "button-layout-2")) : null;
			if(this.buttonPanel_1!=null) this.buttonPanel_1.setVisiblePanel(false);
			if(this.buttonPanel_2!=null) this.buttonPanel_2.setVisiblePanel(false); 
		}
		catch(RuntimeException rx) {
			Log.stackTrace(Level.ERROR,this.getClass(),rx);
			throw rx; 
		}
	}
	
	private void disableAllLabels(XPanel modalPanel, String name) {
		// Stops at the first missing index: with title.0 and title.1 present and title.2 absent,
		// two labels are cleared and title.3 is never reached.
		for(int i=0;true;i++) {
			XLabel comp = (XLabel)modalPanel.deepSearch1(XLabel.class, name + "." + i);
			if(comp==null)
				break; 
			comp.setLabel(""); 
		}
	}
	
	public void quit() {
 		if(debug) { Log.group(this.getClass()).debug("XModalShow::Quit"); } 
 		dispose(); 
		modalMain(setInputKey(0));
 	}

 	public void dispose() {
 		if(debug) { Log.group(this.getClass()).debug("XModalShow::Dispose"); }
 		super.dispose();
 		dispatcher.stop(); 
 	}
	
	public void modalMain(int sts) {
		if(sts > 0)
			return; 
		if(sts==0) {
			// A positive key starts at status 5, which the sts<3 test keeps from the base class.
			// Key 11 with key 1 enabled becomes CLEAR, and a key equal to code with key 2 enabled
			// becomes ENTER_ABORT; e.g. key 11, key1Enabled, code 13 gives 1, which is passed on.
			if(key>0) {
				sts = 5;
			}
			if(key1Enabled) {
				if(key == 0)
					key = 11;
				else if(key == 11)	// set exit-sts, dont return key to main 
					sts = CLEAR;
			}
			if(key2Enabled) {
				if(key == 0)
					key = code; 
				else if(key == code)
					sts = ENTER_ABORT; 
			}
			// The key is reset on every zero-status call, so each status depends only on the key
			// set before this call.
			key = 0;
		}
		// Negative statuses skip the block above and are passed on unchanged; positive ones never
		// reach here.
		if(sts<3) 
			super.modalMain(sts);
	}
	
    public void show() {
 		if(debug) { Log.group(this.getClass()).info("XModalShow::Show(modal." + modalPanel.getName().toLowerCase() + ")"); }
 		this.modalPanel.setVisiblePanel(true);	
    	// A parent named "modal.parent" is shown along with the panel, and if it uses a card
    	// layout it flips to the card named after this panel.
    	if(this.modalPanel.getParent().getName().equals("modal.parent")) {
        	this.modalPanel.getParent().setVisiblePanel(true);	
    		if(this.modalPanel.getParent().getLayout() instanceof CardLayout) 
                ((CardLayout)this.modalPanel.getParent().getLayout()).show(this.modalPanel.getParent().getComponent(), this.modalPanel.getName());
    	}
    	
		if(this.key1Enabled && this.buttonPanel_1!=null) { this.buttonPanel_1.setVisiblePanel(true); } 
		if(this.key2Enabled && this.buttonPanel_2!=null) { this.buttonPanel_2.setVisiblePanel(true); } 
		// The hide steps below run once the dispatcher's start returns.
		this.dispatcher.start(modalFrame);
	 	if(this.debug) { Log.group(this.getClass()).info("XModalShow::Exit Show"); }
    	this.modalPanel.setVisiblePanel(false);	
    	if(this.modalPanel.getParent().getName().equals("modal.parent")) {
        	this.modalPanel.getParent().setVisiblePanel(false);	
    	}
    }

	public void setBounds(Component c) {
	}

	
 	public void setAttribute(String attrib, Object val) {
		if(debug) { Log.group(this.getClass()).info("XModalShow::modal." + getName().toLowerCase() + "::SetAttribute(" + attrib + ", " + val + ")"); }
 		String tmp[] = attrib.split("\\.");
 		if(tmp.length>=2) {
 			String label = tmp[0]; 
 			String type  = tmp[1];
 			if (val!=null) {
 				if(!label.equals(MA_ARGUMENTS))  {
 					// Text is split on '#' across numbered labels: "data.text" with "Total#12"
 					// sets data.0 to "Total" and data.1 to "12"; other types change no label.
 					String tmp1[] = val.toString().split("#");
 					for(int i=0;i<tmp1.length;i++) {
 						XLabel comp = (XLabel)this.modalPanel.deepSearch1(XLabel.class, label + "." + i); 
 						if(comp!=null) {
 	 	 					if(type.equals("text")) 		{ comp.setLabel(tmp1[i]); }
 						}
 					}	
 				} else if(type.equals("1")) { 
 					// The value must be an Integer; bit 1 enables key 1 and bits 2 or 4 enable key
 					// 2, so 3 enables both and 4 enables only key 2.
 					this.type 		 = (Integer)val;
 					this.key1Enabled = (this.type&CLEAR)>0;
 					this.key2Enabled = (this.type&6)>0;
 				}
 			}
 		}
 	}	
 	 	
 	public XPanel getPanel() {
 		return this.modalPanel; 
 	}
 	
 	public String getDataText() {
 		// Reads the label named exactly "data.text" and gives an empty string when there is none.
 		XLabel comp = (XLabel)this.modalPanel.deepSearch1(XLabel.class, MA_DATA_TEXT);
 		if(comp!=null) {
 			return comp.getText();
 		} else
 			return ""; 
 	}
 }
