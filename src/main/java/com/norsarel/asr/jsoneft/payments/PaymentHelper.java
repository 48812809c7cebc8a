/*
 * Builds payment requests from the merchant settings in Config and sends them through the shared
 * client, then walks the cashier through the response. paymentRequest, getCard, buy, cancel and
 * returnn send the request and hand back the client's Response, while confirm, blockClose and
 * blockCancel pass it to a SafConnection's authorizeSaf and return nothing. processJsonEFTResponse
 * reads a payment-method response. It offers a bank menu, or it records the card and takes either
 * the item's special plan or one the cashier picks from a menu, then writes the plan, currency,
 * surcharge and installment code into the item and its ecn record. A return of 31 marks a failure
 * or a choice that was not made.
 */
package com.norsarel.asr.jsoneft.payments;

import com.norsarel.asr.Action;
import com.norsarel.asr.DPMgr;
import com.norsarel.asr.DataEntryKeyInput;
import com.norsarel.asr.DataEntryMenuInput;
import com.norsarel.asr.DataEntryUtils;
import com.norsarel.asr.IGdPos;
import com.norsarel.asr.Item;
import com.norsarel.asr.PayCards;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.jsoneft.Config;
import com.norsarel.asr.jsoneft.SafConnection;
import com.norsarel.asr.jsoneft.model.Bank;
import com.norsarel.asr.jsoneft.model.BlockCancel;
import com.norsarel.asr.jsoneft.model.BlockClose;
import com.norsarel.asr.jsoneft.model.Buy;
import com.norsarel.asr.jsoneft.model.Cancel;
import com.norsarel.asr.jsoneft.model.Confirm;
import com.norsarel.asr.jsoneft.model.Currency;
import com.norsarel.asr.jsoneft.model.GetCard;
import com.norsarel.asr.jsoneft.model.PaymentMethod;
import com.norsarel.asr.jsoneft.model.PaymentMethodField;
import com.norsarel.asr.jsoneft.model.Plan;
import com.norsarel.asr.jsoneft.model.Request;
import com.norsarel.asr.jsoneft.model.RequiredInformation;
import com.norsarel.asr.jsoneft.model.Response;
import com.norsarel.asr.jsoneft.model.Return;
import com.norsarel.asr.jsoneft.model.TransactionType;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Mask;
import com.norsarel.jutils.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 *
 * Helper class which contains some helping funtions to handle payment requests
 */
public class PaymentHelper {

	/**
	 * Performs a payment request
	 * @param block
	 * @param sequence
	 * @param amount
	 * @param dynPlans
	 * @param facPayments
	 * @param requestKey
	 * @param cardNumber
	 * @return
	 */
    public static Response paymentRequest(String block, String sequence, long amount, String dynPlans, 
            String facPayments, String requestKey, String cardNumber) {
    	
    	// The default is a sale; any customer transaction on the running transaction turns the
    	// request into a RETURN.
    	TransactionType type = TransactionType.BUY;
    	
    	if (RunTime.get().transaction.isAnyCustomerTransaction()){
    		type = TransactionType.RETURN;
    	}

        // Amounts arrive in hundredths and are sent as float units, so 12345 becomes 123.45.
        // facPayments and dynPlans may be null, but a non-numeric value makes BigDecimal throw
        // NumberFormatException.
        PaymentMethod payRequest = new PaymentMethod(Config.getMerchantBranch(), Config.getMerchantCompanyID(), Config.getMerchantSystemID(), 
        		Config.getMerchantPOSID(), (float)amount/100, facPayments == null ? null : new BigDecimal(facPayments), block, 
        			dynPlans == null ? null : new BigDecimal(dynPlans), requestKey, sequence, cardNumber, type);
        Request request = new Request(payRequest);
 
        // The caller gets the client's Response for this request directly.
        return Config.getEftclient().send(request);
    }

    /**
     * Performs a getCard request
     * @param tranactionCurrencyCode
     * @param facPayments
     * @param block
     * @param sequence
     * @param transactionAmount
     * @return
     */
    public static Response getCard(String tranactionCurrencyCode, String facPayments, String block, String sequence, String transactionAmount) {
    	
    	// transactionAmount is parsed as a decimal string, and facPayments must be a non-null
    	// numeric string, or this throws before any request is sent.
    	GetCard getCard = new GetCard(Config.getMerchantBranch(), Config.getMerchantCompanyID(), Config.getMerchantSystemID(), Config.getMerchantPOSID(), 
    			Float.parseFloat(transactionAmount), new BigDecimal(facPayments), block, sequence);
    	
        Request request = new Request(getCard);
        
        return Config.getEftclient().send(request);
    }
    
