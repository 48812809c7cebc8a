/*
 * Presents a list of selectable entries inside a configured kiosk panel and runs a local event
 * loop while the list is shown. The constructor finds the panel "modal.<name>" and the keypad
 * panel under the static modalParent. It builds a single-selection JList drawn with the panel's
 * first button template and picks where the list will be inserted. Entries go both to the base
 * class and to the list model, and listeners pass key presses, clicks and selection changes back
 * to the base class's handling. show inserts the list, swaps the keypad for the modal panel and
 * runs the dispatcher, which dispose stops, then reverses each step.
 */
package com.norsarel.asr.kiosk;

import com.norsarel.asr.FmtIo;
import com.norsarel.asr.ModalSelection;
import com.norsarel.asr.xml.xgui.XpanelType;
import com.norsarel.asr.xui.ButtonCellRenderer;
import com.norsarel.asr.xui.JList2D;
import com.norsarel.asr.xui.XButton;
import com.norsarel.asr.xui.XComponent;
import com.norsarel.asr.xui.XEventDispatcher;
import com.norsarel.asr.xui.XLabel;
import com.norsarel.asr.xui.XPanel;
import com.norsarel.asr.xui.XProperties;
import com.norsarel.asr.xui.XScrollpane;
import com.norsarel.asr.xui.XTemplates;
import com.norsarel.jutils.Log;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Level;

public class XModalSelection extends ModalSelection 
{
	public static final String MA_DATA_TEXT = "data.text";
	public static final String MA_DATA_PICTURE = "data.picture";
	public static final String MA_NUMBER_TEXT = "number.text";
	public static final String MA_TITLE_TEXT = "title.text";
	public static final String MA_ARGUMENTS = "arguments";

	private final XPanel 		modalPanel;
	private final XEventDispatcher 	dispatcher;
	private final XPanel		keypadPanel;
	private final JList			list; 
	private final DefaultListModel	model;
	private final boolean		debug = XProperties.getInstance().isDebug(this.getClass()); 
	private final XpanelType.XbuttonType 	buttonTemplate;
	/**
	 * Receives the list in show: a scroll pane takes it as its viewport view, and a panel takes it
	 * as a child.
	 */
	private final XComponent	modalPanelInsertPoint; 
	/**
	 * The listener instances are kept so removeListListeners can detach exactly the ones the last
	 * show added.
	 */
	private KeyListener			keyListener;
	private MouseListener		mouseListener;
	private ListSelectionListener	selectionListener;
	
	/**
	 * Shared by all instances and searched by the constructor with no null check, so it must be
	 * set before any instance is built.
	 */
	public static XPanel modalParent = null; 
	public static JFrame modalFrame	= null; 
	  
	public XModalSelection(final String title, String name, String type) {
		super(title); 
		try {
			if(debug) { Log.group(this.getClass()).info("XModalSelection::Create(modal." + name.toLowerCase() + ")"); }
			this.modalPanel  = (XPanel)modalParent.deepSearch1(XPanel.class, "modal." + name.toLowerCase());
			this.keypadPanel = (XPanel)modalParent.deepSearch1(XPanel.class, "keypad"); 
			this.dispatcher  = new XEventDispatcher(true);
			// Requires at least one button in the panel's configuration; that template styles
			// every list cell.
			this.buttonTemplate = (XpanelType.XbuttonType)this.modalPanel.getConfig().getXbutton().get(0);  
			this.list		 = new JList2D(new DefaultListModel());
			this.model		 = (DefaultListModel)this.list.getModel(); 
			XButton button 	 = (XButton)this.modalPanel.deepSearch(XButton.class, null)[0];
			button.setVisible(false);
			this.list.setFocusable(false);
			this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.list.setFont(XTemplates.getInstance().getFont(XProperties.getInstance().get("modal-selection-font")));
			this.list.setCellRenderer(new ButtonCellRenderer(modalFrame,null,this.buttonTemplate)); 
			// A component with the modal panel's own name inside it becomes the insert point; when
			// none is found, the modal panel itself is used.
			XComponent tmp  = this.modalPanel.deepSearch1(null,"modal." + name.toLowerCase());
			this.modalPanelInsertPoint = tmp==null? this.modalPanel : tmp; 
			super.setName(name);
			super.setModal(false);
			super.setSize(new Dimension(0,0));
			// The base class attaches no key handling or listeners of its own, because
			// addListListeners wires them to the list during show.
			this.addKeyListener = false; 
			this.addListeners = false;
			this.exitMandatoryOnESC=true;  
			// A null or empty title falls back to "MENU", which is written into the "title" label
			// through setAttribute.
			setAttribute(MA_TITLE_TEXT, ( title==null || title.length()==0) ? "MENU" : title); 
		}
		catch(RuntimeException rx) {
			// Construction failures, including a null modalParent, are logged with their stack
			// trace and rethrown unchanged.
			Log.stackTrace(Level.ERROR,this.getClass(),rx);
			throw rx; 
		}
	}
	 
