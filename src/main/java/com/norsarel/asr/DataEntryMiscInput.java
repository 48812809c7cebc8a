package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * DataEntryMiscInput is an input dialog, it handles a group of
 * InputDataEntry objects like: <ul> <li>DataEntryKeyInput</li>
 * <li>DataEntryMenuInput</li> <li>DataEntryMICRInput</li>
 * <li>DataEntryMSRInput</li> <li>DataEntryScanInput</li> <li>DataEntryJsInput</li>
 * </ul>
 * <p/>
 * It is used to build DataEntry instructions for the .* @
 * INPUT &lt;assignedVariable&gt; MISC usage based on a rpt file.
 */

public class DataEntryMiscInput extends InputDataEntry {

    private final String message;

    private final List<InputDataEntry> inputDataEntryList;

    private InputDataEntry dataEntry;

    public DataEntryMiscInput(Integer inputOrder, String message, String captionText, String promptText) {
        // A misc input has no id of its own; results come from whichever sub entry is picked.
        super("", inputOrder);
        this.message = message;
        this.captionText = captionText;
        this.promptText = promptText;
        this.inputDataEntryList = new ArrayList<InputDataEntry>();
    }

    /**
     * Adds given InputDataEntry to current list of data entries.
     *
     * @param inputDataEntry Element to add to the list.
     */
    public void addInputDataEntry(InputDataEntry inputDataEntry) {
        // The sub entry is marked as part of a misc input before it is stored.
        inputDataEntry.setInMiscInput(true);
        this.inputDataEntryList.add(inputDataEntry);
    }

    protected void beforeInput() {
        super.beforeInput();
        for (int i = 0; i < inputDataEntryList.size(); i++) {
            // Every sub entry gets its before and after steps, because any of them may end up
            // taking the input.
            inputDataEntryList.get(i).beforeInput();
        }
    }

    protected void afterInput() {
        for (int i = 0; i < inputDataEntryList.size(); i++) {
            inputDataEntryList.get(i).afterInput();
        }
    }

    /**
     * @param actionResultList
     * @param item             item containing data entry information
     * @return data indicating success status of input
     */
    public boolean executeInput(List actionResultList, Item item) {
        Modal dlg;
        boolean repeatEntry;
        do {
            dlg = Action.gui.modalFactory.createModal("com.norsarel.asr.DataEntryDlg", new Object[] { "" }, GuiModalId.NO_EVENT);

            dlg.setAttribute("data.text", message);

            // 0x40: no echo
            initInput(isPassword() ? 64 : 0);
			
            Action.input.generateErrorMaximumDigits = false;
			
            dlg.exitMandatoryOnESC = true;
            dlg.block = false;
            
    		if(sendToGuiListeners)
    			GuiEventManager.get().publishGuiEvent(new GuiDataEntry(this, this.getGuiModalId(), getGuiArguments()));
			
            dlg.show("CLR");
			
            Action.input.generateErrorMaximumDigits = true;
			
            // The first sub entry whose terminator key matches takes the input; if none matches,
            // the input fails.
            dataEntry = getInputDataEntry();
            if (dataEntry == null) {
                return false;
            }

            dataEntry.assignInput();
            // Whether to ask again is decided by the chosen sub entry's rule, such as the key
            // input's minimum length.
            repeatEntry = dataEntry.getRepeatEntry();
        } while (repeatEntry);

        resultInput = dlg.input.pb;

        // Supervisor approval is checked on the chosen sub entry, not on this wrapper.
        if (!dataEntry.supervisorAuthorization()) {
            return false;
        }

        return true;
    }

    private InputDataEntry getInputDataEntry() {
        for (int i = 0; i < inputDataEntryList.size(); i++) {
            InputDataEntry dataEntry = inputDataEntryList.get(i);
            if (dataEntry.isTerminatorKey()) {
                return dataEntry;
            }
        }
        return null;
    }

    /**
     * @return gets maximum number for maximum digits
     * @deprecated use getMaximumDigits
     */
    @Deprecated
    public int getMaximunDigits() {
        assert Engine.isVersionCompatibility2() : "Deprecated method, use getMaximumDigits() instead.";
        return getMaximumDigits();
    }

    /**
     * @return gets maximum number for maximum digits
     */
    public int getMaximumDigits() {
        // Starts at 1, so an empty list or all-zero maximums still allow one digit.
        int maximum = 1;
        for (int i = 0; i < this.inputDataEntryList.size(); i++) {
            InputDataEntry dataEntry = this.inputDataEntryList.get(i);
            if (dataEntry.getMaximumDigits() > maximum) {
                maximum = dataEntry.getMaximumDigits();
            }
        }
        return maximum;
    }

    /**
     * @return the mask.
     */
    public String getMask() {
        for (int i = 0; i < this.inputDataEntryList.size(); i++) {
            InputDataEntry dataEntry = this.inputDataEntryList.get(i);
            // The first sub entry with a mask sets it; masks of later ones are ignored.
            if (dataEntry.getMask() != null) {
                return dataEntry.getMask();
            }
        }
        return null;
    }

    /**
     * Gets if password is enabled.
     *
     * @return true if password is enabled false otherwise
     */
    public boolean isPassword() {
        for (int i = 0; i < this.inputDataEntryList.size(); i++) {
            InputDataEntry dataEntry = this.inputDataEntryList.get(i);
            // Only the first key input decides; a later key input with password set has no effect.
            if (dataEntry instanceof DataEntryKeyInput) {
                return ((DataEntryKeyInput)dataEntry).isPassword();
            }
        }
        return false;
    }

    /**
     * @param actionResultList
     */
    public void addResults(List<InputResult> actionResultList) {
        if (dataEntry != null) {
            dataEntry.addResults(actionResultList);
        }
    }

    //apply the validation routine and intercept the result
    protected boolean applyValidation(List<InputResult> actionResultList, Itemdata item) {
        // The chosen sub entry's validation routine, when defined, is used in place of this
        // entry's own.
        if (dataEntry != null && dataEntry.isValidationRoutineDefined()) {
            return dataEntry.applyValidation(actionResultList, item);
        }
        return super.applyValidation(actionResultList, item);
    }

    /**
     * Retrieves size of current list of data entries
     *
     * @return size of list
     */
    public int getSize() {
        return this.inputDataEntryList.size();
    }

    /**
     * Retrieves element of current list of data entries, at specified index
     *
     * @param index index of element to retrieve
     * @return element
     */
    public InputDataEntry get(int index) {
        return this.inputDataEntryList.get(index);
    }

    /**
     * Gets the message (text) of the current data entry.
     *
     * @return A string with data entry message.
     */
    public String getMessage() {
        return message;
    }


}
