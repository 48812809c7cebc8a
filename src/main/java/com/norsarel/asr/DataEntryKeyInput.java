package com.norsarel.asr;

import java.util.List;

/**
 * <p/>
 * It is an input dialog, and it is used to build DataEntry instructions for the
 * .* @ INPUT and .* @ INPUT &lt;assignedVariable&gt; KEY usage based on a rpt file.
 * The entry can be alphabetic, a password (no echo) or numeric only.
 */
public class DataEntryKeyInput extends InputDataEntry {

    /**
     * Indicates that alpha mode is enabled.
     */
    private boolean alphabetic = false;

    /**
     * Message displayed in prompt.
     */
    private final String message;

    /**
     * Indicates that the entry is not echoed.
     */
    private boolean password = false;

    /**
     * Indicates that the entry is defined as numeric only.
     */
    private boolean onlyNumeric = false;

    /**
     * Defines if the entry is to be the amount Balance
     */
    private boolean balanceAmountAsDefault = false;

    public DataEntryKeyInput(String ID, Integer inputOrder, String message, String captionText, String promptText, int minimumDigits, int maximumDigits, boolean password) {
        super(ID, inputOrder);
        setMinimumDigits(minimumDigits);
        setMaximumDigits(maximumDigits);
        this.message = message;
        this.captionText = captionText;
        this.promptText = promptText;
        this.password = password;
    }

    public DataEntryKeyInput(String ID, Integer inputOrder, String message, String captionText, String promptText, String mask, int minimumDigits) {
        super(ID, inputOrder, mask);
        setMinimumDigits(minimumDigits);
        this.message = message;
        this.captionText = captionText;
        this.promptText = promptText;
    }

    public boolean executeInput(List actionResultList, Item item) {
        /*
         * If configured, the transaction balance is used as the default entry
         */
        if (balanceAmountAsDefault) {
            // The balance is set as the default on each run, so it follows the current transaction
            // total.
            super.setDefaultEntry("" + Struc.tra.bal);
        }

        Modal dlg;
        boolean repeatEntry;
        do {
            String asInp;
            asInp = "";
            // A new dialog is built on each pass of the loop, because a short entry shows the
            // prompt again.
            dlg = Action.gui.modalFactory.createModal("com.norsarel.asr.DataEntryDlg", new Object[] { asInp }, GuiModalId.NO_EVENT);
            dlg.setAttribute("data.text", message);
            // 0x10: alphabetic, 0x40: no echo, 0x200: numeric only
            int flags = isAlphabetic() ? 16 : 0;

            if (password == true) {
                flags |= 0x40;
            }

            if (onlyNumeric) {
                flags |= 0x200;
            }

            initInput(flags);
            
            // The maximum-digits error is off only while the dialog is shown and is turned back on
            // right after it.
            Action.input.generateErrorMaximumDigits = false;
            
            if(sendToGuiListeners)
				GuiEventManager.get().publishGuiEvent(new GuiDataEntry(this, this.getGuiModalId(), getGuiArguments()));

            dlg.show("CLR");
            
            Action.input.generateErrorMaximumDigits = true;
            
            // Key 0 after the dialog is mapped to 11, so it is not taken as the terminator key 13.
            if (Action.input.getKey() == 0) {
            	Action.input.setKey(11);
			}

            if (!isTerminatorKey()) {
                return false;
            }

            assignInput();
            repeatEntry = getRepeatEntry();
        } while (repeatEntry);

        // The result is read from the last dialog's buffer after the loop, not from resultInput
        // set by assignInput.
        resultInput = dlg.input.pb;

        return true;
    }

    /**
     * Enables alpha mode.
     * @param alphabetic boolean with true or false values.
     */
    public void setAlphabetic(boolean alphabetic) {
        this.alphabetic = alphabetic;
    }

    /**
     * Enables alpha mode.
     * @param alphabetic boolean with true or false values.
     * @deprecated use setAlphabetic
     */
    @Deprecated
    public void setAlfabetic(boolean alphabetic) {
        assert Engine.isVersionCompatibility2() : "Deprecated method, use setAlphabetic instead.";
        this.setAlphabetic(alphabetic);
    }

    /**
     * Gets the message (text) of the current data entry.
     * @return A string with data entry message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Determines if the balance should be used as default entry
     * @param balanceAmountAsDefault
     */
    public void setBalanceAmountAsDefault(boolean balanceAmountAsDefault) {
        this.balanceAmountAsDefault = balanceAmountAsDefault;
    }
    
    public boolean isPassword() {
    	return password;
    }

    protected boolean getRepeatEntry() {
        // An entry shorter than minimumDigits shows an info message and asks again; with
        // minimumDigits 0 it never repeats.
        if (resultInput.length() < minimumDigits) {
            Action.gui.clearLink(Mnemo.getInfo(3), 1);
            return true;
        }
        return false;
    }

    protected boolean isTerminatorKey() {
    	int key = Action.input.getKey(); 
        if (key == 13) { 
        	return(true);
        }
        return false;
    }

    /**
     * Gets the Supported Emulation dataEntry types definition.
     * @return True if the dataEntry is alphabetic.
     */
    public boolean isAlphabetic() {
        return alphabetic;
    }

    /**
     * Gets the Supported Emulation dataEntry types definition.
     * @return True if the dataEntry is alphabetic.
     * @deprecated use isAlphabetic
     */
    @Deprecated
    public boolean isAlfabetic() {
        return isAlphabetic();
    }

    protected void assignInput() {
        // The default entry applies only when no digits were keyed; otherwise the typed text is
        // kept.
        if (Action.input.getNum() == 0) {
            String defaultInputValue = getDefaultEntryValue();
            if (defaultInputValue != null) {
                Action.input.pb = defaultInputValue;
            }
        }

        resultInput = Action.input.pb;
    }

    public boolean isOnlyNumeric() {
        return onlyNumeric;
    }

    public void setOnlyNumeric(boolean onlyNumeric) {
        this.onlyNumeric = onlyNumeric;
    }

}
