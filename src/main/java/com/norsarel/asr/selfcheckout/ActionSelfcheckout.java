/*
 * Connects the point-of-sale runtime to a self-checkout lane by handling POS action events, GUI
 * events, property changes and automation XML. It handles the cases specific to self-checkout and
 * passes the rest to the core FastLane action, GUI listener and property listener. Registration
 * with FastLane, the GUI event manager and the DP manager happens when INIT_POS arrives. GUI
 * events go first to GuiHelper and reach the core GUI listener only when the helper returns false,
 * while automation XML is handed to AutomationApiHelper. All of these share
 * SelfCheckoutState.currentState(), which clear() resets to null.
 */
package com.norsarel.asr.selfcheckout;

import com.norsarel.asr.Action;
import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ActionFastLane;
import com.norsarel.asr.ActionStub;
import com.norsarel.asr.DPMgr;
import com.norsarel.asr.DeviceHelper;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.FastLane;
import com.norsarel.asr.FastLaneConfig;
import com.norsarel.asr.FastLaneGuiListener;
import com.norsarel.asr.FastLanePropertyListener;
import com.norsarel.asr.GuiEvent;
import com.norsarel.asr.GuiEventManager;
import com.norsarel.asr.GuiModalId;
import com.norsarel.asr.GuiModalSelection;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.IGuiListener;
import com.norsarel.asr.IPropertyListener;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.SelfCheckoutHelper;
import com.norsarel.asr.SelfCheckoutState;
import com.norsarel.jutils.Log;
import com.norsarel.pipeserver.AutomationApiListener;

import org.xml.sax.Attributes;

