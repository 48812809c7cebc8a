package com.norsarel.asr;

import com.norsarel.jutils.EqualsUtil;

/**
 * estado del Tren de Venta
 */
public class SelfCheckoutState {

	/**
	 * Shared constants used only for their names; they are compared with the live state by
	 * equality and their params are not used.
	 */
	public static State IDLE = new State("Idle", null);
	public static State START_TRANSACTION = new State("StartTransaction", null);
	public static State IN_TRANSACTION = new State("InTransaction", null);
	public static State SUSPEND_TRANSACTION = new State("SuspendTransaction", null);
	public static State REQUEST_QUANTITY = new State("RequestQuantity", null);
	public static State REQUEST_PRICE = new State("RequestPrice", null);
	public static State ENTER_LOYALTY = new State("EnterLoyalty", null);
	public static State ENTER_GIFT_CARD = new State("EnterGiftCard", null);
	public static State ENTER_DEBIT = new State("EnterDebit", null);
	public static State ENTER_CREDIT = new State("EnterCredit", null);
	public static State ENTER_CARD = new State("EnterCard", null);
	public static State ENTER_PICKUP = new State("EnterPickup", null);
	public static State ENTER_LOAN = new State("EnterLoan", null);
	public static State REQUEST_COMMAND = new State("RequestCommand", null);
	public static State ENTER_TENDER_MODE = new State("EnterTenderMode", null);
	public static State END_TRANSACTION = new State("EndTransaction", null);
	public static State REJECT_TENDER = new State("RejectTender", null);
	public static State CHANGE_PRICE = new State("ChangePrice", null);
	public static State CHANGE_QUANTITY = new State("ChangeQuantity", null);
	public static State VOID_TRANSACTION = new State("VoidTransaction", null);
	public static State VOID_ITEM = new State("VoidItem", null);

	public static final String SEND_TENDER_VOID_MSG = "SendTenderVoidMessage";
	public static final String LOYALTY_ALREADY_ASKED = "LoyaltyAlreadyAsked";
	public static final String LOYALTY_NAME = "LoyaltyName";
	public static final String LOYALTY_ID = "LoyaltyID";
	public static final String TENDER_REVERT = "TenderReverted";
	public static final String COMMAND_REQUEST = "CommandRequest";
	public static final String LAST_DATA_NEEDED_SENT = "LastDataNeededSent";
	public static final String ADD_TO_ITEM_DESCRIPTION = "AddToItemDescription";
	public static final String SEND_VERSION_IN_TOTALS = "SendVersionInTotals";

	private State currentState = null;
	/**
	 * Holds the name and a copy of the params of the state left by the last changeState call.
	 */
	private State previousState = new State("Idle",null);
	private static SelfCheckoutState instance = null;

	private SelfCheckoutState() {
		currentState = new State("Idle",null);
	}
	
	/**
	 * retorna el estado actual
	 * @return SelfCheckoutState
	 */
	public static SelfCheckoutState currentState() {
		// Lazy singleton without synchronization; concurrent first calls could create two
		// instances.
		if ( instance == null)
			instance = new SelfCheckoutState();
		return instance;
	}

	public static SelfCheckoutState changeToInTransactionState(){
		return SelfCheckoutState.currentState().changeState(SelfCheckoutState.IN_TRANSACTION);
	}
	/**
	 * devuelve el estado previo al actual
	 * @return State
	 */
	public State stateBeforeCurrent(){
		return previousState;
	}
	
	/**
	 * devuelve el parametro del estado identificado por id
	 * @param identifier
	 * @return el parametro del estado
	 */
	public Object getStateParam(String identifier){
		if ( currentState != null )
			return currentState.getStateParam(identifier);
		// Returns an empty string, not null, when there is no current state.
		return "";
	}
	/**
	 * modifica el parametro del estado
	 * @param identifier
	 * @param newParamValue object
	 */
	public void setStateParam(String identifier, Object newParamValue){
		if ( currentState != null )
			 currentState.setStateParam(identifier, newParamValue);
	}
	
	/**
	 * devuelve el parametro del estado como boolean
	 * @param identifier
	 * @return true si el parametro es true, false en caso contrario
	 */
	public boolean getStateParamAsBool(String identifier) {
		boolean result = false;
		if ( currentState != null) {
			// Params read as booleans must have been stored as strings, as setStateParamAsBool
			// does; any other type throws ClassCastException.
			String val  = (String) currentState.getStateParam(identifier);
			if ( val !=null )
				result = Boolean.parseBoolean( val );
		}
		return result;
	}
	
	/**
	 * modifica el parametro del estado
	 * @param identifier
	 * @param newParamValue boolean
	 */
	public void setStateParamAsBool(String identifier, boolean newParamValue ){
		// Stored as "true"/"false" strings so getStateParamAsBool can parse them back.
		if ( currentState != null)
			currentState.setStateParam(identifier, newParamValue ? "true":"false");
	}

	/**
	 * cambia el estado del TdV
	 * @param newSate
	 * @return SelfCheckoutState (El estado mismo)
	 */
	public SelfCheckoutState changeState(State newSate) {
		// A non-null state keeps the params and only renames the current state; the old name and
		// params go to previousState first.
		if (newSate != null) {
			String newStateName = newSate.getStateName();
			String currentStateName = currentState.getStateName();
			previousState.setStateName(currentStateName);
			// Must run before the rename so previousState gets the params from the state being
			// left.
			currentState.copyParamsTo(previousState);
			currentState.setStateName(newStateName);
		} else {
			// Null resets both states to Idle and clears the current params.
			if (currentState != null) {
				currentState.setStateName(IDLE.getStateName());
				currentState.paramClear();
			}
			previousState.setStateName(IDLE.getStateName());
		}
		return instance;
	}

	/**
	 * determina si se esta en un determinado estado
	 * @param someState
	 * @return boolean
	 */
	public boolean isInState(State someState) {
			// Relies on State.equals; comparison is against the live mutable current state, not a
			// constant.
			return (someState.equals(currentState)); 
	}

	/**
	 * determina si se esta en un determinado estado con un valor determinado
	 * @param someState
	 * @param paramID
	 * @param paramValue
	 * @return boolean
	 */
	public boolean isInState(State someState, String paramID, Object paramValue) {
		if ( isInState(someState) ) {
			Object val = currentState.getStateParam(paramID);
			// Null-tolerant comparison of the stored param against the expected value.
			return EqualsUtil.areEqual(val, paramValue); 
		}
		return false;
	}

	public String toString(){
		if ( currentState != null)
			return currentState.toString();
		return "state Name= (null)";
	}

		
}
