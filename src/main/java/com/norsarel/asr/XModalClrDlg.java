/*
 * Configures a modal dialog from an integer type bit mask and maps the pressed key to a status for
 * the base XModal. The constructor finds the title labels and the two buttons dyna-1 and dyna-4,
 * either in the modal panel or in the dyna panel. setAttribute stores the mask from arguments.1,
 * and show calls create to apply it: create sets the abort key code, the alert state and which
 * buttons are visible. modalMain then turns the key held in input into status 1 or 2 for button 1
 * or button 2.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.XButton;
import com.norsarel.asr.xui.XLabel;
import com.norsarel.asr.xui.XProperties;
import com.norsarel.jutils.Log;

public class XModalClrDlg extends XModal
{
    // --------------------------------------------------------------------------------------------
    /** Title and sub-title labels */
    private final XLabel title, subTitle;
    /**
     * The button labels below are only non-null when both buttons were found.
     */
    private final XButton xbutton1;
    private final XButton xbutton2;
    private final XLabel xlabel1;
    private final XLabel xlabel2;
    /** Debug */
    private final boolean debug = XProperties.getInstance().isDebug(getClass());
    /** Type of dialog */
    private int type;
    /** Activate button 1 */
    private boolean button1;
    /** Activate button 2 */
    private boolean button2;

    // --------------------------------------------------------------------------------------------
    /**
     * Constructor
     *
     * @param title Title
     * @param name  Name (gd_..xml)
     * @param type  Type of dialog
     */
    public XModalClrDlg(String title, String name, String type)
    {
        super(title, name, type);
        this.title = (XLabel) getPanel().deepSearch1(XLabel.class, "title");
        this.subTitle = (XLabel) getPanel().deepSearch1(XLabel.class, "sub-title");
        // Buttons placed in the modal panel itself are preferred to those of the dyna panel; if
        // neither holds them, all four button and label fields stay null.
        boolean useButton = getPanel().deepSearch1(XButton.class, "dyna-1") != null;
        if (getDynaPanel() == null && !useButton) {
            this.xbutton1 = null;
            this.xbutton2 = null;
            this.xlabel1 = null;
            this.xlabel2 = null;
        } else {
            if (useButton) {
                this.xbutton1 = (XButton) getPanel().deepSearch1(XButton.class, "dyna-1");
                this.xbutton2 = (XButton) getPanel().deepSearch1(XButton.class, "dyna-4");
            } else {
                this.xbutton1 = (XButton) getDynaPanel().deepSearch1(XButton.class, "dyna-1");
                this.xbutton2 = (XButton) getDynaPanel().deepSearch1(XButton.class, "dyna-4");
            }
            if (this.xbutton1 == null || this.xbutton2 == null) {
                this.xlabel1 = null;
                this.xlabel2 = null;
            } else {
                // Button 1 and button 2 start with captions from Action.key_txt entries 1 and 0;
                // create may later replace the first with entry 2.
                this.xlabel1 = this.xbutton1.getXlabel();
                this.xlabel2 = this.xbutton2.getXlabel();
                this.xlabel1.setLabel(Action.key_txt[1]);
                this.xlabel2.setLabel(Action.key_txt[0]);
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    /**
     * Create the dialog: set the labels, etc.,
     * based on the type of the dialog.
     */
    public void create()
    {
        if (this.debug)
            Log.group(getClass()).info("XModalClrDlg::Create(" + this.type + ")");
        // Bit 4 sets key code 27 for button 2 unless the system property
        // asr.AbortKeyCodeInModalWindows gives another value, which must parse as an integer or
        // create throws NumberFormatException.
        if ((this.type & 4) > 0) {
            String abortKey;
            // escape key, unless overridden by a system property
            this.code = 27;
            if ((abortKey = System.getProperty("asr.AbortKeyCodeInModalWindows")) != null)
                this.code = Integer.parseInt(abortKey);
            if (this.xlabel1 != null)
                this.xlabel1.setLabel(Action.key_txt[2]);
            if ((this.type & 1) < 1) {
            }
        }
        // The title is alerted when bit 1 or bit 4 is set: type 2 leaves it normal and type 5
        // alerts it.
        this.title.setAlerted((this.type & 5) > 0);
        if (this.subTitle != null)
            this.subTitle.setAlerted((this.type & 5) > 0);
        // Button 1 needs bit 1 and button 2 needs bit 2 or bit 4, so type 6 enables only button 2;
        // modalMain reads these flags.
        this.button1 = (this.type & 1) > 0;
        this.button2 = (this.type & 6) > 0;
        if (this.xbutton1 != null) {
            this.xbutton1.setVisible(this.button1);
            this.xbutton2.setVisible(this.button2);
        }
    }

    // --------------------------------------------------------------------------------------------
    /**
     * Main function.
     *
     * @param sts Status
     */
    public void modalMain(int sts)
    {
        if (this.debug)
            Log.group(getClass()).debug("modalMain: " + sts);
        if (sts > 0)
            return;
        if (sts == 0) {
            // With MSR enabled, key values above 16384 keep status 0; any other positive key first
            // becomes status 5, which only a button match below turns into 1 or 2.
            if (this.enableMSR && this.input.getKey() > 16384)
                sts = 0;
            else if (this.input.getKey() > 0)
                sts = 5;
            // Key 11 selects button 1 and the code from create selects button 2; with type 4 and
            // code 27, a key of 27 yields status 2.
            if (this.button1) {
                if (this.input.getKey() == 0)
                    this.input.setKey(11);
                else if (this.input.getKey() == 11)
                    sts = 1;
            }
            if (this.button2) {
                if (this.input.getKey() == 0)
                    this.input.setKey(this.code);
                else if (this.input.getKey() == this.code)
                    sts = 2;
            }
        }
        if (this.debug)
            Log.group(getClass()).debug("modalMain: " + sts);
        // Only statuses below 3 reach XModal.modalMain, so status 5 for an unmatched key stops
        // here, while negative statuses pass through unchanged.
        if (sts < 3)
            super.modalMain(sts);
    }

    // --------------------------------------------------------------------------------------------
    public void show()
    {
        // create runs on every show, so a type set through setAttribute after construction takes
        // effect.
        create();
        super.show();
    }

    // --------------------------------------------------------------------------------------------
    public void setAttribute(String attribute, Object value)
    {
        super.setAttribute(attribute, value);
        String[] tmp = attribute.split("\\.");
        if (tmp.length >= 2) {
            String label = tmp[0];
            String type = tmp[1];
            // Only arguments.1 sets the type, and its value must be an Integer; every attribute is
            // also passed to the base class first.
            if (label.equals("arguments") && type.equals("1"))
                this.type = ((Integer) value).intValue();
        }
    }

}
