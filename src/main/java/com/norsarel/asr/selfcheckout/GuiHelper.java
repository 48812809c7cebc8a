/*
 * Routes GUI events by their runtime type to the modal, init-input or data-entry helper. It
 * returns whether that helper handled the event, and ActionSelfcheckout passes the event to the
 * core GUI listener only when the result is false.
 */
package com.norsarel.asr.selfcheckout;

import com.norsarel.asr.GuiDataEntry;
import com.norsarel.asr.GuiEvent;
import com.norsarel.asr.GuiInitInput;
import com.norsarel.asr.GuiModal;
import com.norsarel.asr.GuiModalSelection;
import com.norsarel.asr.GuiModalShow;
import com.norsarel.asr.GuiStateTrxTotal;
import com.norsarel.asr.SelfCheckoutState;

public class GuiHelper {

	public final GuiModalHelper modalHelper;
	public final GuiInitInputHelper initInputHelper;
	public final GuiDataEntryHelper dataEntryHelper;

	/**
	 * Lets the three delegate helpers be supplied directly instead of being built from an action.
	 */
	public GuiHelper(GuiModalHelper modalDelegate, GuiInitInputHelper initDelegate,GuiDataEntryHelper dataEntryDelegate)
	{
		this.modalHelper = modalDelegate;
		this.initInputHelper = initDelegate;
		this.dataEntryHelper = dataEntryDelegate;

	}

	public GuiHelper(ActionSelfcheckout action) {
		this.modalHelper = new GuiModalHelper(action);
		this.initInputHelper = new GuiInitInputHelper(action);
		this.dataEntryHelper = new GuiDataEntryHelper(action);
	}

	public boolean onGuiEvent(GuiEvent event) {
		boolean result = false;

		// Checks run in order and the first matching type wins. An event that is an instance of
		// several listed types therefore goes only to the earliest branch.
		if (event instanceof GuiDataEntry) {
			result = this.dataEntryHelper.onGuiDataEntry((GuiDataEntry) event);
		} else if (event instanceof GuiModalSelection) {
			result = this.modalHelper
					.onGuiModalSelection((GuiModalSelection) event);
		} else if (event instanceof GuiModal) {
			result = this.modalHelper.onGuiModal((GuiModal) event);
		} else if (event instanceof GuiInitInput) {
			result = this.initInputHelper.onGuiInitInput((GuiInitInput) event);
		} else if (event instanceof GuiModalShow) {
			result = this.modalHelper.onGuiModalShow((GuiModalShow) event);
		}else if (event instanceof GuiStateTrxTotal) {
			result = this.initInputHelper.onGuiStateTrxTotal((GuiStateTrxTotal) event);
		}

		// Event types not listed stay false and so fall through to the core listener.
		return result;
	}

	/**
	 * Returns "" when no LastDataNeededSent parameter is set in the current state.
	 */
	public String getLastDataNeededSent() {
		String lastDataNeededSent = (String) SelfCheckoutState.currentState()
				.getStateParam("LastDataNeededSent");
		if (lastDataNeededSent == null) {
			return "";
		}
		return lastDataNeededSent;
	}

}