	private void removeListListeners() {
		list.removeKeyListener(keyListener);
		list.removeMouseListener(mouseListener);
		list.removeListSelectionListener(selectionListener);
	}

	private void addListListeners() {
		list.addKeyListener(keyListener = new KeyListener(){
			public void keyPressed(KeyEvent e) {
				processLocalKeyEvent(e); 
			}
			public void keyReleased(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
		});
		list.addMouseListener(mouseListener = new MouseListener(){
			// a single click confirms the item like the enter key
			public void mouseClicked(MouseEvent e) { if(e.getClickCount()==1) { code=13;setInputKey(code); modalMain(0); } }
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {	}
		});
		list.addListSelectionListener(selectionListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
			    // Only a real selection is echoed; clearSelection fires an event with index -1,
			    // which is skipped.
			    if(getSelectedIndex()>=0)
			    	itemEcho(-1); 
			}
		});
	}
	
	public void makeVisible(int index) {
		list.ensureIndexIsVisible(index);
	}
	
	public void setSize(int n) {
	}
			
	public int getSelectedIndex() {
		return list.getSelectedIndex();
	} 

	public int getItemCount() {
		return model.getSize();
	}
		
	public void delete(int ind) {
		// Only the upper bound is checked; an index at or past the item count is ignored.
		if(ind<getItemCount())
			model.remove(ind);
	}
	
	private static class Item {
		/**
		 * Both fields hold the same string as built by add and update; toString supplies the text
		 * the list shows.
		 */
		String item,pretty;
		Item(String item,String pretty) { this.item=item; this.pretty=pretty; }
		public String toString() { return pretty; }
	}
	
	public void update(int ind, int pos, String key, String text) {
		// The entry text is the edited key plus a dot, followed by text when it is not null.
		String tmp = FmtIo.editTxt(key, pos) + ".";
		model.set(ind, new Item((text==null) ? tmp : tmp + text, (text==null) ? tmp : tmp + text));
		itemEcho(ind); 
	}

	public void add(int pos, String key, String text) {
		Log.group(this.getClass()).info("ModalSelection: " + pos + "." + key + "." + text); 
		super.add(pos, key, text);
		String tmp = FmtIo.editTxt(key, pos) + ".";
		model.addElement(new Item(text==null? tmp : tmp + text, text==null? tmp : tmp + text));
		itemEcho(0); 
	}

	public void select(int index) {
		list.setSelectedIndex(index);
	}
	
	public int getRows() {
		// Counts the rows on screen, e.g. first visible 3 and last visible 7 give 5; with no
		// visible cell both are -1, giving 1.
		return list.getLastVisibleIndex()-list.getFirstVisibleIndex()+1;
	}

	public void deselect(int index) {
		// The index is ignored; every selection is cleared.
		list.clearSelection();
	}
	
	public String getItem(int index) {
		Item i = (Item)model.get(index);
		return i.item; 
	}
	
 	public Component getList() {
 		return list; 
 	}
 	
 	public void quit() {
 		if(debug) { Log.group(this.getClass()).debug("XModalSelection::Quit"); } 
 		// dispose runs first, so the dispatcher is stopped before the base class handles input key
 		// 0.
 		dispose(); 
		modalMain(setInputKey(0));
 	}

 	public void dispose() {
 		if(debug) { Log.group(this.getClass()).debug("XModalSelection::Dispose"); }
 		super.dispose();
 		dispatcher.stop(); 
 	}
 	
    public void show() {
 		if(debug) { Log.group(this.getClass()).info("XModalSelection::Show(" + this.modalPanel.getName().toLowerCase() + ")"); }
		try {
	 		deselect(getSelectedIndex()); 
	    	super.clearEcho(); 
	    	this.list.setEnabled(true);
	    	// Listeners are attached for each showing and detached in the finally block, so
	    	// repeated shows do not stack them.
	    	addListListeners(); 
	    	this.modalPanel.setVisiblePanel(true);	
	    	// hide the keypad panel while the selection is shown
	    	if(this.keypadPanel != null) this.keypadPanel.setVisiblePanel(false);
	    	// insert JList and set visible; then remove and unset visible
			if(this.modalPanelInsertPoint instanceof XScrollpane) {
				XScrollpane tmp = (XScrollpane)this.modalPanelInsertPoint; 
				tmp.getJScrollPane().setViewportView(this.list); 
			} 	
			else if(this.modalPanelInsertPoint instanceof XPanel) {
				((XPanel)this.modalPanelInsertPoint).getComponent().add(this.list);
			}
			// The lines after start undo the setup above once the dispatcher's start returns.
			this.dispatcher.start(modalFrame);
		 	if(this.debug) { Log.group(this.getClass()).info("XModalSelection::Exit Show"); }
	    	this.modalPanel.setVisiblePanel(false);	
	    	if(this.keypadPanel != null) this.keypadPanel.setVisiblePanel(true); 
			if(this.modalPanelInsertPoint instanceof XScrollpane) {
				XScrollpane tmp = (XScrollpane)this.modalPanelInsertPoint; 
				tmp.getJScrollPane().setViewportView(null); 
			} 	
			else if(this.modalPanelInsertPoint instanceof XPanel) {
				XPanel tmp = (XPanel)this.modalPanelInsertPoint; 
				// Removes the last child, which is the list only while nothing else was added to
				// the panel during the showing.
				tmp.getComponent().remove(tmp.getComponent().getComponentCount()-1);
			}
		}
		finally {
			// Runs even when showing fails, so the list is left without listeners and disabled
			// until the next show.
			removeListListeners();
			this.list.setEnabled(false);
		}
    }

	public void setBounds(Component c) {
	}
 	
	public void setAttribute(String attrib, Object val) {
		super.setAttribute(attrib, val);
		if(debug) { Log.group(this.getClass()).info("XModalSelection::modal." + getName().toLowerCase() + "::SetAttribute(" + attrib + ", " + val + ")"); }
 		// Names take the form label.type: "title.text" with "Menu" sets the text of the label
 		// named "title", and a picture type sets its image. Names under "arguments" or without a
 		// dot change no label, and values are cast to String.
 		String tmp[] = attrib.split("\\.");
 		if(tmp.length>=2) {
 			String label = tmp[0]; 
 			String type  = tmp[1];
 			if(!label.equals(MA_ARGUMENTS))  {
 				XLabel comp = (XLabel)this.modalPanel.deepSearch1(XLabel.class, label); 
 				if(comp!=null) {
 					if(type.equals("text")) 		{ comp.setLabel((String)val); }
 					else if(type.equals("picture")) { comp.setImage((String)val); }
 				}
 			}
 		}
	}
}
