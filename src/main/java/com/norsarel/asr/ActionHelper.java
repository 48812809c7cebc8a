/*
 * Tracks, in static flags shared by every instance, whether the POS is in tender mode and whether
 * a tender revert should also cancel the transaction; TRX_CLEAR resets both.
 */
package com.norsarel.asr;

class ActionHelper implements IEventListener {

    private static boolean cancelInRevert = false;
    private static boolean inTenders = false;

    private void clear(){
        cancelInRevert = false;
        inTenders = false;
    }

    @Override
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {

        if (event == ActionEvent.BEGIN_TOTAL)
            inTenders = true;
        else if (event == ActionEvent.BEGIN_TOTAL_CANCELED)
            inTenders = false;
        else if (event == ActionEvent.RESUME_AFTER_TOTAL)
            inTenders = false;

        else if (event == ActionEvent.REVERT_TENDER_TOTAL) {
            // add cancel after revert if asked
            if (cancelInRevert)
                runtime.transaction.canceling = true;
        } else if (event == ActionEvent.TRX_CLEAR)
            clear();

        return EventResponse.ok();
    }

    /**
     * Takes effect on the next REVERT_TENDER_TOTAL by setting the transaction's canceling flag,
     * and stays set until TRX_CLEAR.
     */
    static void setCancelInRevert(boolean cancelInRevert) {
        ActionHelper.cancelInRevert = cancelInRevert;
    }

    public static boolean isInTenders() {
        return inTenders;
    }
}
