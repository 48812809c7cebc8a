package com.norsarel.asr;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A helper class for the specific use of SelfCheckout flows (not for general use)
 * 
 *
 */
public class SelfCheckoutHelper {
	
	/**
	 * Each constant's toString() returns the key under which the value is kept in the
	 * SelfCheckoutState parameters, so renaming a key string orphans values already stored under
	 * the old one.
	 */
	public enum SelfCheckoutParam {
	    EXIT_TENDER_MODE("ExitTenderMode"),
	    QUANTITY_MANDATORY("QuantityMandatory"),
	    DESBORDE("Desborde"),
	    LOYALTY_CARD_SENT("LoyaltyCardSent"),
	    STARTED_TRX_ID("StartedTrxID"),
	    COUPON_ID("CouponId"),
	    TOTALS_ALLREADY_SENT("TotalsAllreadySent"),
	    ENTER_TENDER_MODE("EnterTenderMode");
	  
	    private final String param;

	    private SelfCheckoutParam(String param) {
	        this.param = param;
	    }

	    @Override
	    public String toString() {
	        return param;
	    }
	}
	
	public static final State ENTER_CARD = new State("EnterCard",null);
	public static final State ENTERED_RECALLED_ITEM = new State("EnteredRecalledItem",null);
	public static final State CLEAR_LINK_RESPONSE = new State("ClearLinkResponse",null);
	
	public static final String priceOverrideReason = "PriceOverrideReasonCode";
	/**
	 * Insertion-ordered, so updateTotals emits DiscountDescription.N fields in the order keys were
	 * first added; setDiscountDescription only ever writes key 1, replacing its text.
	 */
	private static Map<Integer,String> discountDescription = new LinkedHashMap<Integer, String>();
	/**
	 * Returns the name of the current engine event.
	 * 
	 * @return The name of the current event.
	 */
	public static String getPosState() {
		return Engine.getInstance().getEvent().getName();
	}
	
	/**
	 * Sets the quantity entered by the POS
	 * 
	 * @param qty the quantity entered by the POS
	 */
	public static void setQuantity(int qty) {
		FastLane.setQuantity(qty);
	}
	
	/**
	 * Sets the price entered by the POS
	 * 
	 * @param price the price entered by the POS
	 */
	public static void setPrice(long price) {
		FastLane.setPrice(price);
	}	
	
	/**
	 * Returns the requested param value contained in the SelfCheckoutState 
	 * @param param to retrieve
	 * @return value the param holds, or an empty string if not set
	 */
	public static String getSelfCheckoutParamValue(SelfCheckoutParam param){
		// The cast assumes the stored value is a String; a param set to another type through
		// setSelfCheckoutParamValue fails here with ClassCastException.
		String value = (String) SelfCheckoutState.currentState().getStateParam(param.toString());
		if(value==null){
			return "";
		}
		return value;
	}
	
	/**
	 * Returns the requested param value contained in the SelfCheckoutState as a boolean
	 * @param param to retrieve
	 * @return value the param holds
	 */
	public static boolean getSelfCheckoutParamValueAsBool(SelfCheckoutParam param){
		boolean value = false;
		String strValue = getSelfCheckoutParamValue(param);
		// parseBoolean is true only for "true" ignoring case, so an unset param (empty string)
		// reads as false.
		value = Boolean.parseBoolean(strValue);
		return value;
	}

	/**
	 * Sets a parameter to be saved in SelfCheckoutState currentState[param]
	 * @param param param to set
	 * @param value value to set
	 */
	public static void setSelfCheckoutParamValue(SelfCheckoutParam param, Object value){
		SelfCheckoutState.currentState().setStateParam(param.toString(), value);	
	}
	
	/**
	 * Sets a Boolean parameter to be saved in SelfCheckoutState currentState[param]
	 * @param param param to set
	 * @param value value to set
	 */
	public static void setSelfCheckoutParamValueAsBool(SelfCheckoutParam param, boolean value){
		SelfCheckoutState.currentState().setStateParamAsBool(param.toString(), value);	
	}
	
