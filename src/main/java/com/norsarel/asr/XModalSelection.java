package com.norsarel.asr;

import com.norsarel.asr.xui.JList2D;
import com.norsarel.asr.xui.XComponent;
import com.norsarel.asr.xui.XConfig;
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
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Level;

/**
 * Selection list shown inside a modal panel of XGdPos, with key input polled by its own event
 * dispatcher while shown.
 */
public class XModalSelection extends ModalSelection
{
	/** GD_POS class. */
	public static XGdPos xgdpos;
	/** Panel modal. */
	private final XPanel modalPanel;
	/** Component the list is inserted into. */
	private final XComponent modalPanelInsertPoint;
	/** Event dispatcher. */
	private final XEventDispatcher dispatcher;
	/** List. */
	private final JList list;
	/** Number of visible rows. */
	private final int rows;
	/** List model. */
	private final DefaultListModel model;
	/** Key listener added to the list while shown. */
	private KeyListener keyListener;
	/** Mouse listener added to the list while shown. */
	private MouseListener mouseListener;
	/** Selection listener added to the list while shown. */
	private ListSelectionListener selectionListener;
	/** Debug flag */
	private final boolean debug = XProperties.getInstance().isDebug(getClass());

	/**
	 * Constructor
	 *
	 * @param title    Title.
	 * @param fileName The file name needed to retrieve the modal panel.
	 */
	public XModalSelection(final String title, final String fileName, final String type)
	{
		super(title);
		try {
			if (this.debug)
				Log.group(getClass()).info("XModalSelection::Create(modal." + fileName.toLowerCase() + ")");
			// Nine visible rows when the file separator is '/', ten otherwise.
			this.rows = File.separatorChar == '/' ? 9 : 10;
			this.list = new JList2D(new DefaultListModel());
			this.model = (DefaultListModel) this.list.getModel();
			this.list.setFocusable(false);
			this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.list.setSelectionBackground(XConfig.createColor("192,192,192"));
			this.list.setFont(XTemplates.getInstance().getFont(XProperties.getInstance().get("modal-selection-font")));
			super.setName(fileName);
			// xgdpos is static and must be assigned before any instance is built, or this line
			// throws NullPointerException.
			modalPanel = xgdpos.getModalPanel("modal." + fileName.toLowerCase());
			// The list goes into a child named like the panel when one exists, otherwise into the
			// modal panel itself.
			XComponent panel = this.modalPanel.deepSearch1(null, "modal." + fileName.toLowerCase());
			if (panel == null)
				panel = modalPanel;
			this.modalPanelInsertPoint = panel;
			this.dispatcher = new XEventDispatcher(true);
			super.setModal(false);
			super.setSize(new Dimension(0, 0));
			this.addKeyListener = false;
			this.addListeners = false;
			// An empty or null title falls back to "MENU".
			setAttribute("title.text", title != null && title.length() != 0 ? title : "MENU");
		} catch (java.lang.RuntimeException err) {
			Log.stackTrace(Level.ERROR, getClass(), err);
			throw err;
		}
	}

	// --------------------------------------------------------------------------------------------
	private void removeListListeners()
	{
		// Removes the listeners added by addListListeners, leaving those of the list UI.
		this.list.removeKeyListener(this.keyListener);
		this.list.removeMouseListener(this.mouseListener);
		this.list.removeListSelectionListener(this.selectionListener);
	}

	// --------------------------------------------------------------------------------------------
	private void addListListeners()
	{
		// key listener
		this.list.addKeyListener(
		this.keyListener = new KeyListener()
		{
			@Override
			public void keyPressed(KeyEvent e) { processLocalKeyEvent(e); }
			@Override
			public void keyReleased(KeyEvent e) {}
			@Override
			public void keyTyped(KeyEvent e) {}
		});
		// mouse listener
		this.list.addMouseListener(
		this.mouseListener = new MouseListener()
		{
			public void mouseClicked(MouseEvent e)
			{
				// A double click acts as the enter key, code 13, and runs modalMain at once.
				if (e.getClickCount() > 1) {
					// double click acts as the enter key
					XModalSelection.this.code = 13;
					XModalSelection.this.input.setKey(XModalSelection.this.code);
					XModalSelection.this.modalMain(0);
				}
			}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
			
		});
		// selection listener
		this.list.addListSelectionListener(
		this.selectionListener = new ListSelectionListener()
		{
		  	public void valueChanged(final ListSelectionEvent e)
		   	{
		   		// Echoes only when a row is selected; clearSelection reports index -1 and is
		   		// skipped.
		   		if (getSelectedIndex() >= 0)
		   			itemEcho(-1);
		   	}
		});
	}

