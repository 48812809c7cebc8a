/*
 * Intercepts automation API messages from the lane before the standard AutomationApiHandler
 * processes them. processXml parses the XML with the core handler and lets processMessage try it
 * first, by message name. The message goes to the core handler's processMessage only when the
 * local handling returns false. Local handlers read fields with getFieldValue and drive the POS
 * through FastLane, DeviceHelper key presses and SelfCheckoutState transitions. Per-message data
 * such as the last message name and the item under a price or quantity change is kept in static
 * fields shared by all instances.
 */
package com.norsarel.asr.selfcheckout;

import com.norsarel.asr.AutomationApiHandler;
import com.norsarel.asr.DeviceHelper;
import com.norsarel.asr.FastLane;
import com.norsarel.asr.FastLaneConfig;
import com.norsarel.asr.SelfCheckoutHelper;
import com.norsarel.asr.SelfCheckoutState;
import com.norsarel.asr.xml.fastlane_automation_api.Message;
import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

public class AutomationApiHelper {
	/**
	 * Counts VoidItem messages and is reset to 0 by each RequestTransaction.
	 */
	public int voiditemCounter = 0;
	/**
	 * Item number and UPC from the latest ChangeItemPrice or ChangeItemQuantity message,
	 * overwritten by each one.
	 */
	public static int changePriceItemNumber = 0;
	public static String changePriceItemUpc = "";
	public AutomationApiHandler aiListenerCore = new AutomationApiHandler();
	/**
	 * Recorded before dispatch, so it holds the name even for messages only the core handler
	 * processes.
	 */
	public static String lastMessageReceived = "";
	public static List<String> priceRequiredPrice = new ArrayList<String>();
	public ActionSelfcheckout action;

	public AutomationApiHelper(ActionSelfcheckout action) {
		this.action = action;

	}

	public void processXml(String xml) {

		try {

			Message message = this.aiListenerCore.getMessage(xml);

			// True means the message was fully handled here and the core handler must not see it.
			boolean done = this.processMessage(message);
			if (done) {
				return;
			}

			this.aiListenerCore.processMessage(message);

		} catch (RuntimeException e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
			return;
		} catch (InterruptedException e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
			// Restores the interrupt flag so code further up the stack can still see the
			// interrupt.
			Thread.currentThread().interrupt();
			return;
		}
		return;
	}

