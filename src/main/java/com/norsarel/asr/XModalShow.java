/*
 * Shows a named modal panel, optionally with its own dyna button panel, around a run of the event
 * dispatcher, and maps keys to a status for the base ModalShow. setAttribute fills numbered labels
 * from '#'-separated text and stores the type bit mask from arguments.1. The mask decides which of
 * the buttons dyna-1 and dyna-4 are shown and which keys modalMain accepts. show swaps the status
 * and main dyna panels out for this dialog's panels and restores them once dispatcher.start
 * returns; dispose stops the dispatcher.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.XButton;
import com.norsarel.asr.xui.XEventDispatcher;
import com.norsarel.asr.xui.XLabel;
import com.norsarel.asr.xui.XPanel;
import com.norsarel.asr.xui.XProperties;
import com.norsarel.jutils.Log;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;

import org.apache.log4j.Level;

public class XModalShow extends ModalShow implements IModal
{
	/** gdpos class */
	public static XGdPos xgdpos;
	/** Modal panel */
	private final XPanel modalPanel;
	/** Dyna panel */
	private final XPanel dynaPanel;
	/** Event dispatcher */
	private final XEventDispatcher dispatcher;
	/** Type of modal dialog */
	private int type;
	/** Button 1 key enabled (bit 1 of the type) */
	private boolean key1Enabled;
	/** Button 2 key enabled (bits 2 or 4 of the type) */
	private boolean key2Enabled;
	/** Debug flag */
	private final boolean debug = XProperties.getInstance().isDebug(getClass());
	/** Button 1 for C/ key */
    private final XButton xbutton1;
    /** Button 2 for E/ or A/ key */
    private final XButton xbutton2;
    /** Label from button 1 */
    private final XLabel xlabel1;
    /** Label from button 2 */
    private final XLabel xlabel2;
    //
    static final int CLEAR = 1;
    /**
     * CLEAR is 1 and ENTER_ABORT is 2; ENTER and ABORT are aliases with the same value 2.
     */
    static final int ENTER_ABORT = 1 << 1;
    static final int ENTER = ENTER_ABORT;
    static final int ABORT = ENTER_ABORT;
    
    // --------------------------------------------------------------------------------------------
    /**
     * Constructor
     *
     * @param title Title
     * @param fileName The name of the modal panel.
     */
    public XModalShow(final String title, final String fileName, final String type) throws RuntimeException
    {
        super(title);
        try {
            this.modalPanel = xgdpos.getModalPanel("modal." + fileName.toLowerCase());
            this.dynaPanel = xgdpos.getModalPanelDyna();
            this.dispatcher = new XEventDispatcher(true);
            super.setName(fileName);
            super.setModal(false);
            super.setSize(new Dimension(0, 0));
            this.addKeyListener = false;
            this.addListeners = false;
            // clear all labels
            disableAllLabels(modalPanel, "title");
            // A null title leaves every title label empty, because setAttribute returns early on a
            // null value.
            setAttribute("title.text", title);
			if (this.debug)
				Log.group(getClass()).info("XModalShow::Create(modal." + fileName.toLowerCase() + ")");
			// Buttons in the modal panel itself are preferred to those of the dyna panel; with
			// neither, all four button and label fields stay null.
			boolean useButton = getPanel().deepSearch1(XButton.class, "dyna-1") != null;
			if (getDynaPanel() == null && !useButton) {
				this.xbutton1 = null;
				this.xbutton2 = null;
				this.xlabel1 = null;
				this.xlabel2 = null;
			}
			else {
				if (useButton) {
					this.xbutton1 = (XButton) getPanel().deepSearch1(XButton.class, "dyna-1");
					this.xbutton2 = (XButton) getPanel().deepSearch1(XButton.class, "dyna-4");
				}
				else {
					this.xbutton1 = (XButton) getDynaPanel().deepSearch1(XButton.class, "dyna-1");
					this.xbutton2 = (XButton) getDynaPanel().deepSearch1(XButton.class, "dyna-4");
				}
				// The labels are only taken from the buttons, and captioned from Action.key_txt
				// entries 1 and 0, when both buttons exist.
				if (this.xbutton1 == null || this.xbutton2 == null) {
					this.xlabel1 = null;
					this.xlabel2 = null;
				}
				else {
					this.xlabel1 = this.xbutton1.getXlabel();
					this.xlabel2 = this.xbutton2.getXlabel();
					this.xlabel1.setLabel(Action.key_txt[1]);
					this.xlabel2.setLabel(Action.key_txt[0]);
				}
			}
        }
        catch (java.lang.RuntimeException err) {
            Log.stackTrace(Level.ERROR, getClass(), err);
            throw err;
        }
    }
    
    // --------------------------------------------------------------------------------------------
    /** Disable the content of all the labels */
    private void disableAllLabels(XPanel p, String tag)
    {
    	// Indexes are probed from 0 upward and the loop stops at the first missing label: with
    	// title.0 and title.1 present and title.2 absent, two labels are cleared even if title.3
    	// exists.
    	int index = 0;
    	XLabel comp;
    	while (true) {
    		comp = (XLabel) p.deepSearch1(XLabel.class, tag + "." + index);
    		if (comp == null)
    			break;
    		comp.setLabel("");
    		index++;
    	}
    }
    
    // --------------------------------------------------------------------------------------------
    public void quit()
    {
        if (this.debug)
            Log.group(getClass()).debug("XModalShow::Quit");
        // dispose runs first, stopping the dispatcher; the value returned by input.setKey(0) is
        // then passed on as the status.
        dispose();
        modalMain(this.input.setKey(0));
    }
    
    // --------------------------------------------------------------------------------------------
    public void dispose()
    {
        if (this.debug)
            Log.group(getClass()).debug("XModalShow::Dispose");
        super.dispose();
        this.dispatcher.stop();
    }
    
    // --------------------------------------------------------------------------------------------
    /**
     * Check for the enabled keys and map them to the status passed to the base class.
     * The key is reset afterwards.
     */
    public void modalMain(int sts)
    {
        if (sts > 0)
            return;
        if (sts == 0) {
            // Works on the key field rather than on input: any positive key first gives status 5,
            // which only a button match below turns into 1 or 2.
            if (this.key > 0)
                sts = 5;
            // A key of 0 is replaced by the button's default, 11 for button 1 or code for button
            // 2; with both enabled, button 1 takes the 0 first, so the button 2 check then
            // compares 11 with code.
            if (this.key1Enabled) {
                if (this.key == 0)
                    this.key = 11;
                else if (this.key == 11)
                    sts = 1;
            }
            if (this.key2Enabled) {
                if (this.key == 0)
                    this.key = this.code;
                else if (this.key == this.code)
                    sts = 2;
            }
            // The key is cleared whatever matched, so a default put in above is never kept; type 6
            // with code 27 and key 27 gives status 2 and leaves key 0.
            this.key = 0;   // Reset the key for future usage
        }
        // Status 5 for an unmatched key stops here; 0, 1, 2 and negative statuses reach
        // ModalShow.modalMain.
        if (sts < 3)
            super.modalMain(sts);
    }
    
    // --------------------------------------------------------------------------------------------
    /** Setup  and show the modal window. */
    public void show()
    {
        if (this.debug)
            Log.group(getClass()).info("XModalShow::Show(modal." + this.modalPanel.getName().toLowerCase() + ")");
        if (this.xbutton1 != null) {
        	this.xbutton1.setVisible(this.key1Enabled);
        	if (this.xbutton2 != null)
        		this.xbutton2.setVisible(this.key2Enabled);
        }
        this.modalPanel.setVisiblePanel(true);
        // When the panel sits in a container named modal.parent, that container is shown too and,
        // if it uses a CardLayout, switched to the card named after the modal panel.
        if (this.modalPanel.getParent().getName().equals("modal.parent")) {
            this.modalPanel.getParent().setVisiblePanel(true);
            if (this.modalPanel.getParent().getLayout() instanceof CardLayout)
                ((CardLayout) this.modalPanel.getParent().getLayout()).show(this.modalPanel.getParent().getComponent(),
                    this.modalPanel.getName());
        }
        if (xgdpos.getStatusPanel() != null)
            xgdpos.getStatusPanel().setVisiblePanel(false);
        // The dialog's own dyna panel takes the place of the main one while shown, with all its
        // buttons disabled.
        if (this.dynaPanel != null) {
            if (xgdpos.getDynaPanel() != null)
            	xgdpos.getDynaPanel().setVisiblePanel(false);
            this.dynaPanel.setVisiblePanel(true);
            XModal.disableAllButtons(this.dynaPanel);
        }
        // start the dispatcher for handling the input keys (pooling) !
        this.dispatcher.start(xgdpos.getFrame());
        // The steps below undo the set-up: the modal panel and modal.parent are hidden, the status
        // and main dyna panels shown again and both buttons hidden.
        if (this.debug)
            Log.group(getClass()).info("XModalShow::Exit Show");
        this.modalPanel.setVisiblePanel(false);
        if (this.modalPanel.getParent().getName().equals("modal.parent"))
            this.modalPanel.getParent().setVisiblePanel(false);
        if (xgdpos.getStatusPanel() != null)
            xgdpos.getStatusPanel().setVisiblePanel(true);
        if (this.dynaPanel != null) {
            if (xgdpos.getDynaPanel() != null)
            	xgdpos.getDynaPanel().setVisiblePanel(true);
            this.dynaPanel.setVisiblePanel(false);
        }
        if (this.xbutton1 != null) {
        	this.xbutton1.setVisible(false);
        	if (this.xbutton2 != null)
        		this.xbutton2.setVisible(false);
        }
    }

    // --------------------------------------------------------------------------------------------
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
     * label.text <br>
     * arguments.1 <br>
     * </pre>
     * A text value is split on '#' into the labels label.0, label.1, ...
     *
     * @param attribute Attribute.
     * @param value     The new value to impose on the attribute.
     */
    public void setAttribute(String attribute, Object value)
    {
        if (this.debug)
            Log.group(getClass()).info("XModalShow::" + "modal." + getName().toLowerCase() + "::SetAttribute(" + attribute + ", " + value + ")");
        String[] tmp = attribute.split("\\.");
        if (tmp.length < 2)
            return;
        String label = tmp[0];
        String type = tmp[1];
        // A null value changes nothing, even for arguments.1, and this method passes no attribute
        // to the base class.
        if (value == null)
            return;
        if (!label.equals("arguments")) {
            // Piece i goes to the label named label.i: for title.text with Sale#Total, title.0
            // gets Sale and title.1 gets Total. Missing labels are skipped, and String.split drops
            // trailing empty pieces, so A## fills only label.0.
            String[] tmp1 = value.toString().split("#");
            for (int i = 0; i < tmp1.length; i++) {
                XLabel xlabel = (XLabel)this.modalPanel.deepSearch1(XLabel.class, label + '.' + i);
                if (xlabel == null)
                    continue;
                if (type.equals("text"))
                    xlabel.setLabel(tmp1[i]);
            }
        }
        else if (type.equals("1")) {
            // The value must be an Integer. Type 5 enables both keys, because 5 & 1 and 5 & 6 are
            // both non-zero; type 2 or 4 enables only key 2.
            this.type = ((Integer) value).intValue();
            this.key1Enabled = (this.type & 1) > 0;
            this.key2Enabled = (this.type & 6) > 0;
        }
    }

    public XPanel getPanel(){ return this.modalPanel; }
    public XPanel getDynaPanel(){ return this.dynaPanel; }
    public String getDataText()
    {
		final XLabel xlabel = (XLabel) this.modalPanel.deepSearch1(XLabel.class, "data.text");
		// An empty string is returned when the panel has no data.text label.
		return (xlabel != null) ? xlabel.getText() : "";
    }

	@Override
	public String getModalName() {
		return super.getName();
	}
}