    /**
     * Performs a Cancel request
     * @param block
     * @param sequence
     * @return
     */
    public static  Response cancel(String block, String sequence) {

        Cancel cancel = new Cancel(Config.getMerchantBranch(), Config.getMerchantCompanyID(), Config.getMerchantSystemID(), Config.getMerchantPOSID(), block, sequence);
        
        Request request = new Request(cancel);
 
        return Config.getEftclient().send(request);
	}
    
    /**
     * Performs a confirm request
     * @param sequence
     * @param block
     */
    public static  void confirm(String sequence, String block) {

        Confirm confirm = new Confirm(Config.getMerchantBranch(), Config.getMerchantCompanyID(), Config.getMerchantSystemID(), Config.getMerchantPOSID(),
                sequence, block);
        
        Request request = new Request(confirm);
        
        // Unlike the methods that return a Response, confirm hands the request to a SafConnection
        // built on the same client and gives the caller nothing back.
        SafConnection client = new SafConnection(Config.getEftclient());
        
        client.authorizeSaf(null,client.create(request));
	}
    
    /**
     * Performs a Buy request
     * @param block
     * @param sequence
     * @param amount
     * @param transactionCashbackAmount
     * @param transactionPlan
     * @param transactionCurrencyCode
     * @param facPayments
     * @param requiredInformation
     * @param requestKey
     * @param authCode
     * @param cardNumber
     * @return
     */
    public static  Response buy(String block, String sequence, long amount, 
            long transactionCashbackAmount, String transactionPlan, 
            BigDecimal transactionCurrencyCode, BigDecimal facPayments, List<RequiredInformation> requiredInformation, String requestKey, String authCode, String cardNumber) {

    	// Both amounts are divided by 100 as in paymentRequest, so a cashback of 500 is sent as
    	// 5.0.
    	Buy buyRequest = new Buy(Config.getMerchantBranch(), Config.getMerchantCompanyID(), Config.getMerchantSystemID(), Config.getMerchantPOSID(), 
    			(float)amount/100, (float)transactionCashbackAmount/100, transactionPlan, facPayments, requiredInformation, transactionCurrencyCode, block, requestKey, sequence, authCode, cardNumber);
    	
	    Request request = new Request(buyRequest);
	    
	    return Config.getEftclient().send(request);
	}
    
    /**
     * Performs a closeBlock request
     * @param block
     * @param sequence
     */
    public static void blockClose(String block, String sequence) {

    	BlockClose blockRequest = new BlockClose(Config.getMerchantBranch(), Config.getMerchantCompanyID(), Config.getMerchantSystemID(), 
    			Config.getMerchantPOSID(), block, sequence);
    	
    	Request request = new Request(blockRequest);
 
        // Takes the same SafConnection path as confirm, with no Response returned.
        SafConnection client = new SafConnection(Config.getEftclient());
        
        client.authorizeSaf(null,client.create(request));
	}
    
    /**
     * Performs blockCancel request
     * @param block
     * @param sequence
     */
    public static void blockCancel(String block, String sequence) {

    	BlockCancel blockCancel = new BlockCancel(Config.getMerchantBranch(), Config.getMerchantCompanyID(), Config.getMerchantSystemID(), 
    			Config.getMerchantPOSID(), block, sequence);
    	

    	Request request = new Request(blockCancel);
 
        SafConnection client = new SafConnection(Config.getEftclient());
        
        // Takes the same SafConnection path as confirm and blockClose.
        client.authorizeSaf(null,client.create(request));
	}
    
    /**
     * Performs a return request
     * @param block
     * @param sequence
     * @param requestKey
     * @param authCode
     * @param transactionAmount
     * @param origAuthDateTime
     * @param origAuthTicket
     * @param transactionPlan
     * @return
     */
    public static Response returnn(String block, String sequence, String requestKey, String authCode, long transactionAmount, String origAuthDateTime,
                                       String origAuthTicket, String transactionPlan) {
    	   	
        // The amount goes in as its plain decimal string with no division by 100, unlike buy and
        // paymentRequest; two constructor slots are passed as null.
        Return returnn = new Return(Config.getMerchantBranch(), Config.getMerchantCompanyID(), Config.getMerchantSystemID(), 
        	Config.getMerchantPOSID(), block, requestKey, null, sequence, authCode, null, 
            		String.valueOf(transactionAmount), origAuthDateTime, origAuthTicket, transactionPlan);
 
        Request request = new Request(returnn);

        return Config.getEftclient().send(request);
    }
        