	private boolean processMessage(Message message) {
		lastMessageReceived = message.getName();

		if (message.getName().equalsIgnoreCase("RequestPosState")) {

			String event = SelfCheckoutHelper.getPosState();
			// RequestPosState is answered locally with itemization only when the POS state is
			// afterEcSlip or topOfSlsItem, compared without case. Any other state goes to the
			// core.
			if (event.equalsIgnoreCase("afterEcSlip")
					|| event.equalsIgnoreCase("topOfSlsItem")) {
				FastLane.sendPosState(FastLane.PosState.itemization);
				return true;
			}
		} else if (message.getName().equals("ExitTenderMode")) {
			
			// Sets the tender-mode flags, which GuiInitInputHelper.processTopOfSlsItem later
			// reads. The result of processExitTenderMode is ignored, so ExitTenderMode always
			// continues to the core handler.
			SelfCheckoutState.currentState().setStateParamAsBool(SelfCheckoutHelper.SelfCheckoutParam.EXIT_TENDER_MODE.toString(), true);
			SelfCheckoutState.currentState().setStateParamAsBool(SelfCheckoutHelper.SelfCheckoutParam.ENTER_TENDER_MODE.toString(), false);
			
			this.processExitTenderMode(SelfCheckoutState.currentState());
		} else if (message.getName().equals("RequestTransaction")) {
			this.voiditemCounter = 0;
			return this.processRequestTransaction(message,
					SelfCheckoutState.currentState());
		} else if (message.getName().equals("DataNeededReply")) {
			return this.processDataNeededReply(message,
					SelfCheckoutState.currentState());
		} else if (message.getName().equals("ChangeItemPrice")) {
			return this.processItemChangePrice(message,
					SelfCheckoutState.currentState());
		} else if (message.getName().equals("ChangeItemQuantity")) {
			return this.processItemChangeQuantity(message,
					SelfCheckoutState.currentState());
		} else if (message.getName().equals("Tender")) {
			return this.processTender(message,
					SelfCheckoutState.currentState());
		} else if (message.getName().equals("SuspendTransaction")) {
			// This state makes ActionSelfcheckout treat the next FINALIZED_TRANSACTION as a return
			// to in-transaction. The message still continues to the core handler.
			SelfCheckoutState.currentState().changeState(
					SelfCheckoutState.SUSPEND_TRANSACTION);
		} else if (message.getName().equals("VoidItem")) {
			return this.processVoidItem(message,
					SelfCheckoutState.currentState());
		} else if (message.getName().equals("Item")) {
			return this.processItem(message, SelfCheckoutState.currentState());
		} else if (message.getName().equals("VoidTransaction")) {
			return this.processVoidTransaction(message,
					SelfCheckoutState.currentState());
		} else if (message.getName().equals("EnterTenderMode")) {
			SelfCheckoutState.currentState().setStateParamAsBool(SelfCheckoutHelper.SelfCheckoutParam.EXIT_TENDER_MODE.toString(), false);
			SelfCheckoutState.currentState().setStateParamAsBool(SelfCheckoutHelper.SelfCheckoutParam.ENTER_TENDER_MODE.toString(), true);
		
			return this.processEnterTenderMode(message,
					SelfCheckoutState.currentState());
		} else if (message.getName().equals("Command")) {
			return this.processCommand(message,
					SelfCheckoutState.currentState());
		} else if (message.getName().equals("TenderExceptionReply")) {
			return this.processTenderExceptionReply(message,
					SelfCheckoutState.currentState());
		}

		// Names not listed above go to the core handler unchanged.
		return false;

	}

	public boolean processTenderExceptionReply(Message message,
			SelfCheckoutState currentState) {
		return false;
	}

	public boolean processCommand(Message message, SelfCheckoutState state) {

		return false;
	}

	public boolean processEnterTenderMode(Message message, SelfCheckoutState state) {
		return false;
	}

	public boolean processVoidTransaction(Message message,
			SelfCheckoutState currentState) {

		return false;
	}

	public boolean processItemChangePrice(Message message, SelfCheckoutState state) {
		// A missing ItemNumber yields "", and parseInt then throws, which processXml catches and
		// logs.
		int index = Integer.parseInt(this.getFieldValue(message, "ItemNumber")); 
		String ean = this.getFieldValue(message, "UPC"); 
		this.changePriceItemNumber = index;
		this.changePriceItemUpc = ean;

	
		// Item numbers at or above configCouponStartIndex are refused locally with the configured
		// error message and consumed. Lower numbers switch to CHANGE_PRICE and pass to the core
		// handler, and processAfterItem in GuiInitInputHelper later returns the state to
		// in-transaction. For example, with a start index of 100, item 100 is refused and item 99
		// goes to the core.
		if (index >= action.getSelfCheckoutConfig().configCouponStartIndex) {
			FastLane.setUpc(ean);
			SelfCheckoutHelper.setQuantity(1);
			SelfCheckoutHelper.setPrice(1);
			FastLane.sendItemChangePrice(ActionSelfcheckout.sharedInstance()
					.getSelfCheckoutConfig().configChangeItemPriceErrorMessage,
					index, 0);
			
			return true;
		}
		state.changeState(SelfCheckoutState.CHANGE_PRICE);
		return false;
		

	}

