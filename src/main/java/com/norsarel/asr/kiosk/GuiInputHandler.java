/*
 * Connects runtime events to the Gui's input display. The constructor registers the handler with
 * GuiEventManager, Action and RunTime. A runtime line change selects the screen of the same name.
 * Input-related GUI events set maxDigit, mask and isPassword, then call reset(), which limits the
 * engine's keyboard buffer and redraws the prompt, caption and input labels. feedback() applies a
 * key press to a copy of the engine's buffer and redraws it, using whatever limits the latest
 * input event left in those shared fields.
 */
package com.norsarel.asr.kiosk;

import com.norsarel.asr.Action;
import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.GuiDataEntry;
import com.norsarel.asr.GuiEvent;
import com.norsarel.asr.GuiEventManager;
import com.norsarel.asr.GuiInitInput;
import com.norsarel.asr.GuiModal;
import com.norsarel.asr.GuiModalId;
import com.norsarel.asr.IEventLine;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.IGuiListener;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.awt.event.KeyEvent;

class GuiInputHandler implements	IEventLine, IEventListener, IGuiListener {

    private final Gui gui;
    /**
     * 0 means no numeric entry is expected. In that case reset() blanks the prompt, and the keypad
     * stays hidden unless a mask is set.
     */
    private int maxDigit=0;
    private String mask;
    private boolean isPassword=false;

    GuiInputHandler(Gui gui) {
        this.gui=gui;
        GuiEventManager.get().addListener(this);
        Action.addEventListener(this);
        RunTime.addEventLineListener(this);
    }

    public void onChange(RunTime runtime, String oldLine, String newLine) {



        gui.selectPanelByName(newLine);
    }

