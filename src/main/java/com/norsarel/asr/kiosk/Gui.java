/*
 * Builds the kiosk window from the current theme's xgui.properties and xgui.xml files, with a main
 * panel whose direct children are the screens it switches between. The constructor loads the
 * configuration, builds the frame in create(), then indexes each child screen and its "input",
 * "caption" and "prompt" labels by position before showing the first one. select() moves
 * selectedPanel and the static modal parents of XModal, XModalSelection and XModalShow together.
 * As a result, every getter here and every modal opened later acts on the screen currently shown.
 * Key presses reach the GuiInputHandler created with this frame through feedback().
 */
package com.norsarel.asr.kiosk;

import com.norsarel.asr.ThemeMgr;
import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.xgui.Xgui;
import com.norsarel.asr.xui.XConfig;
import com.norsarel.asr.xui.XLabel;
import com.norsarel.asr.xui.XPanel;
import com.norsarel.asr.xui.XProperties;
import com.norsarel.asr.xui.XTemplates;
import com.norsarel.asr.xui.XTextArea;
import com.norsarel.jutils.Log;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JFrame;

public class Gui extends JFrame   {

    /**
     * Being 0, this is a real panel index rather than a "none" value, so the first select(0) hides
     * panel 0 and then shows it again.
     */
    private static final int		PANEL_CLOSED_STATE			= 0;
    private final XPanel[]			panels;
    private final XProperties		properties;
    private final XTemplates		templates;
    private final XLabel[]			labelsInput;
    private final XLabel[] 			labelsCaption;
    private final XLabel[] 			labelsPrompt;
    private final Xgui				config;
    private final GuiInputHandler 	guiHandler;
    /**
     * Reports this frame as its parent, so code that walks up from the idle object handed to the
     * main XPanel in create() reaches the Gui.
     */
    private Button					idle=new Button() {
        public Container getParent(){return Gui.this;}
    };
    private int						selectedPanel				= PANEL_CLOSED_STATE;
    private XPanel 					mainPanel;

    public Gui(String title, GraphicsConfiguration gc) {

        super(title, gc);

        // Both configuration files are read from the current theme's directory, so switching theme
        // before construction changes the whole layout.
        properties=new XProperties(ThemeMgr.getInstance().getCurrentTheme().getDirectory()+"/xgui.properties");
        config=(Xgui)XmlParser.unmarshall(Xgui.class, new File(ThemeMgr.getInstance().getCurrentTheme().getDirectory()+"/xgui.xml"), true);
        templates=new XTemplates(config.getXtemplates());
        // XTemplates.path is static, so it is shared by every user of XTemplates, not only this
        // frame's templates.
        XTemplates.path=ThemeMgr.getInstance().getCurrentTheme().getDirectory();
        // The font scale is only applied where the file separator is '/'. The property is a
        // percentage, so 125 gives 1.25, and a missing property gives 100, which is 1.0.
        if ( File.separatorChar=='/' )
            XConfig.FONT_SIZE_SCALE= properties.getAsInt("linux-font-size-scale",100)/100d;

        // The handler registers itself for runtime events in its own constructor, which runs
        // before the panels and labels below are filled in.
        guiHandler=new GuiInputHandler(this);
        create();

        // There is one slot per direct AWT child of the main panel. Each slot is resolved to its
        // XPanel through the child's name, so every child needs a name that deepSearch1 can find.
        panels=new XPanel[mainPanel.getComponent().getComponents().length];
        for (int i=0;i<mainPanel.getComponent().getComponents().length; i++)
        {

            panels[i]=(XPanel)mainPanel.deepSearch1(XPanel.class,mainPanel.getComponent().getComponents()[i].getName());
        }

        labelsInput=new XLabel[panels.length];
        labelsCaption=new XLabel[panels.length];
        labelsPrompt=new XLabel[panels.length];
        for (int i=0;i<panels.length; i++)
        {
            // Any of these labels may be missing from a screen. reset() in GuiInputHandler checks
            // each one for null before using it.
            labelsInput[i]=(XLabel)panels[i].deepSearch1(XLabel.class,"input");
            labelsCaption[i]=(XLabel)panels[i].deepSearch1(XLabel.class,"caption");
            labelsPrompt[i]=(XLabel)panels[i].deepSearch1(XLabel.class,"prompt");

        }
        select(0);

    }

