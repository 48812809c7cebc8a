/*
 * Keeps the input area of the selected XGui panel in step with the input the engine expects. As a
 * listener on GuiEventManager it reacts, once enabled, to three kinds of GUI event: input setup,
 * data entry and modal dialogs. Each sets maxDigit, mask, password mode and the MSR-only flag,
 * then shows or hides the keypad and calls reset. reset sets the engine's keyboard buffer limit
 * and writes prompt, caption and the formatted input text. feedback rebuilds the buffer with each
 * typed key and redisplays it through reset, which is why those fields must already match the
 * current input.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.awt.event.KeyEvent;

class XGuiInputHandler implements IGuiListener
{
    final private XGui gui;
    /**
     * The number of digits the current input accepts; reset also passes it to the engine as the
     * keyboard buffer limit.
     */
    private int                 maxDigit    = 0;
    private boolean             isPassword  = false;
    private String              mask;
    /**
     * Starts false; XGui sets it once a panel is selected, and until then both onGuiEvent and
     * XGui.feedback ignore input.
     */
    private boolean enabled = false;
    /**
     * True for a card-swipe entry that takes one character, so the keypad and the star padding are
     * not used for it.
     */
    private boolean msrInputOnly = false;

    XGuiInputHandler (XGui gui)
    {
        this.gui = gui;

        GuiEventManager.get ().addListener (this);
    }

    @Override
    public void onGuiEvent (GuiEvent event)
    {
        if (enabled)
        {
            Log.group (getClass()).info(event);

            // Each branch sets the state fields before calling setEnableKeypad and reset, because
            // both read them.
            if (event instanceof GuiInitInput)
            {        
                isPassword = false;

                GuiInitInput initInput = (GuiInitInput) event;
    
                maxDigit = initInput.getMax ();
                mask = null;
                msrInputOnly = false;

                gui.setEnableKeypad (hasNumericInput ());
    
                // The closed state is recognized by its caption.
                if (initInput.getCaption ().equals ("PoS++ upon Java 2000"))
                {
                    // A fixed caption marks the closed state and is replaced by a fixed closed
                    // text.
                    reset ("", initInput.getPrompt (), "<< CERRADO >>");
                }
                else
                {
                    reset ("", initInput.getPrompt (), initInput.getCaption ());
                }
            }
            else if (event instanceof GuiDataEntry)
            {
                GuiDataEntry initInput = (GuiDataEntry) event;
    
                maxDigit = initInput.getInputDataEntry ().getMaximumDigitsAllowed ();
    
                // Miscellaneous input does not handle max allowed, but rather max total length required.
                if (initInput.getInputDataEntry () instanceof DataEntryMiscInput)
                {
                    maxDigit = initInput.getInputDataEntry ().getMaximumDigits ();
                }

                msrInputOnly = false;
                isPassword = false;
                // An MSR entry with a limit of 1 counts as swipe-only; with no mask this makes
                // hasNumericInput false and hides the keypad.
                if (initInput.getInputDataEntry () instanceof DataEntryMSRInput && maxDigit == 1)
                {
                    msrInputOnly = true;
                }

                mask = initInput.getInputDataEntry ().getMask ();
                String defaultValue = initInput.getInputDataEntry ().getDefaultEntryValue ();
    
                if (mask != null && mask.length () > 0)
                {
                    // Each '#' or '*' in the mask takes one digit.
                    maxDigit = count ('#', mask) + count ('*', mask);
                }

                gui.setEnableKeypad (hasNumericInput ());

                // Enter the default value, if any.
                if (defaultValue != null && defaultValue.length () > 0)
                    RunTime.get().enterKeyboardData(defaultValue);
    
                reset (defaultValue, initInput.getInputDataEntry ().getPromptText (), initInput.getInputDataEntry ().getCaptionText ());
            }
            else if (event instanceof GuiModal)
            {
                msrInputOnly = false;
                isPassword = false;
                mask = null;
                GuiModal modal = (GuiModal) event;
    
                // Supervisor entry clears all three texts and always shows the keypad, whatever
                // hasNumericInput would say.
                if (modal.getGuiModalId () == GuiModalId.SUPERVISOR)
                {
                    // Supervisor Code are assumed to be of 8 digits
                    maxDigit = 8;
                    reset ("", "", "");
                    gui.setEnableKeypad (true);
                }
                else if (modal.getGuiModalId () == GuiModalId.PASSWORD)
                {
                    // Password masked
                    isPassword = true;
                    maxDigit = modal.getInput ().getMax ();
                    mask = null;
                    gui.setEnableKeypad (hasNumericInput ());
                    reset ("", modal.getInput ().getPrompt (), modal.getCaption ());
                }
                else
                {
                    // Other modals keep whatever keypad visibility the previous event left.
                    maxDigit = modal.getInput ().getMax ();
                    reset ("", modal.getInput ().getPrompt (), modal.getCaption ());
                }
            }
        }
    }

    private int count (char c, String mask)
    {
        int count = 0;

        for (int i = 0; i < mask.length(); i++)
        {
            if (mask.charAt(i) == c)
                count++;
        }

        return count;
    }

    /**
     * Input counts as numeric when it takes digits and is not swipe-only, or when a mask is set.
     */
    private boolean hasNumericInput ()
    {
        return ((maxDigit > 0 && !msrInputOnly) || (mask != null && mask.length () > 0));
    }

    public void reset (String keyBuffer, String prompt, String caption)
    {
        // Runs before the null checks, so the engine limit is updated even when the panel has no
        // labels.
        RunTime.get ().getEngine ().setMaxKeyboardBuffer (maxDigit);

        if (gui.getPromptLabel () != null)
        {
            // With no digits expected the prompt is cleared. A null prompt or caption leaves that
            // label unchanged, which is how feedback redraws only the input.
            if (maxDigit == 0)
                gui.getPromptLabel ().setLabel ("");
            else
                if (prompt != null)
                    gui.getPromptLabel ().setLabel (prompt);

            if (gui.getCaptionLabel () != null && caption != null)
                gui.getCaptionLabel ().setLabel (caption);
        }

        if (gui.getInputLabel () != null)
        {
            if (keyBuffer == null)
                keyBuffer = "";

            // Password input is replaced by one 'X' per typed character before any mask or padding
            // is applied.
            if (isPassword)
                keyBuffer = Util.padLeft ("", keyBuffer.length (), 'X');

            // if there is a mask, apply digits to mask, starting from the right.
            String display = keyBuffer;
            if (mask != null && mask.length () > 0)
            {
                // Fills the mask from the right with the newest digits. For example, buffer "12"
                // with mask "##.##" gives "12." with no digits left for the leading "##", shown as
                // "##.12". A '*' shows "X" in place of a digit.
                int index = keyBuffer.length () - 1;
                display = "";
                for (int i = 0; i < mask.length (); i++)
                {
                    if (index >= 0 && mask.charAt(mask.length() - i - 1) == '#')
                    {
                        display += keyBuffer.charAt (index);
                        index--;
                    }
                    else if (mask.charAt (mask.length () - i - 1) == '*')
                    {
                        display += "X";
                        index--;
                    }
                    else
                    {
                        display += mask.charAt(mask.length() - i - 1);
                    }
                }

                // The display was built right to left, so reverse it.
                keyBuffer = display;
                display = "";
                for (int i = 0; i < keyBuffer.length(); i++)
                {
                    display += keyBuffer.charAt(keyBuffer.length()-i-1);
                }
            }
            else if (maxDigit > keyBuffer.length () && !msrInputOnly)
            {
                display = Util.padLeft (keyBuffer, maxDigit, '*');  // fill if required for current input. 
            }

            gui.getInputLabel ().setLabel (display);
        }
    }

    public void feedback (KeyEvent e)
    {
        // Key feedback is shown only while the current input accepts at least one character.
        if (Action.input.getMax () > 0)
        {
            // Key buffer contains most current keyboard buffer.
            String buffer = RunTime.get ().getEngine ().getKeyboardBuffer ();

            // Backspace?
            if (e.getKeyChar () == '\b' && buffer.length () > 0)
            {
                buffer = buffer.substring (0, buffer.length () - 1);
            }
            else if (Character.isDigit (e.getKeyChar ()) && buffer.length () < maxDigit)
            {
                buffer += e.getKeyChar ();
            }

            // Show the buffer including this key.
            reset (buffer, null, null);
        }
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