    /**
     * Takes no part in action events and returns null for each one.
     */
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value) {
        return null;
    }



    public void onGuiEvent(GuiEvent event) {
        Log.group(getClass()).info(event);

        // A plain input request clears the mask and password mode and takes its digit limit from
        // getMax().
        if ( event instanceof GuiInitInput )
        {
            isPassword=false;

            GuiInitInput initInput=(GuiInitInput)event;
            maxDigit=initInput.getMax();
            mask=null;
            gui.setEnableKeypad(hasNumericInput());
            // A caption equal to this exact text is replaced by the fixed caption shown in the
            // call; any other caption is shown as given.
            if ( initInput.getCaption().equals("PoS++ upon Java 2000"))
            {
                reset("",initInput.getPrompt(),"<< CERRADO >>");
            }
            else
            {
                reset("",initInput.getPrompt(),initInput.getCaption());
            }


        }
        else
            if ( event instanceof GuiDataEntry )
            {
                GuiDataEntry initInput=(GuiDataEntry)event;
                isPassword=false;
                maxDigit=initInput.getInputDataEntry().getMaximumDigitsAllowed();
                mask=initInput.getInputDataEntry().getMask();
                String defaultValue=initInput.getInputDataEntry().getDefaultEntryValue();

                // A non-empty mask overrides the entry's digit limit with the number of '#' and
                // '*' slots. For example, "##/##*" gives 5.
                if ( mask!=null && mask.length()>0 ) maxDigit=count('#',mask) + count('*',mask);

                gui.setEnableKeypad(hasNumericInput());
                // A default value is fed into the runtime's keyboard data before the display is
                // reset to show it.
                if (defaultValue!=null && defaultValue.length()>0 ) RunTime.get().enterKeyboardData(defaultValue);

                reset(defaultValue,initInput.getInputDataEntry().getPromptText(),initInput.getInputDataEntry().getCaptionText());

            }
            else
                if ( event instanceof GuiModal )
                {
                    GuiModal modal=(GuiModal)event;
                    // A supervisor modal always allows 8 digits with blank texts and forces the
                    // keypad on, whatever hasNumericInput() would say.
                    if ( modal.getGuiModalId()==GuiModalId.SUPERVISOR )
                    {

                        maxDigit=8;
                        mask=null;
                        isPassword=false;
                        reset("","","");
                        gui.setEnableKeypad(true);
                    }
                    else
                        if ( modal.getGuiModalId()==GuiModalId.PASSWORD )
                        {
                            // Password mode makes reset() show one X per typed character instead
                            // of the digits.
                            isPassword=true;

                            maxDigit=modal.getInput().getMax();
                            mask=null;
                            gui.setEnableKeypad(hasNumericInput());
                            reset("",modal.getInput().getPrompt(),modal.getCaption());
                        }


                }

    }




    private int count(char c, String mask)
    {
        int count=0;
        for ( int i=0; i<mask.length(); i++ )
            if (mask.charAt(i)==c) count++;
        return count;

    }


    /**
     * True when digits are allowed or a mask is in force; this decides whether the keypad is
     * shown.
     */
    private boolean hasNumericInput() {
        return maxDigit>0 || (mask!=null && mask.length()>0);
    }


    /**
     * Every call re-applies maxDigit to the engine's keyboard buffer, so the most recent event's
     * limit is always the one in force.
     */
    public void reset(String keyBuffer, String prompt, String caption) {

        RunTime.get().getEngine().setMaxKeyboardBuffer(maxDigit);
        if (gui.getPromptLabel()!=null ) {

            // With no digits allowed the prompt is blanked. A null prompt, as sent by feedback(),
            // leaves the current prompt text in place; the caption is likewise kept when null, and
            // is only touched when a prompt label exists.
            if ( maxDigit==0 ) gui.getPromptLabel().setLabel(""); else if (prompt!=null) gui.getPromptLabel().setLabel(prompt);

            if (gui.getCaptionLabel()!=null) if ( caption!=null )
                gui.getCaptionLabel().setLabel(caption);
        }

        if ( gui.getInputLabel()!=null ) {
            if ( keyBuffer==null ) keyBuffer="";

            // Starring happens before masking, so a mask then places X characters rather than the
            // real digits.
            if ( isPassword ) keyBuffer= Util.padLeft("", keyBuffer.length(), 'X');

            String str=keyBuffer;
            if ( mask!=null && mask.length()>0 )
            {
                // Fill the mask from the right, then reverse the result
                int index=keyBuffer.length()-1;
                str="";
                // Worked example with mask "##-##" and buffer "123": walking the mask from the
                // right gives '3', '2', '-', '1', and the last '#' finds the buffer used up, so
                // the mask character itself is kept. That builds "32-1#", which reverses to
                // "#1-23".
                for (int i=0; i<mask.length(); i++)
                {
                    // Once the buffer runs out, unfilled '#' slots fall through and are shown as a
                    // literal '#'.
                    if ( index>=0 && mask.charAt(mask.length()-i-1)=='#')
                    {
                        str=str+keyBuffer.charAt(index);
                        index--;
                    }
                    else
                        if ( mask.charAt(mask.length()-i-1)=='*')
                        {
                            str=str+"X";
                            // A '*' prints X in place of the next character from the buffer's end.
                            index--;
                        }
                        else str=str+mask.charAt(mask.length()-i-1);


                }
                keyBuffer=str;
                str="";
                // Reverses the right-to-left result back into reading order.
                for (int i=0; i<keyBuffer.length(); i++)
                    str=str+keyBuffer.charAt(keyBuffer.length()-i-1);


            }
            else
                if ( maxDigit>keyBuffer.length() ) str= Util.padLeft(keyBuffer, maxDigit, '*');
            // Without a mask, a buffer shorter than maxDigit has been passed through Util.padLeft
            // with '*' up to maxDigit characters; otherwise str is the masked or unchanged text.
            gui.getInputLabel().setLabel(str);
            Log.group(getClass()).info("Input: "+str);
        }
    }


    /**
     * Backspace drops the last character of a non-empty buffer. A digit is appended only while the
     * buffer is shorter than maxDigit. Any other key changes nothing but still triggers a redraw.
     * The result is only displayed and is not written back to the engine.
     */
    public void feedback(KeyEvent e) {
        String buffer=RunTime.get().getEngine().getKeyboardBuffer();

        if ( e.getKeyChar()=='\b' && buffer.length()>0 ) buffer=buffer.substring(0,buffer.length()-1);
        else
            if (Character.isDigit(e.getKeyChar()) && buffer.length()<maxDigit ) buffer=buffer+e.getKeyChar();


        // Null prompt and caption keep the labels' current text, so only the input line visibly
        // changes unless maxDigit is 0.
        reset(buffer, null,null);
    }



}