public class ActionSelfcheckout extends ActionStub implements IEventListener,
		IGuiListener, AutomationApiListener, IPropertyListener {

	/**
	 * Core delegates that receive whatever this self-checkout layer does not consume itself.
	 */
	ActionFastLane actionFastLaneCore = new ActionFastLane();
	FastLaneGuiListener guiListenerCore = new FastLaneGuiListener();
	FastLanePropertyListener propertyListenerCore = new FastLanePropertyListener();
	public GuiHelper guiHelper = null;
	public AutomationApiHelper aiHelper = null;
	private final SelfCheckoutConfig selfCheckoutConfig = new SelfCheckoutConfig();
	/**
	 * Key under which sharedInstance() looks up the registered instance through Action.get.
	 */
	public static Class selfcheckoutClassName = ActionSelfcheckout.class;

	public ActionSelfcheckout() {
		// The helpers receive this action so that their handlers can reach the shared
		// configuration and state.
		this.guiHelper = new GuiHelper(this);
		this.aiHelper = new AutomationApiHelper(this);

	}

	// IPropertyListener
	@Override
	public void onPropertyEvent(Object source, String name, Object value) {
		// The core listener sees every property change first; the check below only adds a fallback
		// for one property.
		propertyListenerCore.onPropertyEvent(source, name, value);

		// A rewards message that is blank after trimming is replaced by the configured default.
		// For example, the value "   " trims to length 0, so configDPDiscountMessage becomes the
		// discount description.
		if (name.equals("DP.messageRewards")) {
			String message = (String) value;
			if (message.trim().length() <= 0) {
				Log.group(FastLanePropertyListener.class).info(
						"PropertEvent:" + name + " value=" + value);
				Log.group(FastLanePropertyListener.class).info(
						"PropertEvent:" + name + " default="
								+ selfCheckoutConfig.configDPDiscountMessage);
				FastLane.setDiscountDescription(selfCheckoutConfig.configDPDiscountMessage);
			}
		}

	}

	// AutomationApiListener
	public void processXml(String xml) {
		aiHelper.processXml(xml);

	}

	// IGuiListener

	public void onGuiEvent(GuiEvent event) {
		Log.group(this.getClass())
				.info("FastLane State:" + SelfCheckoutState.currentState()
						+ " Event:" + event.toString());
		if(event instanceof GuiModalSelection){
	    	GuiModalSelection select = (GuiModalSelection)event;
	    	GuiModalId eventId = select.getGuiModalId();
			// A reason-code modal during a quantity change is answered directly with the reason
			// stored for the item being changed. Returning here keeps the event away from
			// GuiHelper and the core listener.
			if( eventId == GuiModalId.REASON_CODE &&  FastLane.isChangeQuantityInProgress() ){ 
            	Integer itemNumber = FastLane.getChangePriceQtyItemNumber();
            	String reason = FastLane.getItemChangePriceReasonCodeMap(itemNumber);
            	DeviceHelper.sendLine(reason);
            	return;
           	}
    	}
		
		// GuiHelper gets the first chance, and false means unhandled. A NullPointerException from
		// either handler is logged with the current state and is not passed on to the caller.
		try {
			boolean result = guiHelper.onGuiEvent(event);
			if (result == false) {
				guiListenerCore.onGuiEvent(event);
			}
		} catch (NullPointerException e) {
			Log.group(this.getClass()).error(
					"FastLane State:" + SelfCheckoutState.currentState()
							+ " Event:" + event.toString(), e);
		}

	}

	@Override
	public EventResponse onEvent(RunTime runtime, Object source,
			ActionEvent event, Object value) {

		if (event == ActionEvent.INIT_POS) {

			// The automation listener is set before connect(). This event returns before reaching
			// the core action.
			FastLane.setAiListener(this);

			FastLaneConfig.setLinesForCustomerSalesDescription(1);
			
			FastLane.connect();
			GuiEventManager.get().addListener(this);
			DPMgr.getInstance().addPropertyListener(this);

			return EventResponse.ok();
		}

		// Each new transaction starts from a null state. When configStartTransactionWithRequest is
		// set, the core action is skipped; otherwise the event falls through to it.
		if (event == ActionEvent.BEGIN_TRANSACTION) {
			clear();
			if (getSelfCheckoutConfig().configStartTransactionWithRequest) {
				return EventResponse.ok();
			}
		}

		// Totals are refreshed when tendering begins, and the event is not forwarded to the core.
		if(event == ActionEvent.BEGIN_TENDERS){
			FastLane.updateTotals(false);
			return EventResponse.ok();
		}
		
		if (event == ActionEvent.TENDER_ADDED) {
			Item item = (Item) value;
			String description = item.getTenderDescription().trim();
			Log.group(this.getClass()).info(
					"ActionSelfCheckout FastLane State:"
							+ SelfCheckoutState.currentState() + " Event:"
							+ event.toString());
			Log.group(this.getClass()).info("Tender description:" + description);
			// The tender is consumed only in ENTER_CARD, the state
			// AutomationApiHelper.processTender sets for Credit or Debit. Other tenders fall
			// through to the core action.
			if (SelfCheckoutState.currentState().isInState(
					SelfCheckoutHelper.ENTER_CARD)) {
				FastLane.setTenderInProgress(true);
				FastLane.tenderAccepted(item.getAmt());
				FastLane.updateTotals(false);

				return EventResponse.ok();
			}

		}

		if (event == ActionEvent.SALE_ITEM_TRX_UPDATED) {

		}

		if (event == ActionEvent.END_SUSPEND_PRINTING) {

			// After the receipt is sent and the lane transaction ends, the state is cleared, and
			// the event still continues to the core action below.
			FastLane.sendPrintReceipt();
			FastLane.setInTransaction(true);
			FastLane.endTransaction();

			clear();

		}

		if (event == ActionEvent.FINALIZED_TRANSACTION) {
			// Finalizing a suspended sale (the lane's SuspendTransaction or the cashier's suspend)
			// only returns the state to in-transaction; END_SUSPEND_PRINTING ends the FastLane
			// transaction.
			if (SelfCheckoutState.currentState().isInState(
					SelfCheckoutState.SUSPEND_TRANSACTION) || runtime.transaction.isSuspended()) {
				SelfCheckoutState.changeToInTransactionState();
				return EventResponse.ok();
			}
			// Any action code other than 10, 11 or 99 ends the lane transaction here and skips the
			// core. Those three codes continue to the core handler.
			int actionCode = runtime.transaction.getActionCode();
			if (actionCode != 10
					&& actionCode != 11
					&& actionCode != 99) {
				FastLane.endTransaction(true, 0);
				return EventResponse.ok();

			}

		}
				
		// Events not consumed above reach the core action, and its result is ignored. Every path
		// through onEvent returns ok.
		this.actionFastLaneCore.onEvent(runtime, source, event, value);
		return EventResponse.ok();
	}

	public void configure( String name, Attributes attrs, String elementValue ) {
		// Each configuration element goes to both the core action and the self-checkout config, in
		// that order.
		this.actionFastLaneCore.configure( name, attrs, elementValue );
		this.selfCheckoutConfig.configure(name, attrs, elementValue);
	}

	public void clear() {
		SelfCheckoutState.currentState().changeState(null);

	}

	/**
	 * Returns the instance registered under selfcheckoutClassName, cast to this type.
	 */
	public static ActionSelfcheckout sharedInstance() {
		ActionSelfcheckout instance = (ActionSelfcheckout) Action
				.get(selfcheckoutClassName);

		return instance;
	}

	
	public SelfCheckoutConfig getSelfCheckoutConfig() {
		return selfCheckoutConfig;
	}

	
}
