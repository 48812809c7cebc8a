/*
 * Routes GUI modal events to self-checkout reactions. The modal id picks a branch, and the handled
 * branches either type input through DeviceHelper, report an item exception through FastLane, or
 * pass the modal text to the data-needed helper from the shared ActionSelfcheckout configuration.
 * Clear-link text is first classified against FastLaneConfig message lists. The modal is dismissed
 * with the configured escape key whenever the text is in an item-exception or do-not-send list, or
 * whenever a data-needed request fails.
 */
package com.norsarel.asr.selfcheckout;

import com.norsarel.asr.DataNeededHelper;
import com.norsarel.asr.DeviceHelper;
import com.norsarel.asr.FastLane;
import com.norsarel.asr.FastLaneConfig;
import com.norsarel.asr.GuiModal;
import com.norsarel.asr.GuiModalId;
import com.norsarel.asr.GuiModalSelection;
import com.norsarel.asr.GuiModalShow;
import com.norsarel.asr.SelfCheckoutHelper;
import com.norsarel.asr.SelfCheckoutState;

/**
 * Handles GUI modal events for self checkout.
 */
public class GuiModalHelper {

    public final ActionSelfcheckout action;

    public GuiModalHelper(ActionSelfcheckout action) {
        this.action = action;
    }

    /**
     * Argument 0 must exist and be a String, and it is trimmed before use. Ids other than
     * SHOW_MESSAGE return false.
     */
    public boolean onGuiModalShow(GuiModalShow modal) {
        String value = ((String) modal.getArguments().get(0)).trim();
        if (modal.getGuiModalId() == GuiModalId.SHOW_MESSAGE) {
            return processShowMessage(
                    value, SelfCheckoutState.currentState(), ActionSelfcheckout.sharedInstance().getSelfCheckoutConfig().dataNeededHelper
            );
        }
        return false;
    }

    /**
     * Argument 0 is cast before the id is tested, so SUPERVISOR and PASSWORD modals also need a
     * String first argument. TENDER_RESTRICTION_BY_AMOUNT and unlisted ids return false.
     */
    public boolean onGuiModal(GuiModal modal) {
        String value = ((String) modal.getArguments().get(0)).trim();
        if (modal.getGuiModalId() == GuiModalId.CLEAR_LINK) {
            return processClearLink(value,
                    SelfCheckoutState.currentState(), ActionSelfcheckout.sharedInstance().getSelfCheckoutConfig().dataNeededHelper
            );
        } else if (modal.getGuiModalId() == GuiModalId.SUPERVISOR) {
            DeviceHelper.sendLine(FastLane.getLastUser());
            return true;
        } else if (modal.getGuiModalId() == GuiModalId.TENDER_RESTRICTION_BY_AMOUNT) {
            return false;
        } else if (modal.getGuiModalId() == GuiModalId.PASSWORD) {
            // In IDLE nothing is typed, yet true is still returned.
            if (!SelfCheckoutState.currentState().isInState(SelfCheckoutState.IDLE)) {
                DeviceHelper.sendLine(FastLane.getLastPassword());
            }
            return true;
        }
        return false;
    }

    public boolean onGuiModalSelection(GuiModalSelection event) {
        GuiModalId eventId = event.getGuiModalId();

        if (eventId == GuiModalId.REASON_CODE) {
            ActionSelfcheckout.sharedInstance().getSelfCheckoutConfig().dataNeededHelper.sendDataNeeded("PriceOverrideReasonCode");
            return true;
        }
        return false;
    }

    /**
     * The lists are checked in a fixed order, so text found in several lists takes the first
     * matching branch. Every listed branch returns true, and only the final fallback can return
     * false.
     */
    public boolean processClearLink(String message, SelfCheckoutState state, DataNeededHelper dataneedeHelper) {
        String transaction = SelfCheckoutHelper.getSelfCheckoutParamValue(SelfCheckoutHelper.SelfCheckoutParam.STARTED_TRX_ID);
        // If the started transaction id is in DoNotSendItemException, FastLane exception reports
        // are suppressed, but the escape key is still sent.
        boolean ignoreItemException = ActionSelfcheckout.sharedInstance().getSelfCheckoutConfig().configDoNotSendItemException.contains(transaction);

        if (FastLaneConfig.getItemNotFoundMap().contains(message)) {
            if (!ignoreItemException) {
                FastLane.sendItemNotFound();
            }
            DeviceHelper.sendKey(FastLaneConfig.getEscapeKey());
            return true;
        } else if (FastLaneConfig.getItemNotForSaleMap().contains(message)) {
            if (!ignoreItemException) {
                FastLane.itemExceptionInactive();
            }
            DeviceHelper.sendKey(FastLaneConfig.getEscapeKey());
            return true;
        } else if (FastLaneConfig.getItemRecalledMap().contains(message)) {
            // If the data-needed prompt succeeds, the state becomes ENTERED_RECALLED_ITEM and no
            // escape key is sent. Only when the prompt fails is the recall reported and the modal
            // escaped.
            boolean result = ActionSelfcheckout.sharedInstance().getSelfCheckoutConfig().dataNeededHelper.sendDataNeeded(message);
            if (result) {
                SelfCheckoutState.currentState().changeState(SelfCheckoutHelper.ENTERED_RECALLED_ITEM);
                return true;
            } else {
                if (!ignoreItemException) {
                    FastLane.itemExceptionRecalled();
                }
                DeviceHelper.sendKey(FastLaneConfig.getEscapeKey());
                return true;
            }
        } else if (FastLaneConfig.getItemTimeRestrictedMap().contains(message)) {
            if (!ignoreItemException) {
                FastLane.sendTimeRestrictedItem();
            }

            DeviceHelper.sendKey(FastLaneConfig.getEscapeKey());
            return true;
        } else if (FastLaneConfig.getDoNotSendMessages().contains(message)) {
            DeviceHelper.sendKey(FastLaneConfig.getEscapeKey());
            return true;
        }

        // Text in no list goes to the data-needed helper. A false result means the modal was
        // escaped.
        boolean result = ActionSelfcheckout.sharedInstance().getSelfCheckoutConfig().dataNeededHelper.sendDataNeeded(message);
        if (!result) {
            DeviceHelper.sendKey(FastLaneConfig.getEscapeKey());
        }
        return result;
    }

    /**
     * Same fallback as processClearLink, without the list checks.
     */
    public boolean processShowMessage(String message, SelfCheckoutState state, DataNeededHelper dataneedeHelper) {
        boolean result = ActionSelfcheckout.sharedInstance().getSelfCheckoutConfig().dataNeededHelper.sendDataNeeded(message);
        if (!result) {
            DeviceHelper.sendKey(FastLaneConfig.getEscapeKey());
        }
        return result;
    }
}
