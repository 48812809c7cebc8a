package com.norsarel.asr;

import java.util.List;

/**
 * <p/>
 * DataEntryMSRInput represents the data entry dialog when retrieving data from
 * the device msr. It is used to build DataEntry instructions for the usage .*
 * INPUT and .* @ INPUT &lt;assignedVariable&gt; MSR based on a rpt file.
 */
public class DataEntryMSRInput extends InputDataEntry {

    /**
     * Message displayed in prompt.
     */
    private String message;

    private String trackI;

    private String idTrackI;

    /**
     * The number of tracks that are to be read.
     */
    private int tracksToRead;

    /**
     * The number of tracks that the wedge was configured to read before this
     * dataEntry was executed.
     */
    private int oldTracksToRead;

    public DataEntryMSRInput(String ID, Integer inputOrder, String message, String captionText, String idTrackI,
            String promptText) {
        super(ID, inputOrder);
        this.message = message;
        this.captionText = captionText;
        this.idTrackI = idTrackI;
        this.trackI = null;
        this.promptText = promptText;
        this.setTracksToRead(0);
    }

    protected void beforeInput() {
        super.beforeInput();
        Struc.ecn.trackI = null;
        this.oldTracksToRead = 0;
        // The wedge track count changes only when tracksToRead is positive; the previous value is
        // saved for afterInput.
        if (tracksToRead > 0) {
            this.oldTracksToRead = DevIo.getWedge().getTracksToRead();
            DevIo.getWedge().setTracksToRead(this.tracksToRead);
        }
    }

    public boolean executeInput(List actionResultList, Item item) {
        Modal dlg = Action.gui.modalFactory.createModal("com.norsarel.asr.DataEntryDlg", new Object[] { "" }, GuiModalId.NO_EVENT);

        dlg.setAttribute("data.text", message);

        initInput();

        Action.input.echo();
        dlg.exitMandatoryOnESC = true;
        // Track II checking is off only while this dialog is open and is turned back on right
        // after show.
        Action.input.validateTrackII = false;
        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, captionText);
		if(sendToGuiListeners)
			GuiEventManager.get().publishGuiEvent(new GuiDataEntry(this, this.getGuiModalId(), getGuiArguments()));

        dlg.show("CLR");

        Action.input.validateTrackII = true;
        if (!isTerminatorKey()) {
            return false;
        }
        assignInput();
        return true;
    }

    protected void afterInput() {
        // Restores the track count saved in beforeInput; a saved 0 means nothing was changed.
        if (this.oldTracksToRead > 0) {
            DevIo.getWedge().setTracksToRead(this.oldTracksToRead);
        }
    }

    protected boolean isTerminatorKey() {
    	int key = Action.input.getKey();
        // key code that ends a card read
        if (key == 19789) {
            return(true);
		}
        return (false);
    }

    protected void assignInput() {
        resultInput = Struc.ecn.trackII;
        trackI = Struc.ecn.trackI;
    }

    public void addResults(List<InputResult> actionResultList) {
        super.addResults(actionResultList);
        if (idTrackI != null && idTrackI.length() > 0 && trackI != null && trackI.length() > 0) {
            actionResultList.add(new InputResult(idTrackI, trackI, this.getWriteToIdc()));
        }
    }

    /**
     * Sets the number of tracks to read
     * 
     * @param tracksToRead
     */
    public void setTracksToRead(int tracksToRead) {
        this.tracksToRead = tracksToRead;
    }

}