	public boolean processItemChangeQuantity(Message message,
			SelfCheckoutState state) {
		int index = Integer.parseInt(this.getFieldValue(message, "ItemNumber")); 
		String ean =this.getFieldValue(message, "UPC"); 
		this.changePriceItemNumber = index;
		this.changePriceItemUpc = ean;
		
		
		// Works like the price change, with the same index threshold. Quantity is parsed only in
		// the refused branch.
		if (index >= action.getSelfCheckoutConfig().configCouponStartIndex) {
			int qty = Integer.parseInt(this.getFieldValue(message, "Quantity"));
			SelfCheckoutHelper.setPrice(1);
			FastLane.setUpc(ean);
			SelfCheckoutHelper.setQuantity(qty);
			FastLane.sendItemChangeQuantity(
					ActionSelfcheckout.sharedInstance().getSelfCheckoutConfig().configChangeItemQuantityErrorMessage,
					index);
			
			return true;
		}
		state.changeState(SelfCheckoutState.CHANGE_QUANTITY);
		return false;

	}

	public boolean processItem(Message message, SelfCheckoutState currentState) {

		return false;
	}

	public boolean processExitTenderMode(SelfCheckoutState state) {
		
		return false;
	}

	public boolean processTender(Message message, SelfCheckoutState state) {
		String type = this.getFieldValue(message, "TenderType"); 
		// Credit and Debit press the keys mapped in tenderMap and enter ENTER_CARD, which the
		// TENDER_ADDED and cash-tender handling depend on. Any other type, including an empty one
		// when the field is missing, goes to the core.
		if (type.equals("Credit") || type.equals("Debit")) {

			DeviceHelper.sendKeys(ActionSelfcheckout.sharedInstance()
					.getSelfCheckoutConfig().tenderMap.get(type));
			SelfCheckoutState.currentState().changeState(
					SelfCheckoutHelper.ENTER_CARD);
		} else {
			return false;
		}

		return true;
	}

	public boolean processDataNeededReply(Message message, SelfCheckoutState state) {
		
		// In ENTERED_RECALLED_ITEM the prompt is escaped, the recall is reported and the state
		// returns to in-transaction. In CLEAR_LINK_RESPONSE it is escaped and the previous state
		// is restored. In any other state the reply goes to the core.
		if (state.isInState(SelfCheckoutHelper.ENTERED_RECALLED_ITEM)) {
		
			DeviceHelper.sendKey(FastLaneConfig.getEscapeKey());
			FastLane.itemExceptionRecalled();
			SelfCheckoutState.changeToInTransactionState();
			return true;
		}
		if (state.isInState(SelfCheckoutHelper.CLEAR_LINK_RESPONSE)) {
			DeviceHelper.sendKey(FastLaneConfig.getEscapeKey());
			state.changeState(state.stateBeforeCurrent());
			return true;
		}
		return false;
	}

	public boolean processVoidItem(Message message, SelfCheckoutState state) {
		// Only counts the void, and the message still goes to the core handler.
		this.voiditemCounter++;

		return false;
	}

	public boolean processRequestTransaction(Message message,
			SelfCheckoutState state) {

		String type = this.getFieldValue(message, "Type");
		// Every request records its Type and enters START_TRANSACTION. Only "normal" starts the
		// lane transaction here, moves to in-transaction and is consumed, while other types stay
		// in START_TRANSACTION for the core handler.
		SelfCheckoutState.currentState().setStateParam(SelfCheckoutHelper.SelfCheckoutParam.STARTED_TRX_ID.toString(), type);
		SelfCheckoutState.currentState().changeState(
				SelfCheckoutState.START_TRANSACTION);

		if (type.equals("normal")) {
			FastLane.startTransaction();
			SelfCheckoutState.changeToInTransactionState();
			
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Returns the value of the first field whose name matches exactly, or "" when none matches.
	 * For example, fields TenderType=Credit and value "TenderType" give "Credit".
	 */
	public String getFieldValue(Message message, String value) {
		String data = "";
		for (Message.Fields.Field field : message.getFields().getField()) {
			if (field.getName().equals(value)) {
				data =  field.getValue();
				break;
			}
		}

		return data;

	}

}
