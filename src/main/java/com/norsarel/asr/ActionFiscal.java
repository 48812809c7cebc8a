/*
 * Connects fiscal-device events to the operator display. onPropertyEvent queues status texts, and
 * showFiscalMessages later shows and removes them in arrival order. For an error, onErrorEvent
 * stores the text, sets fiscalErrorAnswer to -1 and blocks, polling every 100 ms. It waits until
 * showFiscalError, called from another thread, shows the error, asks the operator and stores the
 * answer. onErrorEvent then returns that answer to its caller. The cancel answer depends on the
 * theme: 2 on a native theme, 1 on the others.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.XRefreshDisplay;
import com.norsarel.jutils.Log;

import java.util.Vector;

public class ActionFiscal extends Action implements IPropertyListener, IErrorListener {
    /**
     * Status texts waiting for display; onPropertyEvent appends to the end and showFiscalMessages
     * drains from index 0.
     */
    private Vector<String> fiscalMessages;
    private String fiscalErrorMessage;
    /**
     * Holds -1 while an error waits for the operator; any other value is the last answer that
     * onErrorEvent hands back.
     */
    private int fiscalErrorAnswer;
    private boolean allowAbortOnError = true;
    
    
    ActionFiscal() {
        fiscalMessages = new Vector<String>();
        fiscalErrorAnswer = 0;
    }

    /* (non-Javadoc)
     * @see com.norsarel.asr.IPropertyListener#onPropertyEvent(java.lang.Object, java.lang.String, java.lang.Object)
     */
    @Override
    public void onPropertyEvent(Object source, String name, Object value) {
        // A prefix check comes first, so properties outside the fiscal group skip the exact name
        // comparison.
        if (name.indexOf("Fiscal.") == 0) {
            if (name.compareTo("Fiscal.statusUpdateOccurred") == 0) {
                fiscalMessages.add((String) value);
            }
        }
    }
    
    public void showFiscalMessages() {
        showFiscalMessages(0);
    }
    
    public void showFiscalMessages(int timeout) {
        // Each message is shown before it is removed, so each one appears once, in arrival order;
        // a timeout of 0 or less uses the showMessage overload without a timeout.
        while (!fiscalMessages.isEmpty()) {
            if (timeout > 0) {
                gui.showMessage(fiscalMessages.get(0), 1, timeout, true /*waitAcceptKey*/);
            } else {
                gui.showMessage(fiscalMessages.get(0), 1, true);
            }
            fiscalMessages.remove(0);
        }
    }
    
    @Override
    public int onErrorEvent(Object source, String name, String value) {
        int answer = 0;
        if (name.compareTo("Fiscal.errorOccurred") == 0) {
            // When the transaction is already canceling, the operator is not asked and the theme's
            // cancel answer is returned at once.
            if (!tra.canceling) {
                // Wait until showFiscalError stores the operator's answer.
                fiscalErrorAnswer = -1;
                fiscalErrorMessage = value;
                
                // Only showFiscalError replacing the -1 ends this loop normally; an interrupt ends
                // it with answer 1 instead.
                while (fiscalErrorAnswer == -1) {
                    try {
                        Thread.currentThread().yield();
                        Thread.currentThread().sleep(100);
                    } catch (InterruptedException e) {
                        fiscalErrorAnswer = 1;
                    }
                }
                answer = fiscalErrorAnswer;
            } else {
                answer = ThemeMgr.getInstance().getCurrentTheme().isNative()? 2: 1;
            }
        }
        return answer;
    }
    
    public void showFiscalError() {
        showFiscalError(false);
    }

    public void showFiscalError(boolean clearQueueOnRetry) {
        // Does nothing unless onErrorEvent is waiting, so a call with no pending error leaves the
        // stored answer unchanged.
        if (fiscalErrorAnswer == -1) {
            ErrorCode sts;
            int answer;
            int type = 13;
            
            if (!ThemeMgr.getInstance().getCurrentTheme().isNative()) {
                type = 3;
            }
            gui.showMessage(fiscalErrorMessage, 1, true, Gui.SHOW_MESSAGE_LIMIT_SPLIT);
            answer = gui.showMessage(RunTime.get().getMenuString(82), type,  true);
            
            if (!ThemeMgr.getInstance().getCurrentTheme().isNative()) {
                new XRefreshDisplay(RunTime.get().panel.panel.getIdleObject(), 50).refresh();
            }
            
            Log.group(getClass()).info("Operator Message response: " + answer);

            boolean allowAbort = allowAbortOnError || !GdTrans.isClearTendersEnabled();
            
            // Check the operator's answer for the current theme.
            if ((ThemeMgr.getInstance().getCurrentTheme().isNative()   && answer == 2) ||
                (!ThemeMgr.getInstance().getCurrentTheme().isNative() && answer == 1)) {

                if (Fiscal.getInstance().getCancelTransactionOnError() && allowAbort) {
                    // Cancel transaction.

                    sts = GdSigns.chk_autho_remote("EssAuthorization", Mnemo.getInfo(83));
                    input.clear();
                    if (sts.isOk()) {
                        tra.canceling = true;
                        Engine.getInstance().postKey(27);
                    } else {
                        // Authorization failed, so the answer becomes the theme's non-cancel value
                        // (for example, 2 becomes 1 on a native theme) and the caller does not
                        // treat it as a cancel.
                        answer = ThemeMgr.getInstance().getCurrentTheme().isNative()? 1: 2;
                        gui.showMessage(RunTime.get().getErrorString(sts.getCode()),
                                                    1, true);
                        input.clear();
                    }
                    
                } else if (!Fiscal.getInstance().getCancelTransactionOnError() && Fiscal.getInstance().askForSupervisorToIgnoreFiscalError()) {
                    // Ignore the error and continue.
                    
                    sts = GdSigns.chk_autho_remote("EssAuthorization", Fiscal.getInstance().getTextAskSupervisorToIgnoreFiscalError());
                    input.clear();
                    if (!sts.isOk()) {
                        // A refused supervisor approval likewise turns the answer into the theme's
                        // non-cancel value.
                        answer = ThemeMgr.getInstance().getCurrentTheme().isNative()? 1: 2;
                        gui.showMessage(RunTime.get().getErrorString(sts.getCode()),
                                                    1, true);
                        input.clear();
                    }
                    Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, " ");
                    // Reloads ctl.ckr from lCTL by ctl.ckr_nbr after the authorization step, but
                    // only when that number is positive.
                    if (ctl.ckr_nbr > 0) {
                        ctl.ckr = lCTL.find(ctl.ckr_nbr);
                    }
                }
            }

            // Writing fiscalErrorAnswer releases the loop in onErrorEvent; with clearQueueOnRetry
            // it receives 1 whatever the operator chose.
            if (clearQueueOnRetry) {
                fiscalErrorAnswer = 1;
            } else {
                fiscalErrorAnswer = answer;
            }
            Log.group(getClass()).info("Fiscal error Message response: " + fiscalErrorAnswer);
        }
    }
    
    public int getFiscalMessagesCount() {
        if (fiscalMessages != null)
            return (fiscalMessages.size());
        return (0);
    }
    
    public int getFiscalErrorAnswer() {
        return fiscalErrorAnswer;
    }

}
