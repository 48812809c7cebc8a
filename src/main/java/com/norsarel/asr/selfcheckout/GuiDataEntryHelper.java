/*
 * Hands a GUI data-entry event's input to the DataNeededHelper in the shared instance's
 * configuration and reports whether that helper handled it.
 */
package com.norsarel.asr.selfcheckout;

import com.norsarel.asr.GuiDataEntry;
import com.norsarel.asr.InputDataEntry;

public class GuiDataEntryHelper {

	public final ActionSelfcheckout action;
	
	public GuiDataEntryHelper(ActionSelfcheckout action) {
		this.action = action;
	}
	
	public boolean onGuiDataEntry(GuiDataEntry dataEntry) {
		InputDataEntry inputDataEntry = dataEntry.getInputDataEntry();
		return ActionSelfcheckout.sharedInstance().getSelfCheckoutConfig().dataNeededHelper.sendDataNeeded(inputDataEntry);
	}
	
}
