/*
 * Reacts to GUI init-input events, which are identified by event names of the form "x.x".
 * onGuiInitInput picks the process method that matches the name and passes it the shared
 * DataNeededHelper and the current state. A true result tells GuiHelper the event was consumed,
 * while false lets the core GUI listener handle it as well. Several handlers press POS keys
 * through DeviceHelper or reset state set by AutomationApiHelper, such as the exit-tender-mode
 * flag and the change price or quantity states.
 */
package com.norsarel.asr.selfcheckout;

import com.norsarel.asr.DataNeededHelper;
import com.norsarel.asr.DeviceHelper;
import com.norsarel.asr.FastLane;
import com.norsarel.asr.FastLaneConfig;
import com.norsarel.asr.GuiInitInput;
import com.norsarel.asr.GuiStateTrxTotal;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.SelfCheckoutHelper;
import com.norsarel.asr.SelfCheckoutState;
import com.norsarel.jutils.Log;

public class GuiInitInputHelper {

	public final ActionSelfcheckout action;
	
	public GuiInitInputHelper(ActionSelfcheckout action){
		this.action = action;
	}
	
	public boolean onGuiInitInput(GuiInitInput initInput) {
		String eventName = initInput.getEventName();


		DataNeededHelper dataneeded = ActionSelfcheckout.sharedInstance().getSelfCheckoutConfig().dataNeededHelper;
		
		Log.group(GuiInitInputHelper.class).info("FastLane State:" + SelfCheckoutState.currentState());

		if (initInput.getEventName().equals("afterTender.afterTender")) {
			return processAfterTender(dataneeded, SelfCheckoutState.currentState());
			
		} 
		
		else if (eventName.equals("afterItem.afterItem")) {
			return processAfterItem(dataneeded, SelfCheckoutState.currentState());
			
		}
		
		else if (eventName.equals("cashTender.cashTender")) {
			return processCashTender(dataneeded, SelfCheckoutState.currentState());
			
		}
		
		else if (eventName.equals("afterSalesTl.afterSalesTl")) {
			return processAfterSalesTl(dataneeded, SelfCheckoutState.currentState());
			
		}
		else if(eventName.equals("ckrReadyState.ckrReadyState")){
			return processckrReadyState();
			
		}
		
		else if(eventName.equals("topOfSlsItem.topOfSlsItem") || eventName.equals("afterEcSlip.afterEcSlip"))
		{
			return processTopOfSlsItem();
			
		}
		
		else if(eventName.equals("tenderization.tenderization")){
			return processTenderization(dataneeded, SelfCheckoutState.currentState());
		}
		
		// Unrecognised event names return false.
		return false;
	}

	public boolean processAfterTender(DataNeededHelper dataneeded,
			SelfCheckoutState currentState) {
		// When the config requires the Total key and the change due is zero or less, the key is
		// pressed and the event consumed. For example, a change due of 0 presses Total, while 1.50
		// leaves the event to the core.
		if(ActionSelfcheckout.sharedInstance().getSelfCheckoutConfig().configRequiredTotalKeyToFinalized && RunTime.get().transaction.getChangeDue()<=0){
			DeviceHelper.sendKey(FastLaneConfig.getTotalKey());
			
			return true;
		}

		return false;
	}
	
	public boolean processTenderization(DataNeededHelper dataneeded,
			SelfCheckoutState currentState) {
		// Escape is always pressed here, yet the method returns false, so the core listener also
		// receives the event.
		DeviceHelper.sendKey(FastLaneConfig.getEscapeKey());
		
		
		return false;
	}

	public boolean processTopOfSlsItem(){
		// Clears the flag set by an ExitTenderMode message on the first top-of-sale screen that
		// follows and refreshes the totals once. Later screens do nothing until the next
		// ExitTenderMode.
		if(SelfCheckoutState.currentState().getStateParamAsBool(SelfCheckoutHelper.SelfCheckoutParam.EXIT_TENDER_MODE.toString())){
			SelfCheckoutState.currentState().setStateParamAsBool(SelfCheckoutHelper.SelfCheckoutParam.EXIT_TENDER_MODE.toString(), false);
			FastLane.updateTotals(false);
		}
		return false;
	}

	public boolean processckrReadyState() {

		return false;
	}

	public boolean processAfterSalesTl(DataNeededHelper dataneeded,
			SelfCheckoutState currentState) {

		return false;
	}
	
	public boolean onGuiStateTrxTotal(
			GuiStateTrxTotal guiStateTrxTotal) {

		return false;
	}
	
		public boolean processAfterItem(DataNeededHelper dataneeded,
			SelfCheckoutState currentState) {

		// A price or quantity change begun by AutomationApiHelper ends at the next after-item
		// screen.
		if(currentState.isInState(SelfCheckoutState.CHANGE_PRICE) || SelfCheckoutState.currentState().isInState(SelfCheckoutState.CHANGE_QUANTITY)){
			SelfCheckoutState.changeToInTransactionState();
		}

		return false;
	}
	
	public boolean processCashTender(DataNeededHelper dataneeded,
			SelfCheckoutState currentState) {

		// While a card tender is in ENTER_CARD, the cash-tender screen is answered with key code
		// 266 and consumed. Otherwise the core handles it.
		if(currentState.isInState(SelfCheckoutHelper.ENTER_CARD)){
			DeviceHelper.sendKey(266);
		
			return true;
		}	
		

		return false;
	}
	

}
