/*
 * A clear-or-abort dialog whose buttons and keys depend on a bitmask given through
 * setAttribute("arguments.1", Integer). The constructor finds the title, two button layouts and a
 * background, hides both layouts, and takes an optional "#{image}" prefix from the title as a
 * background image. Each show() first runs create() to apply the mask, then the inherited show().
 * modalMain then turns key presses into statuses for the superclass.
 */
package com.norsarel.asr.kiosk;

import com.norsarel.asr.xui.XLabel;
import com.norsarel.asr.xui.XPanel;
import com.norsarel.asr.xui.XProperties;
import com.norsarel.asr.xui.XTemplates;
import com.norsarel.jutils.Log;

public class XModalClrDlg extends XModal  {

    final static int 		ABORT=27;
    final static int 		CLEAR=11;
    final private XPanel 			background;
    final private XLabel 			title;

    final private XPanel 			buttonPanel_1;
    private final XPanel			buttonPanel_3;
    private final boolean 			debug=XProperties.getInstance().isDebug(getClass());

    /**
     * Mask bits: 1 enables the clear button and layout 1, 2 selects layout 3, and 4 sets the abort
     * code. It stays 0, meaning no buttons, until "arguments.1" is set.
     */
    private int type;
    private boolean button1;
    private boolean button2;




    public XModalClrDlg(String  title, String name, String type) {
        super(title, name, type);
        this.title = (XLabel) (getPanel()!=null? (getPanel().deepSearch1(XLabel.class, "title")):null);
        this.buttonPanel_1=(XPanel)(getPanel()!=null?getPanel().deepSearch1(XPanel.class, "button-layout-1"):null);
		this.buttonPanel_3=(XPanel)(getPanel()!=null?getPanel().deepSearch1(XPanel.class, "button-layout-3"):null);
		this.background=(XPanel) (getPanel()!=null? (getPanel().deepSearch1(XPanel.class, "background")):null);
        if (buttonPanel_1!=null) buttonPanel_1.setVisiblePanel(false);
        if (buttonPanel_3!=null) buttonPanel_3.setVisiblePanel(false);

        if ( this.title!=null )
        {

            // A title may start with "#{image}" naming a background image
            int index=title.indexOf("#{");
            // For "#{warn.png}Error", the background gets the templates path plus "warn.png", and
            // the label shows "Error". Any text before "#{" is dropped along with the prefix.
            if ( index>=0 )
            {
                String image=title.substring(index+2, title.indexOf("}",index));
                if ( background!=null && image!=null && image.trim().length()>0)
                    background.setImage(XTemplates.getInstance().getPath()+image);
                title=title.substring(title.indexOf("}",index)+1);

            }
            this.title.setLabel(title);
        }

    }

    /**
     * With bit 4 set, code becomes ABORT unless the system property asr.AbortKeyCodeInModalWindows
     * is set, in which case that property is parsed as an integer.
     */
    public void create() {

        if ( debug ) Log.group(getClass()).info("XModalClrDlg::Create("+type+")");
        String abortKey=null;
        if ((type & 4)>0) {
            code = ABORT;
            if( (abortKey = System.getProperty("asr.AbortKeyCodeInModalWindows")) != null)
                code = Integer.parseInt(abortKey);
            if (!((type & 1) >= 1)) {
            }
        }

        // The title is alerted when bit 1 or bit 4 is set (5 is 1|4).
        if ( title!=null ) title.setAlerted( (type & 5)>0);

        // button1 follows bit 1, and button2 follows bit 2 or bit 4 (6 is 2|4).
        button1=(type & 1) >0;
        button2=(type & 6) >0;

        // Layout 3 takes precedence. For example, type 3 shows only layout 3 while still enabling
        // both buttons.
        if ((type & 2) >0)
        {
        	if (buttonPanel_3!=null) buttonPanel_3.setVisiblePanel(true);
        }
        else
            if ((type & 1) >0)
            {
            	if (buttonPanel_1!=null) buttonPanel_1.setVisiblePanel(true);

            }




    }


    /**
     * A positive status returns at once, without reaching the superclass. With status 0, a
     * card-reader key above 0x4000 keeps 0, and any other key starts as 5. Worked example with
     * type 1: key 0 becomes CLEAR and passes 0 on, while key CLEAR passes 1. When both buttons are
     * active and the key is 0, button1 sets CLEAR first, so button2 leaves it. A key that stays at
     * 5 is not passed on, because only statuses below 3 reach the superclass.
     */
    public void modalMain(int sts)
    {
        if ( debug ) Log.group(getClass()).debug("modalMain: "+sts);
        if ( sts>0 ) return;
        if ( sts==0 )
        {

            if ( enableMSR && getInputKey()>0x4000) sts=0;
            else if ( getInputKey()>0)
            {
                sts=5;
            }


            if ( button1 )
            {
                if (getInputKey()==0 ) setInputKey(CLEAR);
                else
                    if (getInputKey()==CLEAR ) sts=1;
            }

            if ( button2 )
            {
                if (getInputKey()==0 ) setInputKey(code);
                else if (getInputKey()==code)
                {
                    sts=2;
                }
            }
        }

        if ( debug ) Log.group(getClass()).debug("modalMain: "+sts);
        if ( sts<3 ) super.modalMain(sts);

    }

    /**
     * create() runs before each showing, so the layout always reflects the latest type set through
     * setAttribute.
     */
    public void show() {
        create();
        super.show();
    }



    public void setAttribute(String attribute, Object value) {
        super.setAttribute(attribute, value);

        String[] tmp=attribute.split("\\.");

        if ( tmp.length>=2 )
        {
            String label=tmp[0];
            String type=tmp[1];

            if ( label.equals(MA_ARGUMENTS) )
            {
                // Only "arguments.1" is read, and its value must be an Integer.
                if ( type.equals("1") ) this.type=((Integer)value).intValue();
            }
        }
    }






}