	public static void sendLoyaltyCard(String accountNumber, String data, String msg, String errorMessage){
		sendLoyaltyCard(accountNumber, data, msg, errorMessage, "loyalty", 1);
	}
	/**
	 * Sends at most once per state: the LOYALTY_CARD_SENT flag is set before the message is built,
	 * so a repeat call does nothing until that flag is cleared.
	 */
	public static void sendLoyaltyCard(String accountNumber, String data, String msg, String errorMessage, String type, Integer status) {
		if(!getSelfCheckoutParamValueAsBool(SelfCheckoutParam.LOYALTY_CARD_SENT)){
			SelfCheckoutState.currentState().setStateParamAsBool(SelfCheckoutParam.LOYALTY_CARD_SENT.toString(), true);
			if(msg != null){
				SelfCheckoutState.currentState().setStateParam("LoyaltyName", msg);
			}

			String accountNumberAux = null;
			// With no account number given, falls back to the loyalty id held by ActionLoyalty;
			// AccountNumber is left out only if that is null too.
			if (accountNumber != null)
				accountNumberAux = accountNumber;
			else {
				ActionLoyalty loyalty = (ActionLoyalty) Action.get(ActionLoyalty.class);
				accountNumberAux = loyalty.getLoyaltyIdNumber();
			}

			AIMessage aiMessage = new AIMessage("LoyaltyCard");
			if (accountNumberAux != null) {
				aiMessage.addField("AccountNumber", accountNumberAux.toString());
			}
			aiMessage.addField("Status", (int) status);
			aiMessage.addField("CardType",type);
			if(errorMessage!=null){
				aiMessage.addField("Message.1", errorMessage);
				aiMessage.addField("TableName.1", "POSMessages");
			}
			if (data!=null)
				aiMessage.addField("Data.1", data);
			FastLane.sendMessage(aiMessage);
		}
	}

	
	/**
	 * Allows the POS system to send an exception occurred for some Item.
	 * 
	 * @param UPC The unique product code of the item.
	 * @param exceptionType The type of exception for the item.
	 * @param exceptionId The unique identity of the exception.
	 */
	public static void itemException(String UPC,int exceptionType,int exceptionId)
	{
		AIMessage aiMessage = new AIMessage("ItemException");
		aiMessage.addField("UPC", UPC);
		aiMessage.addField("ExceptionType", exceptionType);
		aiMessage.addField("ExceptionId", exceptionId);
		FastLane.sendMessage(aiMessage);
	}
	
	/**
	 * Allows the POS system to send a sold product.
	 * 
	 * @param item the product to be sold.
	 * @param itemNumber (optional) if provided, indicates which is the number of the item that has been modified.
	 * @param linkedItem (optional) the item this one is linked to
	 */
	public static void itemSold(Item item,Integer itemNumber, String linkedItem)
	{
		AIMessage aiMessage = new AIMessage("ItemSold");
		aiMessage.addField("UPC", item.getEanupc().trim());		
		String addToItemDescription=(String) SelfCheckoutState.currentState().getStateParam("AddToItemDescription");
		addToItemDescription = addToItemDescription==null?"":addToItemDescription;
		// Escapes XML markup characters; '&' must be replaced first, or the '&' inside "&lt;" and
		// "&gt;" would be escaped again.
		String text=item.getText().trim().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		if(FastLaneConfig.isShowUPCItemDescription()){
			aiMessage.addField("Description", item.getEanupc().trim()+" "+text+addToItemDescription);
		}else{
			aiMessage.addField("Description", text+addToItemDescription);
		}
		// The suffix is consumed by this one item, so it does not carry over to the next item
		// sold.
		SelfCheckoutState.currentState().setStateParam("AddToItemDescription", null);
		aiMessage.addField("Price", item.getUnitPrice());
		int age = FastLane.getAgeRestriction(item);
		if(age>0) {
			aiMessage.addField("Age", age);
		}
		
		int quantity = 1;
		// Weighed items report the weight from getDec() and no Quantity field; that weight also
		// becomes the quantity stored for the line below.
		if(FastLane.isWeightRequired() || item.isWeight())
		{
			aiMessage.addField("Weight", item.getDec());
			quantity = item.getDec();
		}
		else
		{
			quantity = item.getQty();
			aiMessage.addField("Quantity", item.getQty());
		}		
		aiMessage.addField("ExtendedPrice", item.getAmt());
		// Defaults to the 1-based display position; an explicit itemNumber replaces it, and in a
		// customer sales transaction the configured header lines are subtracted, e.g. position 7
		// with 2 lines gives 6.
		int itemNumberAux = TView.getTViewIndex(item.index)+1;
		if(itemNumber != null)
			itemNumberAux = itemNumber;
		if (RunTime.get().transaction.isCustomerSalesTransaction()){
			itemNumberAux -= FastLaneConfig.getLinesForCustomerSalesDescription();
		}
		aiMessage.addField("ItemNumber", itemNumberAux);

		if (linkedItem!=null)
			aiMessage.addField("LinkedItem", linkedItem);
		
		FastLane.sendMessage(aiMessage);
		
		// Keyed by the same adjusted number sent in the message.
		FastLane.setItemSoldQuantity(itemNumberAux, quantity);
		FastLane.increaseItemSoldCount();
	}
	
