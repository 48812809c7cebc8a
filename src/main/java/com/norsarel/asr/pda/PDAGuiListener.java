/*
 * Translates GUI events from the POS into PDA prompt messages. Initial inputs, data entries, modal
 * selections and some modal dialogs each map to one send call on the shared PDA, and other events
 * are ignored. Only the first matching type in the if/else chain is handled.
 */
package com.norsarel.asr.pda;

import com.norsarel.asr.DataEntryEmpty;
import com.norsarel.asr.DataEntryMenuInput;
import com.norsarel.asr.GuiDataEntry;
import com.norsarel.asr.GuiEvent;
import com.norsarel.asr.GuiInitInput;
import com.norsarel.asr.GuiModal;
import com.norsarel.asr.GuiModalId;
import com.norsarel.asr.GuiModalSelection;
import com.norsarel.asr.IGuiListener;
import com.norsarel.asr.InputDataEntry;
import com.norsarel.jutils.Log;

public class PDAGuiListener implements IGuiListener
{
    private PDA pda;
    /**
     * Compared with a data entry's caption text to detect the donation-amount prompt.
     */
    private static final Object DONATION_CAPTION = "DONACION";
    
    public PDAGuiListener(PDA pda)
    {
        this.pda = pda;
    }
    
    public void onGuiEvent(GuiEvent event)
    {
        if ( event instanceof GuiInitInput )
        {
            GuiInitInput input = (GuiInitInput)event;
            pda.sendInput(input);
        }
        else if ( event instanceof GuiDataEntry )
        {
            GuiDataEntry dataEntry = (GuiDataEntry)event;
            InputDataEntry inputDataEntry = dataEntry.getInputDataEntry();

            // Empty entries send nothing and leave the previously stored prompt in place for
            // replay.
            if ( inputDataEntry instanceof DataEntryEmpty )
            {
                Log.group(getClass()).debug("Ignorando DataEntryEmpty");
                return;
            }
            
            // The donation prompt is matched by an empty ID plus this caption and sent with its
            // default amount, e.g. a default entry value "100" becomes default="100"; a
            // non-numeric value throws NumberFormatException out of this method.
            if ( inputDataEntry.getID().equals("") && 
                inputDataEntry.getCaptionText().equals(DONATION_CAPTION) )
            {
                long defaultAmount = Long.parseLong(inputDataEntry.getDefaultEntryValue());
                pda.sendInput("DONACION", "MONTO", defaultAmount);
                return;
            }
            
            // Entries flagged as misc input produce no PDA message.
            if ( inputDataEntry.isInMiscInput() )
                return;
            
            String title = inputDataEntry.getCaptionText();
            String summary = inputDataEntry.getPromptText();
            // A null prompt is sent as an empty prompt attribute instead of the text "null".
            if ( summary == null )
                summary = "";
            
            // Menu entries carry their elements as options; all other entries become a plain input
            // prompt.
            if ( inputDataEntry instanceof DataEntryMenuInput )
            {
                DataEntryMenuInput menu = (DataEntryMenuInput)inputDataEntry;
                pda.sendMenuInput(title, summary, menu.getMenuElements());
            }
            else
            {
                pda.sendInput(title, summary);
            }            
        }
        else if ( event instanceof GuiModalSelection )
        {
            GuiModalSelection menu = (GuiModalSelection)event;
            pda.sendMenuInput(menu.getCaption(), menu.getInput().getPrompt(), menu.getOptions());
        }
        else if ( event instanceof GuiModal )
        {
            GuiModal modal = (GuiModal)event;
            // Both of these ids show the first modal argument, cast to String, as an error;
            // SUPERVISOR and PASSWORD get prompts, and any other id sends nothing.
            if ( modal.getGuiModalId() == GuiModalId.CLEAR_LINK || 
                    modal.getGuiModalId() == GuiModalId.TENDER_RESTRICTION_BY_AMOUNT )
            {
                pda.sendErrorMessage((String)modal.getArguments().get(0));
            }            
            else if ( modal.getGuiModalId() == GuiModalId.SUPERVISOR )
            {
                pda.sendInput("AUTORIZACION", "SUPERVISOR");
            }            
            else if ( modal.getGuiModalId() == GuiModalId.PASSWORD )
            {
                pda.sendInputPassword(modal);
            }            
        }
    }
}