    private void create() {

        // The frame size comes from the xframe element when it gives one; otherwise the root
        // xpanel's size is used.
        if(config.getXframe().getSize()!=null)
        {
            super.setSize(XConfig.createDimension(config.getXframe().getSize()));
        }
        else
        {
            super.setSize(XConfig.createDimension(config.getXframe().getXpanel().getSize()));
        }

        mainPanel=new XPanel(this, getIdleObject(), config.getXframe().getXpanel());

        if(config.getXframe().getPosition()!=null)
        {
            super.setLocation(XConfig.createPoint(config.getXframe().getPosition()));
        }

        super.getContentPane().add(mainPanel.getComponent());
        // setUndecorated only takes effect while the frame is not yet displayable, which still
        // holds here because the constructor never shows the frame.
        super.setUndecorated( config.getXframe().isUndecorated());


    }

    /**
     * Hides the current screen, then records the new index and points all three modal classes at
     * the new screen. Finally it makes that screen visible and flips the main CardLayout to it by
     * name. This relies on each panel's name being the constraint it was added to the card layout
     * with.
     */
    private void select(int index) {

        Log.group(getClass()).info("Hide Panel");
        if ( selectedPanel>=0) panels[selectedPanel].setVisiblePanel(false);

        selectedPanel=index;
        XModal.modalFrame=this;
        XModal.modalParent=panels[ index ];
        XModalSelection.modalFrame=this;
        XModalSelection.modalParent=panels[ index ];
        XModalShow.modalFrame=this;
        XModalShow.modalParent=panels[ index ];
        Log.group(getClass()).info("Select Panel:"+ panels[ index].getName());
        panels[selectedPanel].setVisiblePanel(true);
        ((CardLayout)mainPanel.getComponent().getLayout()).show(mainPanel.getComponent(),panels[index].getName());;
        Log.group(getClass()).info("Panel Visible");

    }




    public XLabel getPromptLabel() {
        return labelsPrompt[ selectedPanel ];
    }



    public XLabel getCaptionLabel() {
        return labelsCaption[ selectedPanel ] ;
    }

    public XLabel getInputLabel() {
        return labelsInput[ selectedPanel ] ;
    }

    Button getIdleObject() {
        return idle;
    }


    /**
     * Panel names are matched exactly, and the first match wins. An unknown name leaves the
     * current screen unchanged. The argument is the new runtime line that GuiInputHandler.onChange
     * passes in.
     */
    public void selectPanelByName(String newLine) {
        for (int i=0; i<panels.length; i++)
        {

            if (panels[i].getName().equals(newLine))
            {
                select(i);
                break;
            }

        }
    }


    public void feedback(KeyEvent e) {
        guiHandler.feedback(e);
    }

    public XTemplates getTemplates() {
        return templates;
    }


    /**
     * The keypad is looked up afresh in the current screen on each call. A missing keypad is only
     * logged, and only when numeric input was requested.
     */
    public void setEnableKeypad(boolean hasNumericInput) {
        Log.group(getClass()).info("Set Enable KeyPad: "+hasNumericInput);
        XPanel keypad=(XPanel)panels[ selectedPanel].deepSearch1(XPanel.class, "keypad");
        if ( keypad!=null ) keypad.setVisiblePanel(hasNumericInput);
        else
        if (hasNumericInput) Log.group(getClass()).info("Cannot found keypad");
    }

    public XLabel getLabel(String name) {
        return (XLabel)panels[ selectedPanel].deepSearch1(XLabel.class, name);
    }

    public XPanel getMainPanel() {
        return mainPanel;
    }


    public XPanel getSelectedPanel() {
        return panels[ selectedPanel ];
    }

    /**
     * Both journal areas are searched for by name in the selected screen on each call, so they
     * follow panel switches.
     */
    public XTextArea getJournalArea() {
        return (XTextArea)panels[ selectedPanel ].deepSearch1(XTextArea.class,"journal" );
    }
    public XTextArea getJournalTransactionArea() {
        return (XTextArea)panels[ selectedPanel ].deepSearch1(XTextArea.class,"journal-transaction" );
    }

    public XPanel getJournalMain() {
        return (XPanel)panels[ selectedPanel ].deepSearch1(XPanel.class,"journal-main" );
    }


}
