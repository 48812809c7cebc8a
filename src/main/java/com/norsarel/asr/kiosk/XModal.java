/*
 * Shows a modal dialog as a named panel inside the current screen rather than as a separate
 * window. The constructor looks up "modal.<name>" in the static modalParent, blanks its title,
 * data and number labels, sets the title, and reveals the panel together with a "modal.parent"
 * container that holds it. show() runs an XEventDispatcher on modalFrame, then clears and hides
 * the panel; dispose() marks the dialog closed and stops the dispatcher. setAttribute maps
 * "label.text" and "label.picture" keys onto labels of the panel.
 */
package com.norsarel.asr.kiosk;

import com.norsarel.asr.IModal;
import com.norsarel.asr.Modal;
import com.norsarel.asr.xui.XButton;
import com.norsarel.asr.xui.XComponent;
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

public class XModal extends Modal implements IModal  {

    public final static String 			MA_DATA_TEXT="data.text";
    public final static String			MA_DATA_PICTURE="data.picture";
    public final static String			MA_NUMBER_TEXT="number.text";
    public final static String			MA_TITLE_TEXT="title.text";
    public final static String			MA_ARGUMENTS="arguments";

    /**
     * Shared by every modal and set by Gui.select() to the shown screen. If it is still null, the
     * lookup below throws, and the exception is logged and rethrown by the catch block.
     */
    public static XPanel				modalParent=null;
    public static Frame 				modalFrame=null;

    private final XPanel 				modalPanel;
    private final XEventDispatcher 		dispatcher;
    private final boolean 				debug=XProperties.getInstance().isDebug(getClass());

    protected boolean 					closed=false;


    public XModal(String title , String name,String type) throws RuntimeException {
        super(title );
        try
        {
            // The panel name is lowercased, so a modal named "Confirm" uses the panel
            // "modal.confirm".
            modalPanel=(XPanel)modalParent.deepSearch1(XPanel.class, "modal."+name.toLowerCase());
            dispatcher=new XEventDispatcher(true);

            super.setName(name);
            super.setModal(false);
            // The dialog itself gets zero size; what the user sees is modalPanel inside the
            // current screen.
            super.setSize(new Dimension(0,0));
            addKeyListener=false;
            addListeners=false;
            exitMandatoryOnESC=true;
            // The labels are cleared before the title is set, so the "title" label ends up with
            // this title while "data" and "number" start empty.
            disableAllLabels(modalPanel,"title");
            disableAllLabels(modalPanel,"data");
            disableAllLabels(modalPanel,"number");
            setAttribute(MA_TITLE_TEXT, title);
            // A missing panel is only logged. Every later use of modalPanel in this class checks
            // for null, so such a modal shows nothing.
            if ( modalPanel==null )
            {
                Log.group(getClass()).error("Cannot find modal: modal."+name.toLowerCase());
                Log.group(getClass()).error("In modal parent: "+modalParent);

            }

            // When the panel sits in a "modal.parent" container, that container is shown too, and
            // it is flipped to this panel if it uses a CardLayout.
            if ( modalPanel!=null && modalPanel.getParent().getName().equals("modal.parent"))
            {
                modalPanel.getParent().setVisiblePanel(true);
                if (modalPanel.getParent().getLayout() instanceof CardLayout )((CardLayout)modalPanel.getParent().getLayout()).show(modalPanel.getParent().getComponent(),modalPanel.getName());
            }

            if ( modalPanel!=null ) modalPanel.setVisiblePanel(true);

            if ( debug )
            {
                Log.group(getClass()).info("Create(modal."+name.toLowerCase()+")");
                Log.group(getClass()).info("ModalParent Parent = "+modalParent.getParent().getName());

            }


        }
        catch ( RuntimeException e)
        {
            // Any runtime failure during construction is logged with its stack trace and then
            // rethrown unchanged.
            Log.stackTrace(Level.ERROR, getClass(), e);
            throw e;
        }

    }




    /**
     * Blanks the text of one named label. A null panel or a missing label is ignored.
     */
    private static void disableAllLabels(XPanel modalPanel, String name) {
        if ( modalPanel!=null )
        {
            XLabel label=(XLabel)modalPanel.deepSearch1(XLabel.class, name);

            if ( label!=null )label.setLabel("");
        }
    }



    /**
     * dispose() runs first, which stops the dispatcher so that a pending show() can finish. Then
     * code is set to -1 and the value returned by setInputKey(0) is passed to modalMain.
     */
    public void quit() {

        if ( debug )Log.group(getClass()).debug("XModal::Quit");
        dispose();

        code=-1;
        modalMain(super.setInputKey(0));
    }


    public void dispose() {
        if ( debug )Log.group(getClass()).debug("XModal::Dispose");
        super.dispose();

        closed=true;
        dispatcher.stop();
    }

    public void setBounds(Component c)
    {


    }


    /**
     * Does nothing without a panel. Otherwise the dispatcher runs on modalFrame, and once start()
     * returns, the labels are blanked and the panel and its "modal.parent" container are hidden.
     */
    public void show() {
        if ( modalPanel!=null )
        {
            if ( debug )Log.group(getClass()).info("XModal::Show("+ modalPanel.getName().toLowerCase()+")");
            if ( debug )Log.group(getClass()).info("XModal::Start Dispatcher");
            dispatcher.start(modalFrame);
            if ( debug )Log.group(getClass()).info("XModal::Exit Dispatcher");
            disableAllLabels(modalPanel,"title");
            disableAllLabels(modalPanel,"data");
            disableAllLabels(modalPanel,"number");
            modalPanel.setVisiblePanel(false);
            if ( modalPanel.getParent().getName().equals("modal.parent"))
            {
                modalPanel.getParent().setVisiblePanel(false);
            }
        }
    }



    /**
     * Hides every XButton found anywhere under the given panel; the instanceof check skips any
     * other kind of result.
     */
    public static void disableAllButtons(XPanel panel) {

        XComponent[] cs=panel.deepSearch(XButton.class, null);
        for ( int i=0; i<cs.length; i++ )
        {
            if ( cs[i] instanceof XButton ) ((XButton)cs[i]).setVisible(false);
        }

    }






    /**
     * The key is split on '.', and only its first two parts are used. For example, "data.picture"
     * sets an image on the "data" label, "title.text" sets that label's text, and "arguments.*"
     * keys are left to subclasses. Keys without a dot are only stored by the superclass.
     */
    public void setAttribute(String attribute, Object value) {
        super.setAttribute(attribute, value);
        if ( debug ) Log.group(getClass()).info("XModal::modal."+getName().toLowerCase()+"::SetAttribute("+attribute+", "+value+")");
        String[] tmp=attribute.split("\\.");

        if ( tmp.length>=2 )
        {
            String label=tmp[0];
            String type=tmp[1];

            if ( !label.equals(MA_ARGUMENTS) && modalPanel!=null )
            {
                XLabel xlabel=(XLabel) modalPanel.deepSearch1(XLabel.class, label);

                if ( xlabel!=null )
                {
                    if ( type.equals("text") ) xlabel.setLabel((String)value);
                    else
                        if ( type.equals("picture") ) xlabel.setImage((String)value);

                }
            }


        }
    }



    protected XPanel getPanel() {
        return modalPanel;
    }


}