    /**
     * 
     * @return a new random UUID
     */
    public static String getUUID(){
    	return UUID.randomUUID().toString();
    }
    
    /**
     * Displays a screen for the user to choose the installment
     * @param plans
     * @param item
     * @return plan selected
     */
    public static Plan selectInstalment(List<Plan> plans, Item item){

		// Parallel arrays hold the labels, the choice codes the menu returns ("0", "1", ...), and
		// a map from menu position to list index, which here is the identity.
		String[] ss = new String[plans.size()];
		String[] cs = new String[plans.size()];
		int[] rs = new int[plans.size()];
		
		int index = 0;
		int j = 0;
		for(Plan s: plans){
			ss[j] = s.description;
			cs[j] = "" + j;
			rs[j] = j;
			j++;
		}

		DataEntryMenuInput menu = DataEntryUtils.createMenuInput(PaymentAuthorization.configMessageIngreseCuotas, 
				PaymentAuthorization.configMessageIngreseCuotas,	PaymentAuthorization.configMessageCuotas, ss, cs);

		if (menu.execute()) {
			// The first "|"-separated field of the menu result is the chosen code, so picking the
			// third row yields index 2.
			index = Util.parseInt(menu.getResult().split("\\|")[0]);
			Plan plan = plans.get(rs[index]);
			// Cashback is offered before the plan is returned, so a chosen plan may already have a
			// cashback amount set on the item.
			verifiedAndSelectCashBack(item, plan);
			return plans.get(rs[index]);
		} else {
			// Null means the menu was dismissed; processJsonEFTResponse then asks again until a
			// plan is chosen.
			return null;
		}		
	}
    
    /**
	 * Displays a menu witch allows the user to choose the bank
	 * @param banks
	 * @param ecn
	 * @return 0 if a bank was selected, 31 otherwise
	 */
	private static int selectBank(List<Bank> banks, PayCards ecn){
		
		// Stays 31 unless the cashier picks a bank.
		int result = 31;
		
		String[] ss = new String[banks.size()];
		String[] cs = new String[banks.size()];
		int[] rs = new int[banks.size()];
		
		int index = 0;
		int j = 0;
		for(Bank s: banks){
			ss[j] = s.name;
			cs[j] = "" + j;
			rs[j] = j;
			j++;
		}
		
		DataEntryMenuInput menu = DataEntryUtils.createMenuInput(PaymentAuthorization.configMessageIngreseCuotas, 
				PaymentAuthorization.configMessageIngreseCuotas,	PaymentAuthorization.configMessageCuotas, ss, cs);
		
		if (menu.execute()) {
			index = Util.parseInt(menu.getResult().split("\\|")[0]);
			Bank bank = banks.get(rs[index]);
			// The bank id string is parsed as an int and stored as both the bank code and the bank
			// card code; a non-numeric id throws NumberFormatException.
			ecn.bankCode = Integer.parseInt(bank.id);
			ecn.bankCardCode = Integer.parseInt(bank.id);
			result = 0;
		}
		
		return result;
		
	}
	