	// --------------------------------------------------------------------------------------------
	public void makeVisible(final int index){ this.list.ensureIndexIsVisible(index); }
	/**
	 * Size is fixed by the panel, so this override ignores the value.
	 */
	public void setSize(int size){}
	public int getSelectedIndex(){ return this.list.getSelectedIndex(); }
	// --------------------------------------------------------------------------------------------
	public int getItemCount(){ return this.model.getSize(); }
	// --------------------------------------------------------------------------------------------
	public void delete(int ind) { if (ind < getItemCount()) this.model.remove(ind); }
	// --------------------------------------------------------------------------------------------
	/** Update the specified index with the key (tag) and text. */
	public void update(int ind, final int modal, final String tag, String text)
	{
		// Each row is the formatted tag plus a dot, followed by the text when it is not null.
		final String tmp = FmtIo.editTxt(tag,modal) + ".";
		this.model.set(ind, text == null ? tmp : tmp + text);
		itemEcho(ind);
	}
	// --------------------------------------------------------------------------------------------
	public void add(int modal, String tag, String txt)
	{
		super.add(modal, tag, txt);
		String tmp = FmtIo.editTxt(tag,modal) + ".";
		// Both branches append, so rows keep insertion order whether sorted is set or not.
		if (!this.sorted)
			this.model.addElement(txt == null ? tmp : tmp + txt);
		else {
			this.model.addElement(txt == null ? tmp : tmp + txt);
		}
	}

	// --------------------------------------------------------------------------------------------
	/** Select the element from the list, based on the <i>index</i> argument. */
	public void select(final int index){ this.list.setSelectedIndex(index); }
	public int getRows(){ return this.rows; }
	public void deselect(final int index){ this.list.clearSelection(); }
	// ---------------------------------------------------------------------------------------------
	public String getItem(final int index) { return (String) this.model.get(index); }
	// ---------------------------------------------------------------------------------------------
	public Component getList(){ return this.list; }
	// ---------------------------------------------------------------------------------------------
	public void quit()
	{
		if (this.debug)
			Log.group(getClass()).debug("XModalSelection::Quit");
		dispose();
		// Disposes first, then sends status 0 through modalMain after clearing the key.
		modalMain(this.input.setKey(0));
	}
	// ---------------------------------------------------------------------------------------------
	public void dispose()
	{
		if (this.debug)
			Log.group(getClass()).debug("XModalSelection::Dispose");
		super.dispose();
		// Stopping the dispatcher ends the blocking start() in show(), which then restores the
		// panels.
		this.dispatcher.stop();
	}
	// ---------------------------------------------------------------------------------------------
	/** Setup  and show the modal selection window. */
	public void show()
	{
		if (this.debug)
			Log.group(getClass()).info("XModalSelection::Show(" + modalPanel.getName().toLowerCase() + ")");
		try {
			// add listeners
			addListListeners();
			this.list.setEnabled(true);
			modalPanel.setVisiblePanel(true);
			if (xgdpos.getJournalPanel() != null)
				xgdpos.getJournalPanel().setVisiblePanel(false);
			// add the list
			if (modalPanelInsertPoint instanceof XScrollpane) {
				final XScrollpane panel = (XScrollpane) modalPanelInsertPoint;
				panel.getJScrollPane().setViewportView(this.list);
				if (this.list.getSelectedIndex() >= 0)
					makeVisible(this.list.getSelectedIndex());
			}
			else if (modalPanelInsertPoint instanceof XPanel) {
				((XPanel) modalPanelInsertPoint).getComponent().add(this.list);
			}
			// start the dispatcher for handling the input keys (pooling) !
			this.dispatcher.start(xgdpos.getFrame());
			if (this.debug)
				Log.group(getClass()).info("XModalSelection::Exit Show");
			modalPanel.setVisiblePanel(false);
			if (xgdpos.getJournalPanel() != null)
				xgdpos.getJournalPanel().setVisiblePanel(true);
			// remove the list
			if (modalPanelInsertPoint instanceof XScrollpane) {
				final XScrollpane panel = (XScrollpane) modalPanelInsertPoint;
				panel.getJScrollPane().setViewportView(null);
			}
			else if (modalPanelInsertPoint instanceof XPanel) {
				XPanel panel = (XPanel) modalPanelInsertPoint;
				// Removes the last child, which assumes the list was the most recent component
				// added.
				panel.getComponent().remove(panel.getComponent().getComponentCount() - 1);
			}
		}
		finally {
			// remove listeners
			removeListListeners();
			// The list stays disabled while hidden; show enables it again.
			this.list.setEnabled(false);
		}
	}

	// ---------------------------------------------------------------------------------------------
	public void setBounds(Component c){}

    // --------------------------------------------------------------------------------------------
    /**
     * Set the default attribute.
     * The method takes two arguments: an attribute and a value. The attribute contains information
     * about: <li>place where update is required</li>
     * and
     * <li>the attribute name to update</li>
     *
     * The update attribute has the following structure:
     * <pre>
     * label.(text | picture) <br>
     * </pre>
     * @param attribute Attribute.
     * @param value     The new value to impose on the attribute.
     */
    public void setAttribute(String attribute, Object value)
    {
        super.setAttribute(attribute, value);
        if (this.debug)
            Log.group(getClass()).info("XModalSelection::" + "modal." + getName().toLowerCase() + "::SetAttribute(" + attribute + ", " + value  + ")");
        String[] tmp = attribute.split("\\.");
        if (tmp.length >= 2) {
            String label = tmp[0];
            String type = tmp[1];
            // "arguments" entries are kept by the base class only and never reach a label.
            if (label.equals("arguments"))
                return;
            XLabel xlabel = (XLabel) this.modalPanel.deepSearch1(XLabel.class, label);
            if (xlabel == null)
                return;
            if (type.equals("text"))
                xlabel.setLabel((String)value);
            else if (type.equals("picture"))
                xlabel.setImage((String)value);
        }
    }
}
