package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * DataEntryMICRInput represents the data entry dialog when retrieving data from
 * the device micr. It is used to build DataEntry instructions with the usage for the
 * .* @ INPUT and .* @ INPUT &lt;assignedVariable&gt; MICR. based on a rpt file.
 */
public class DataEntryMICRInput extends InputDataEntry {

    private List<MICRField> micrFieldList;

    /**
     * Message displayed in prompt.
     */
    private String message;

    private String messageRemove;


    public DataEntryMICRInput(String ID, Integer inputOrder, String message, String captionText, String messageRemove) {
        super(ID, inputOrder);
        this.message = message;
        this.messageRemove = messageRemove;
        this.micrFieldList = new ArrayList<MICRField>();
    }

    public boolean executeInput(List actionResultList, Item item) {
        boolean result = false;

        // The MICR buffer is cleared first, so the wait loop only sees data from this insert.
        Action.input.setMicr("");
        Log.group(getClass()).info("micrInsert");
		if(sendToGuiListeners)
			GuiEventManager.get().publishGuiEvent(new GuiDataEntry(this, this.getGuiModalId(), getGuiArguments()));

        boolean ok = DevIo.micrInsert(message);

        Log.group(getClass()).info("micrRemove");
        // The remove prompt runs even when the insert failed, so the document is always handed
        // back.
        DevIo.micrRemove(messageRemove);

        if (!ok) {
            return result;
        }

        // MICR DATA
        try { // wait for a while
            int i = 0;
            boolean end = true;
            // Polls every 100 ms, up to 20 times, so it waits at most about 2 seconds for MICR
            // data to arrive.
            do {
                if (Action.input.getMicr().length() == 0) {
                    Thread.currentThread().sleep(100);
                } else {
                    end = false;
                }
            }
            while (end && ++i < 20);
            Log.group(getClass()).info("Micr data:" + Action.input.getMicr());
            // An empty buffer after the wait means no data was read, and the input fails.
            if (Action.input.getMicr().length() == 0) {
                return result;
            }
        }
        catch (Exception ex) {
        }
        resultInput = Action.input.getMicr();

        return true;
    }

    public void addMICRField(MICRField micrField) {
        this.micrFieldList.add(micrField);
    }

    public void addResults(List<InputResult> actionResultList) {
        super.addResults(actionResultList);
        for (int i = 0; i < micrFieldList.size(); i++) {
            MICRField micrField = micrFieldList.get(i);
            // Each MICR field gets the whole MICR string and adds its own results from it.
            micrField.addResults(actionResultList, resultInput);
        }
    }
}