	/**
	 * Process the response, selecting a plan, handling surcharges and cashback.
	 * @param item
	 * @param resp
	 * @param amount
	 * @return
	 */
	public static int processJsonEFTResponse(Item item, Response resp, long amount) {

		// Returned as 31 unless one of the branches below sets another value.
		int result = 31;
		Plan currentInstallment = null;

		try {

			Log.group(PaymentHelper.class).debug("JsonEft::Process Response: '" + resp.toString() + "'");

			PaymentMethodField creditCard = resp.paymentMethodResponse.paymentMethod;

			// A non-empty bank list takes priority: in that case only the bank choice is made and
			// no plan is selected.
			if (creditCard.banks!=null && creditCard.banks.size()>0) {

				result = selectBank(creditCard.banks, item.ecn);

			} else if (creditCard.id != 0) { //Doesn't have banks 

				// Reached only when no banks are listed and the card id is non-zero; an id of 0
				// leaves the result at 31.
				result = 0;
				item.ecn.bankCardCode = creditCard.id;
				item.ecn.cardName = creditCard.description;
				item.ecn.printMessage = true;
				item.ecn.minPrintVoucher = 0;

				Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, creditCard.description);

				//searching plans
				if (result == 0 && !resp.paymentMethodResponse.plans.isEmpty()){

					// Only the first currency is used.
					Currency currency = 
							(creditCard.currencies!=null)?creditCard.currencies.get(0):null;

					//It'd select the special installment if it's configured or ask for the plan
					DPMgr.getInstance().processSpecialPlan(item, new SpecialPlanHandler(resp.paymentMethodResponse.plans, currency));

					// processSpecialPlan above receives a SpecialPlanHandler over these plans. A
					// non-null special plan afterwards means the configured installment applies
					// with no menu.
					if (item.getSpecialPlan()!=null){//Means that the special plan has to be selected.
						
						//It sets the configured installment
						setInstallment(resp.paymentMethodResponse.plans, currency, item.ecn, item.getSpecialPlanInstallment());
						
						//If the price has to be overridden
						long amountPlan = item.getSpecialPlan().getAmountPlan(null);
						// The price is only ever lowered. A plan amount of 9000 on an item of
						// 10000 sets the amount to 9000, and the pos value is then recomputed
						// through the tender's hc2fc.
						if (amountPlan < item.getAmt()){
							item.setAmt(amountPlan);
							item.setPos(RunTime.get().getTenders()[item.tnd].hc2fc(item.getAmt()));
						}
						
					} else { //Asking for the plan
						// Shows the menu again until a plan comes back, so dismissing it never
						// leaves this loop.
						do {

							currentInstallment = selectInstalment(resp.paymentMethodResponse.plans, item);	

						} while (currentInstallment == null);
					}

					// On the special-plan path currentInstallment stays null, so the plan,
					// currency, text and surcharge updates below run only for a plan chosen from
					// the menu.
					if (currentInstallment != null) {

						((AuthorizationData) item.getAuthorizationElement()).
							setSelectPlan(currentInstallment);

						item.ecn.currency = currentInstallment.currency;
						item.ecn.instalmentCurrency = (currency != null) ? currency.currencySymbol : null;
						item.ecn.installments = currentInstallment.facilitiesPayments;
						item.ecn.ISODescription = currentInstallment.id;

						// Appends the trimmed plan description and, when the card lists
						// currencies, the symbol of the first currency.
						item.text = item.text + " "+ (
								(currentInstallment.description != null) ? 
										currentInstallment.description.trim() : "" )+ 
								((creditCard.currencies != null) ? " "+currency.currencySymbol.trim() : "");

						if (RunTime.get().transaction.isComputeBankCardSurcharge()) {
							// The rate is scaled by the configured decimal places and truncated to
							// an int, so 2.5 with 2 places gives 250.
							item.tenderPercentSurcharge = (int) 
									(currentInstallment.rate.floatValue() * Math.pow(10.0, PaymentAuthorization.configSurchargeDecimalPlaces));
							
							item.tenderSurchargeDecimalPlaces = PaymentAuthorization.configSurchargeDecimalPlaces;
						}

						// The surcharge computation's result becomes this method's result, and
						// only 0 goes on to set the installment code.
						result = RunTime.get().computeTenderSurcharge();

						if (result==0) {
							// planCode must be numeric; a parse failure is caught below and turns
							// the result into 31.
							int instlamentCode = Integer.parseInt(currentInstallment.planCode);
							item.setInstallments(instlamentCode);
						}
					}
				}
			}

		} catch (RuntimeException e) {
			// Any runtime exception, such as a parse failure, is logged and 31 is returned.
			Log.group(PaymentHelper.class).error(e);
			// Also applies after a failure part-way through, though fields already written to
			// item.ecn keep their values.
			result = 31;
		}

