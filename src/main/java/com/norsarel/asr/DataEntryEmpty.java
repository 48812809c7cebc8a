package com.norsarel.asr;

import java.util.List;

/**
 * <p/>
 * DataEntryEmpty is an empty dialog. This dialog does not perform a GUI
 * operation and should be used only to perform validation and script operations.
 * Its input always succeeds and the result text is the one given at creation.
 */
public class DataEntryEmpty extends InputDataEntry {
    private final String result;

    public DataEntryEmpty(String ID, Integer inputOrder, String promptText, String resultInput) {
        super(ID, inputOrder);
        this.promptText = promptText;
        this.resultInput = resultInput;
        this.result = resultInput;
    }

    /**
     * Nothing is shown or read, so resultInput stays the text given to the constructor.
     */
    public boolean executeInput(List actionResultList, Item item) {
        resultInput = result;
        return true;
    }

    /**
     * Always true, so callers that check the terminator key treat this entry as accepted.
     */
    protected boolean isTerminatorKey() {
        return true;
    }
}
