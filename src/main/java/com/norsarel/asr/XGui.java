/*
 * Builds a screen switcher over the child panels of one main panel that uses a CardLayout, and
 * answers queries about the panel currently shown. The constructor parses an XML event map,
 * creates an XGuiInputHandler bound to this object, and resolves each child by name into an XPanel
 * along with its "input", "caption" and "prompt" labels. selectPanelByName switches cards, points
 * the XModal, XModalSelection and XModalShow classes at the new panel and then enables the input
 * handler. Most other getters read the panel at selectedPanel, so what they return depends on the
 * last successful selection.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.xgui_event_map.OnEventType;
import com.norsarel.asr.xml.xgui_event_map.XguiEventMap;
import com.norsarel.asr.xui.XLabel;
import com.norsarel.asr.xui.XPanel;
import com.norsarel.asr.xui.XProperties;
import com.norsarel.asr.xui.XTextArea;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.XmlParser;

import java.awt.CardLayout;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JFrame;

public class XGui
{
    /**
     * Holds the children of the main panel in component order; the three label arrays below are
     * parallel to it, so index i in each refers to the same panel.
     */
    final private XPanel[]      panels;
    final private XLabel[]      labelsInput;
    final private XLabel[]      labelsCaption;
    final private XLabel[]      labelsPrompt;
    final private XGuiInputHandler guiHandler;
    final private XguiEventMap  eventMap;
    final private XPanel        mainPanel;

    private final JFrame        jframe;
    private final String        xguiJournalPanel;

    /**
     * Index into panels and the label arrays; it starts at 0, so the first child counts as
     * selected before any select call.
     */
    private int                 selectedPanel = 0;

    public XGui (XPanel panel, String xguiEventFileName, JFrame jframe)
    {
        // The event map is loaded once here; getInterestedPanel only reads it afterwards.
        eventMap = (XguiEventMap) XmlParser.unmarshall (XguiEventMap.class, new File (xguiEventFileName), true);

        // The handler registers itself as a GUI event listener on construction but stays disabled
        // until selectPanelByName turns it on.
        guiHandler = new XGuiInputHandler (this);

        mainPanel = panel;

        this.jframe = jframe;

        // Each direct child of the main panel's component becomes one entry; the child's component
        // name is then used to find the matching XPanel with deepSearch1.
        panels = new XPanel[panel.getComponent ().getComponents ().length];
        for (int i = 0; i < panel.getComponent ().getComponents ().length; i++)
        {
            Log.group (getClass ()).info ("XGui Found panel: " + panel.getComponent ().getComponents ()[i].getName ());
            panels[i] = (XPanel) panel.deepSearch1 (XPanel.class, panel.getComponent ().getComponents ()[i].getName ());
        }

        labelsInput = new XLabel[panels.length];
        labelsCaption = new XLabel[panels.length];
        labelsPrompt = new XLabel[panels.length];

        for (int i = 0; i < panels.length; i++)
        {
            // Any of these lookups may find nothing, so the input handler checks each label for
            // null before writing to it.
            labelsInput[i] = (XLabel) panels[i].deepSearch1 (XLabel.class, "input");
            labelsCaption[i] = (XLabel) panels[i].deepSearch1 (XLabel.class, "caption");
            labelsPrompt[i] = (XLabel) panels[i].deepSearch1 (XLabel.class, "prompt");
        }

        // When this property is set, the journal getters search that named panel instead of the
        // selected one.
        xguiJournalPanel = XProperties.getInstance ().get ("xgui-journal-panel");
    }

    /**
     * Hides the previous panel, records the new index, and repoints the static modal frame and
     * parent of the three modal classes, so later modal dialogs open over the new panel. The
     * CardLayout then shows the card whose name is the panel's name.
     */
    private void select (XPanel currentPanel, int index)
    {
        Log.group (getClass ()).info ("Select Panel:" + panels[index].getName () + ", current: " + (currentPanel != null ? currentPanel.getName ()
                                                                                                                       : null));

        // A null currentPanel means no panel is hidden first, for example on the first selection.
        if (currentPanel != null)
            currentPanel.setVisiblePanel (false);

        selectedPanel = index;

        // These static fields are shared by every user of these modal classes, so only the most
        // recent selection is kept.
        com.norsarel.asr.kiosk.XModal.modalFrame = jframe;
        com.norsarel.asr.kiosk.XModal.modalParent = panels[index];

        com.norsarel.asr.kiosk.XModalSelection.modalFrame = jframe;
        com.norsarel.asr.kiosk.XModalSelection.modalParent = panels[index];

        com.norsarel.asr.kiosk.XModalShow.modalFrame = jframe;
        com.norsarel.asr.kiosk.XModalShow.modalParent = panels[index];

        panels[selectedPanel].setVisiblePanel (true);

        // The main panel's component must use a CardLayout; any other layout makes this cast fail.
        CardLayout cl = (CardLayout) mainPanel.getComponent ().getLayout ();
        cl.show (mainPanel.getComponent (), panels[index].getName ());
    }

    public XLabel getPromptLabel ()
    {
        return labelsPrompt[selectedPanel];
    }

    public XLabel getCaptionLabel ()
    {
        return labelsCaption[selectedPanel];
    }

    public XLabel getInputLabel ()
    {
        return labelsInput[selectedPanel];
    }

    /**
     * Matches panel names exactly and switches to the first panel whose name equals newLine. The
     * handler is enabled only after the switch, so it never handles events before a panel has been
     * selected; a name with no match changes nothing and returns null.
     */
    public XPanel selectPanelByName (XPanel currentPanel, String newLine)
    {
        for (int i = 0; i < panels.length; i++)
        {
            if (panels[i].getName ().equals (newLine))
            {
                select (currentPanel, i);
                guiHandler.setEnabled (true);
                return panels[selectedPanel];
            }
        }

        return null;
    }

    /**
     * Return the panel with the given name, or null if there is none.
     */
    public XPanel findByName (String panelName)
    {
        for (int i = 0; i < panels.length; i++)
        {
            if (panels[i].getName ().equals (panelName))
                return panels[i];
        }

        return null;
    }

    /**
     * Key events are dropped until the handler has been enabled by a successful panel selection.
     */
    public void feedback (KeyEvent e)
    {
        if (guiHandler.isEnabled ())
            guiHandler.feedback (e);
    }

    /**
     * Shows or hides the "keypad" subpanel of the selected panel only. When there is no keypad,
     * hiding needs nothing, so a log entry is written only when a keypad was wanted.
     */
    public void setEnableKeypad (boolean hasNumericInput)
    {
        Log.group (getClass ()).info ("Set Enable KeyPad: " + hasNumericInput);

        XPanel keypad = (XPanel) panels[selectedPanel].deepSearch1 (XPanel.class, "keypad");
        if (keypad != null)
            keypad.setVisiblePanel (hasNumericInput);
        else
            if (hasNumericInput)
            Log.group (getClass ()).info ("Cannot found keypad");
    }

    /**
     * Return the label with the given name in the named panel, or null if the panel is not found.
     */
    public XLabel getLabel (String panel, String name)
    {
        XPanel p = findByName (panel);

        if (p != null)
            return (XLabel) p.deepSearch1 (XLabel.class, name);

        return null;
    }

    /**
     * Unlike the two-argument overload, this searches only the currently selected panel.
     */
    public XLabel getLabel (String name)
    {
        return (XLabel) panels[selectedPanel].deepSearch1 (XLabel.class, name);
    }

    public XPanel getMainPanel ()
    {
        return mainPanel;
    }

    public XPanel getSelectedPanel ()
    {
        return panels[selectedPanel];
    }

    /**
     * Get the textarea that shows journal entries.
     * Implementation should contain a journal element to obtain appropriate XTextArea.
     */
    public XTextArea getJournalArea ()
    {
        // When a journal panel is configured, it is used whatever panel is selected.
        if (xguiJournalPanel != null)
            return (XTextArea) findByName (xguiJournalPanel).deepSearch1 (XTextArea.class, "journal");

        return (XTextArea) panels[selectedPanel].deepSearch1 (XTextArea.class, "journal");
    }

    /**
     * Get the textarea that shows journal transactions.
     * Implementation should contain a "journal-transaction" element to obtain appropriate XTextArea.
     */
    public XTextArea getJournalTransactionArea ()
    {
        if (xguiJournalPanel != null)
            return (XTextArea) findByName (xguiJournalPanel).deepSearch1 (XTextArea.class, "journal-transaction");

        return (XTextArea) panels[selectedPanel].deepSearch1 (XTextArea.class, "journal-transaction");
    }

    /**
     * Get the panel that shows main journal entries.
     * The implementation is expected to contain a "journal-main" panel.
     */
    public XPanel getJournalMain ()
    {
        if (xguiJournalPanel != null)
            return (XPanel) findByName (xguiJournalPanel).deepSearch1 (XPanel.class, "journal-main");

        return (XPanel) panels[selectedPanel].deepSearch1 (XPanel.class, "journal-main");
    }

    /**
     * Return the panel name to show for the given event, or null if the event is not mapped.
     */
    public String getInterestedPanel (String newLine)
    {
        // Entries are checked in map order and the first event equal to newLine wins; its "show"
        // value is a panel name of the kind selectPanelByName takes.
        for (int i = 0; i < eventMap.getOnEvent ().size (); i++)
        {
            OnEventType onEvent = eventMap.getOnEvent ().get (i);
            if (onEvent.getEvent ().equals (newLine))
            {
                return onEvent.getShow ();
            }
        }

        return null;
    }
}