		return result;		
	}



	/**
	 * Compares each currency's string id with the decimal form of id, so 3 matches "3"; returns
	 * null when none match.
	 */
	public static Currency getCurrencyFromPlan(int id, List<Currency> currencies) {
		
		Log.group(PaymentHelper.class).info("Looking currency for id:"+id);
		
		for (Currency c: currencies) {
			if (c.id.equals(String.valueOf(id))) return c;
		}
		
		return null;
	}

	/**
	 * switches cashback configuration options
	 * @param item item
	 * @param currentInstalment plan elegido
	 */
	@SuppressWarnings("unchecked")
	private static void verifiedAndSelectCashBack(Item item,
			Plan currentInstalment ) {
		RunTime runtime = RunTime.get();
		// Cashback is offered only on sale transactions.
		if (!runtime.transaction.isAnySaleTransaction())  // only posible in ventas
			return;

    	if (PaymentAuthorization.configAllowCashBack==true && currentInstalment.cashback.isAllowed) {
			// Both limits come from the plan's cashback data; an item amount under the minimum
			// skips the offer entirely.
			long impMax = currentInstalment.cashback.maxAmount.longValue();
			long impVtaMin = currentInstalment.cashback.minAmount.longValue();
			if ( item.getAmt()< impVtaMin)
				return;

			// Only a return of 2 from clearLink counts as accepting.
			int ret = runtime.panel.clearLink("DESEA REALIZAR CASHBACK?", 3);
			if (ret == 2) { // user accepted the cashback
				DataEntryKeyInput input=new DataEntryKeyInput("INPUT",new Integer(0),"INGRESE MONTO","MONTO","MONTO","######.##", 0);
				long amount = -1;
				// The percentage limits are taken from the item amount and rounded, so an amount
				// of 10000 with 5 and 20 percent gives 500 and 2000. A limit of 0 disables that
				// bound.
				long porcenMinCashBack = Math.round((item.getAmt() * currentInstalment.cashback.minPercAmount.floatValue())/100.0);
				long porcenMaxCashBack = Math.round((item.getAmt() * currentInstalment.cashback.maxPercAmount.floatValue())/100.0);
				// Loops until a valid amount is entered or the input is cancelled; cancelling
				// leaves no cashback set.
				while (input.execute(new ArrayList(), Item.create()) ) {
					// Dots are stripped, so "12.50" becomes 1250 in hundredths; a non-numeric
					// entry throws NumberFormatException.
					amount = Long.parseLong(input.getResult().replaceAll("\\.", ""));
					boolean multiplo = true;
					// With a multiple of 500, an entry of 1250 leaves a remainder of 250, so it is
					// rejected and the cashier is asked again.
					if (PaymentAuthorization.configCashBackMultipleOf != 0 && amount % PaymentAuthorization.configCashBackMultipleOf != 0){
						runtime.panel.showMessage("EL IMPORTE DEBE SER MULTIPLO DE " + 
								Mask.applyNumericMask(PaymentAuthorization.configCashBackMultipleOf, "999990#00").replace('#' , ',').trim(), 1, true);
						multiplo = false;
					}
					if (multiplo) {
						if (amount <= impMax  &&
								(porcenMinCashBack==0 || amount>=porcenMinCashBack) &&
								(porcenMaxCashBack==0 || amount<=porcenMaxCashBack)) {
							
							// This only shows a message; the amount is still recorded below.
							if (PaymentAuthorization.configCashBackControlCash && amount > runtime.terminal.getMoney())
								runtime.panel.showMessage("EFECTIVO INSUFICIENTE PARA REALIZAR EL EXTRA CASH", 1, true);
							
							// The amount is kept apart from the tender amount and is also stored
							// on ecn.
							item.setCashBackNotIncludedInTenderAmount(amount);
							item.ecn.cashBack = amount;
							break;
						} else {
							runtime.panel.showMessage("IMPORTE FUERA DE RANGO", 1, true);
							// Shows the lower of the fixed maximum and the percentage maximum.
							long max = (impMax <= porcenMaxCashBack)? impMax: porcenMaxCashBack;
							runtime.displayOperationLineTitle("MONTO EXC. LIMTE");
							runtime.panel.showMessage("MONTO MINIMO: " + 
									Mask.applyNumericMask(porcenMinCashBack, "999990#00").replace('#' , ',') + 
									"# MONTO MAXIMO: " +
									Mask.applyNumericMask(max, "999990#00").replace('#' , ','), 1, true);
							runtime.displayOperationLineTitle("");
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the installmentCode selected in the ecn structure (used for further processes)
	 * @param plans
	 * @param currency
	 * @param ecn
	 * @param installmentCode
	 */
	private static void setInstallment(List<Plan> plans, Currency currency, PayCards ecn, int installmentCode) {
		
		for (int i = 0; i < plans.size(); i++) {
			Plan plan = plans.get(i);
			// Every plan is checked without stopping, so when codes repeat, the last match sets
			// the description. A non-numeric planCode throws.
			if (Integer.parseInt(plan.planCode) == installmentCode){
				
				ecn.installmentCode = installmentCode;
				
				ecn.ISODescription = plan.id;
				ecn.instalmentCurrency = (currency != null) ? currency.currencySymbol : null;	
			}
		}
	}	
}