	/**
	 * Allows the POS system to send an exception occurred in the transaction. 
	 * 
	 * @param exceptionType
	 * @param exceptionId The unique identity of the exception.
	 */
	public static void transactionException(int exceptionType,int exceptionId)
	{
		AIMessage aiMessage = new AIMessage("TransactionException");
		aiMessage.addField("ExceptionType", exceptionType);
		aiMessage.addField("ExceptionId", exceptionId);
		FastLane.sendMessage(aiMessage);
	}
	
	/**
	 * Allows POS to explicitly send the totals of the transaction
	 * @param totalAmount
	 * @param balanceDue
	 */
	public static void updateTotals(String TenderType, long totalAmount, long balanceDue, long changeDue, long rndamt, long rndbaldue) {
		Transaction tran = RunTime.get().transaction;
		
		AIMessage aiMsg = new AIMessage("Totals");
		aiMsg.addField("TotalAmount", totalAmount);
		aiMsg.addField("BalanceDue", balanceDue);
		// The count includes coupons as well as transaction items.
		aiMsg.addField("ItemCount", tran.getItemsCount()+FastLane.getCouponCount());
		// Only the "Cash" tender carries ChangeDue and turns rounded totals display on; a null
		// TenderType throws here.
		if (TenderType.equals("Cash")) {
			aiMsg.addField("ChangeDue", changeDue);
			aiMsg.addField("DisplayRoundedTotals", 1);
		} else
			aiMsg.addField("DisplayRoundedTotals", 0);
		aiMsg.addField("TenderType", TenderType);
		
		if(FastLaneConfig.getIncludeRoundingInTotals()) {
			aiMsg.addField("RoundedAmount", rndamt);
			aiMsg.addField("RoundedBalanceDue", rndbaldue);
		}
		
		// Reported as a positive amount whatever the sign of the summed discounts.
		long totalDiscount=GdTrans.getTotalDiscount() + FastLane.getDpTotalDiscount();
		aiMsg.addField("DiscountAmount", Math.abs(totalDiscount));
		
		for (Map.Entry<Integer,String> entry : discountDescription.entrySet())
		{
			aiMsg.addField("DiscountDescription." + entry.getKey(), entry.getValue());
			aiMsg.addField("TableName." + entry.getKey(), FastLane.getTableName());
		}
		if(SelfCheckoutState.currentState().getStateParamAsBool("SendVersionInTotals"))
			aiMsg.addField("Version",FastLaneConfig.getVersionNumber());
		FastLane.sendMessage(aiMsg);
	}
	
	/**
	 * Allows the POS to change quantity in the line passed by itemNumber
	 * @param errorMessage
	 * @param index
	 * @param UPC
	 * @param price
	 * @param quantity
	 */
	public static void sendItemChangeQuantity(String errorMessage, int index, String UPC,long price, long quantity){
		AIMessage aiMsg = new AIMessage("ItemQuantityChanged");		
		aiMsg.addField("UPC", UPC);
		aiMsg.addField("ItemNumber", index);
		if(errorMessage != null)
			aiMsg.addField("Message.1", errorMessage);

		aiMsg.addField("Price", Math.abs(price));
		aiMsg.addField("Quantity", quantity);
		// Both values are sent unsigned; quantity*price is a plain long product with no overflow
		// check.
		aiMsg.addField("ExtendedPrice", Math.abs(quantity*price));
		FastLane.sendMessage(aiMsg);
	}
	
	/**
	 * Allows the POS to change price in the line passed by itemNumber
	 * @param errorMessage
	 * @param UPC
	 * @param index
	 * @param quantity
	 * @param newPrice
	 */
	public static void sendItemChangePrice(String errorMessage, String UPC,int index,int quantity,long newPrice){
		AIMessage aiMsg = new AIMessage("ItemPriceChanged");		
		aiMsg.addField("UPC", UPC);
		aiMsg.addField("ItemNumber", index);
		if(errorMessage != null)
			aiMsg.addField("Message.1", errorMessage);
		aiMsg.addField("NewPrice", newPrice);
		aiMsg.addField("Quantity", quantity);
		// Unlike the quantity change, price and extended price keep their sign here.
		aiMsg.addField("ExtendedPrice", quantity * newPrice);
		FastLane.sendMessage(aiMsg);

	}	
	public static void setDiscountDescription(String discountDescription){
		SelfCheckoutHelper.discountDescription.put(1, discountDescription);
	}	
}
