/*
 * Drives card payment authorization for one tender type and records the vouchers to print. init
 * stores the printer definitions and registers for events, and the INIT_POS_1 event supplies the
 * card handler and configuration. validate fills the item's card data (ecn) from data entries and
 * asks the handler to identify the card. It also keeps a copy in ecnVoid for later reversal.
 * authorize opens the service transaction once per total, sends void and approval data, retries
 * offline with a cashier-entered code, and queues voucher validations for approved items. voidAll
 * reverses approved items and queues void vouchers, and total closes the transaction; beginTotal
 * resets the state before a new total.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Eft authorization class 
 */
public class EftAuthorization implements IAuthorization, IEventListener {
	/**
	 * True from the first authorize of a total until total or voidAll ends it, so startTransaction
	 * runs once per total and those two only act after it.
	 */
	private boolean transactionStarted = false;
	private AuthorizationService authorization;
	/**
	 * Null until the INIT_POS_1 event supplies it. Every use in validate, createApproval,
	 * createVoid and onEvent checks for null first.
	 */
	private EftHandler eft;
	
	/**
	 * Modal dialog to show to the cashier
	 */
	private Modal dlg;
	
	/**
	 * Code filled by the cashier for manual authorizations
	 */
	private String authorizationCode = null;
	
	/**
	 * List of approved items by Eft 
	 */
	private List<Item> authorizedItems = new ArrayList<Item>();
	
	/**
	 * Path of the voucher javascript
	 */
	private String jsTarjetaBancaria = "js/TarjetaBancaria.js";
	
	/**
	 * Printer definition defined in Tender Code
	 */
	private Map printerDefinition = null;
	
	/**
	 * Default tender code
	 */
	private int tenderCode = 0;
	
	/**
	 * Additional configuration definition
	 */
	private EftConfiguration eftConfig = null;

    /**
     * When true, an offline answer (categoryAnswer 2) needs supervisor authorization before the
     * cashier is asked for an authorization code.
     */
    public static boolean configAskSupervisorOnOfflineAuthorization = false;
    public static int configSurchargeDecimalPlaces = 2;
    public static boolean configAllowCashBack = true;

	/**
	 * Of these texts, configAuthorizationRejectedMessage and configAskForAuthorization are used as
	 * card dialog titles here, and configAuthorizationCard replaces the card number on a swiped
	 * rejection.
	 */
	public static String configOptionMessage = "Opcion";
	public static String configAvailablePlansMessage = "Planes disponibles";
	public static String configAuthorizationMessage = "AUTORIZACION";
	public static String configUsePinpadMessage = "UTILICE EL PINPAD";
	public static String configConfirmAccountMessage = "CONFIRME LA CUENTA";
	public static String configConfirmAmountMessage = "CONFIRME EL IMPORTE";
	public static String configEnterPinMessage = "INGRESE EL PIN";
	public static String configErrorMessage = "ERROR";
	public static String configWrongPinLengthMessage = "LARGO INCORRECTO DEL PIN";
	public static String configAvailableAccountsMessage = "Cuentas disponibles";
	public static String configMustSelectMenuOptionMessage = "DEBE SELECCIONAR UNA OPCION DEL MENU";
	public static String configAvailableDeferralPlansMessage = "Planes diferidos disponibles";
	public static String configBanksMessage = "BANCOS";
	public static String configSecurityCodeMessage = "COD.SEGURIDAD";
	public static String configEnterSecurityCodeMessage = "INGRESE EL CODIGO DE SEGURIDAD";
	public static String configDigitsMessage = "DIGITOS";
	public static String configEnterLast4DigitsMessage = "INGRESE LOS ULTIMOS 4 DIGITOS";
	public static String configReenterLast4DigitsMessage = "REINGRESE LOS ULTIMOS 4 DIGITOS";	
	public static String configCallCode10Message = "LLAMAR CODIGO 10";
	public static String configAuthorizationRejectedMessage = "RECHAZADA";
	public static String configAuthorizationCard = "TARJETA";
    public static String configAskForAuthorization = "PEDIR AUTORIZACION";

    public static int configCashBackMultipleOf = 0;
    public static boolean configCashBackControlCash = false;
    /**
     * Validation codes added for each approved item with cash back above zero; null or an empty
     * list adds none.
     */
    public static List<Long> configValidationCashBack = null;
	
	/**
	 * Key for every call to the authorization service; authorize also passes it in all three name
	 * slots.
	 */
	private final static String C_NAME = "Eft";
	
	/* (non-Javadoc)
	 * @see com.norsarel.asr.IAuthorization#init(com.norsarel.asr.RunTime, java.util.Map, int)
	 */
	public void init(RunTime runtime, Map printerDefinition, int tenderCode) {
        // Other methods use this service, so init must run before beginTotal, authorize, voidAll
        // or total.
        authorization = runtime.authoService;
		
		this.printerDefinition = printerDefinition;
		
		Action.addEventListener(this);
		
		// Only the first nonzero tender code is kept; later init calls leave it unchanged.
		if(this.tenderCode == 0)
			this.tenderCode = tenderCode;
	}
	
	/* (non-Javadoc)
	 * @see com.norsarel.asr.IAuthorization#beginTotal(com.norsarel.asr.RunTime)
	 */
	public void beginTotal(RunTime runtime) {
		// Resets the per-total state so that the next authorize starts a new service transaction
		// and voidAll only reverses items from this total.
		transactionStarted = false;
		authorizedItems.clear();
		authorization.clearTransaction(C_NAME);
    }
	

	public boolean validateWithFinalAmount(int position, RunTime runtime, Item item, String type){
		return true;
	}

	public boolean validateBeforeAmount(int position, RunTime runtime, Item item, String type){
		return true;
	}
	
	
	/* (non-Javadoc)
	 * @see com.norsarel.asr.IAuthorization#validate(int, com.norsarel.asr.RunTime, com.norsarel.asr.Item, java.lang.String)
	 */
	public boolean validate(int position, RunTime runtime, Item item, String type) {
		Log.group(getClass()).info("Eft::validate");
		
		// A non-empty MANUAL entry selects keyed card data (NRTARJ, FECHA) over swiped track data.
		boolean manual = item.getDataEntry("MANUAL").length() > 0;
		boolean skip = item.getDataEntry("_SKIP_IDENTIFY").length() > 0;
		int rta;
		
		// Runs before the skip check so the item always has fresh card data, even when
		// identification is skipped.
		this.assignEcn(manual, item);
		
		if(skip) {
			// Each exit path stores a copy of ecn in ecnVoid, because createVoid later reads
			// ecnVoid to build the reversal data.
			item.ecnVoid = item.ecn.copy();
			return true;
		}

		if(manual) { // manual 
			if(this.eft != null) {
				rta = this.eft.identifyManualCard(item.ecn, item.ecn.credit, item.ecn.expirationDate, item.getAmt());
				Log.group(getClass()).info("Eft::identifyManualCard() = " + rta);

				if(rta == ErrorCode.ok().getCode()) {
					item.ecnVoid = item.ecn.copy();
					return true;
				}
				else if(this.eft.getMensajeError() != null){
					// The dialog shows only when the handler supplies an error message; otherwise
					// validate returns false with no dialog.
					showCardMessage(configAuthorizationRejectedMessage, eft.getCreditCardForDisplay(item.ecn.credit), this.eft.getMensajeError(), false);
				}
			}
			else
				Log.group(getClass()).info("Eft::Eft autorization is null");
		}
		else { // swiped 
			if(this.eft != null) {
				rta = this.eft.identifySwipedCard(item.ecn, item.ecn.trackII, item.getAmt());
				Log.group(getClass()).info("Eft::identifySwipedCard() = " + rta);
				
				if(rta == ErrorCode.ok().getCode()) {
					item.ecnVoid = item.ecn.copy();
					return true;
				}
				else if(this.eft.getMensajeError() != null){
					showCardMessage(configAuthorizationRejectedMessage, configAuthorizationCard, this.eft.getMensajeError(), false);
				}
			}
			else
				Log.group(getClass()).info("Eft::Eft autorization is null");
		}

		item.ecnVoid = item.ecn.copy();
		return false;
	}
	
	private void assignEcn(boolean manual, Item item) {
		SimpleDateFormat fmt;
		
		// Each call replaces the card data, so values from an earlier attempt on the same item do
		// not carry over.
		item.ecn = new PayCards();

		if(item.getDataEntry("PLAN").length() > 0)
			item.ecn.installmentCode = Integer.parseInt(item.getDataEntry("PLAN"));
		
		if(item.getDataEntry("MARCA").length() > 0)
			item.ecn.bankCardCode = Integer.parseInt(item.getDataEntry("MARCA"));
		
		if(item.getDataEntry("CUOTAS").length() > 0)
			item.ecn.installments = Integer.parseInt(item.getDataEntry("CUOTAS"));

		if(item.getDataEntry("CUPORI").length() > 0) {
			PayCards tmp = item.ecn;
			tmp.originalTicket = Integer.parseInt(item.getDataEntry("CUPORI"));

			fmt = new SimpleDateFormat("ddMMyy");
			// FECORI is formatted as ddMMyy only when CUPORI is present; both belong to the
			// original operation.
			tmp.originalDate = fmt.format(item.getDataEntryAsDate("FECORI"));
		}
		
		if(item.getDataEntry("NRODOC").length() > 0)
			item.ecn.nroDocumento = item.getDataEntry("NRODOC");

		if(manual) {
			PayCards tmp = item.ecn;
			String nro = item.getDataEntry("NRTARJ");
			
			tmp.credit = nro;
			tmp.expirationDate = item.getDataEntry("FECHA");
			tmp.amount = item.getAmt();
		}
		else {
			PayCards tmp = item.ecn;
			tmp.trackI = item.getDataEntry("TRCK1");
			tmp.trackII = item.getDataEntry("TRCK2");
			// The card number is the part of track II before the first '=', so "1234=5678" gives
			// "1234"; without '=', the whole track is used.
			tmp.credit = (tmp.trackII.indexOf('=') >= 0) ? tmp.trackII.substring(0, tmp.trackII.indexOf('=')) : tmp.trackII;
			tmp.amount = item.getAmt();
		}
		// Reads eftConfig, which is set at INIT_POS_1, so that event must come before validate.
		if(eftConfig.dontShowCreditCardNumber){
			item.replaceDataEntryValue(new InputResult("NRTARJ", maskNroTarjeta(item.ecn.credit)));
		}
		else{
			item.replaceDataEntryValue(new InputResult("NRTARJ", item.ecn.credit));
		}
	}
	
	/* (non-Javadoc)
	 * @see com.norsarel.asr.IAuthorization#authorize(int, com.norsarel.asr.RunTime, com.norsarel.asr.Item, java.lang.String)
	 */
	public boolean authorize(int position, RunTime runtime, Item item, String type) {
		Log.group(getClass()).info("Eft::authorize");
		
		String message;
		
		// Opens the service transaction only on the first authorize of a total; later items in the
		// same total join it.
		if(!transactionStarted)
			authorization.startTransaction(C_NAME);
		
        transactionStarted = true;
        try {
			// Repeats only after an offline answer the cashier confirmed with a code; every other
			// outcome returns.
			while (true) {
				message = "ENV. AUTORIZACION";
                // A null message is passed when forkAuthorization is set instead of the "ENV.
                // AUTORIZACION" text.
                if(eftConfig.forkAuthorization)
                	message = null;
                
				// The three slots carry the void data from ecnVoid, null, and the approval data
				// from ecn, all under the same service name.
				boolean rta = AuthorizationServiceCla.authorize(
						runtime, 
						new String[] { C_NAME, C_NAME, C_NAME }, 
						new Object[][]{ createVoid(runtime, item), null, createApproval(item)}, 
						message
					);
				
				// Fill the original ticket
				item.ecnVoid.originalTicket = item.ecn.ticketNumber;
				
				if(!rta)
					return false;

				Object response = authorization.getResponse(C_NAME);
				// Success needs both a stored service response and the approved flag set on ecn.
				if ((response != null) && item.ecn.approved) {
					Log.group(getClass()).info("EftApproved");
					
					authorizedItems.add(item);

					// Stores the store, terminal, bank and node of the approval on the item as
					// data entries.
					item.replaceDataEntryValue(new InputResult("STONBR", "" + item.ecn.storeNumber));
					item.replaceDataEntryValue(new InputResult("TERNBR", "" + item.ecn.terminalNumber));
					item.replaceDataEntryValue(new InputResult("BNKCOD", "" + this.eft.getBankCode()));
					item.replaceDataEntryValue(new InputResult("CODNOD", this.eft.getNode()));
					
					// Voucher exclusion validation
					Object[] keys = this.printerDefinition.keySet().toArray();
					
					// Adds one validation for each printer definition under each printer key. The
					// key is lowercased for the "comercio" check and the exclusion lookup, and
					// passed unchanged to the script.
					for(int i = 0; i < keys.length; i++) {
						String key = keys[i].toString().toLowerCase();
						List defs = (List)this.printerDefinition.get(keys[i]);
						
						for(int j = 0; j < defs.size(); j++) {
							PrinterDefinition def = (PrinterDefinition)defs.get(j);
							// Each validation gets the next free code, one above the highest code
							// the manager holds.
							int code = ValidationMgr.getInstance().getMaximumValidationCode() + 1;
							Validation validation = new Validation(code, def.getStation(), def.getPrintingPlace());
							validation.setMandatory(true);
							validation.addScript(new ValidationJavaScript(jsTarjetaBancaria, (String)keys[i]));
							// The queued voucher uses a copy of the item with its own ecn and
							// ecnVoid copies, so changes made to the item afterwards do not reach
							// it.
							Item itemCopy = (Item)item.copy();
							itemCopy.ecn = item.ecn.copy();
							itemCopy.ecnVoid = item.ecnVoid.copy();
							
							// Definitions with a priority of zero or less get 10.
							int priority = (def.getPriority() > 0) ? def.getPriority() : 10;
							
							// subSequence(0, 8) is the whole word "comercio". Keys without it
							// always print, and keys with it print only when minPrintVoucher is at
							// most the absolute amount, so a minPrintVoucher of 500 skips an
							// amount of 300.
							if(!key.contains("comercio".subSequence(0, 8)) || item.ecn.minPrintVoucher <= Math.abs(item.getAmt())) {
								boolean exclusionDisabled = false;
								if (runtime.transaction instanceof TransactionCla){
									exclusionDisabled = ((TransactionCla)runtime.transaction).isEftExclusionDisabled();
								}
								EftConfiguration.VoucherExclusion exclusion = eftConfig.voucherExclusion.get(key);
								// The voucher is queued when the transaction turns exclusions off,
								// no exclusion exists for the key, or the exclusion does not match
								// the item.
								if(exclusionDisabled || exclusion==null || !exclusion.isExcluded(item)){
									Log.group(getClass()).info("Eft::Adding Validation Item=" + itemCopy
											+ " Ecn=" + itemCopy.ecn + " Ecn Index=" + itemCopy.ecn.autorizationIndex
									 		+ " EcnVoid=" + itemCopy.ecnVoid + " EcnVoid Index=" + itemCopy.ecnVoid.autorizationIndex);


									ValidationMgr.getInstance().addTemporaryValidation(validation, itemCopy, priority);

								}
							}
						}
					}
					
					if(configValidationCashBack != null && !configValidationCashBack.isEmpty() && item.ecn.cashBack > 0) {
						for(Long code : configValidationCashBack)
							ValidationMgr.getInstance().addTemporaryValidation(code.intValue(), item, 10);
					}
					
					this.authorization.approve(C_NAME);

					return true;
				}

				Log.group(getClass()).info("Eft::Category Answer = "+item.ecn.categoryAnswer);
					
				// categoryAnswer 1 is a rejection. The dialog shows the last four digits with the
				// error message if errorCode is nonzero, else the host message.
				if (item.ecn.categoryAnswer == 1) {
					showCardMessage(configAuthorizationRejectedMessage, last4(item.ecn.credit), (item.ecn.errorCode != 0) ? item.ecn.errorMessage : item.ecn.hostMessage, false);
					return false;
				}
				else if (item.ecn.categoryAnswer == 2) {
						//offline
						if (configAskSupervisorOnOfflineAuthorization) {
							if (Signs.supervisorAuthorization("EftOffline").isAnyError()) {
								return false;
							}
						}
						// Returns false unless the cashier enters a code and confirms it;
						// showCardMessage then stores the code in authorizationCode.
						if (!showCardMessage(configAskForAuthorization, item.ecn.cardName + ' ' + this.eft.getCreditCardForDisplay(item.ecn.credit), (item.ecn.errorCode != 0) ? item.ecn.errorMessage : item.ecn.hostMessage, true))
							return false;

						// Resend message offline
						Log.group(getClass()).info("Eft::Resend message offline");
						
						// Marks the next send as offline and attaches the entered code, then the
						// loop sends the authorization again.
						item.ecn.onLine = false;
						item.ecn.authorizationCode = authorizationCode;
				}
				else
					return false;
			}
		} catch (Exception e) {
			// Any exception ends authorization with false after being logged.
			Log.stackTrace(Level.ERROR, getClass(), e);
		}
		
		return false;
	}
	
	
	private String last4(String value) {
		// "4111111111111111" gives "1111"; null or values of four characters or fewer are returned
		// as they are.
		if(value!=null && value.length()>4){
			return value.substring(value.length()-4, value.length());
		}
		return value;
	}

	private Object[] createApproval(Item item) {
		PayCards tmp = item.ecn;
		
		// Without a handler, transactionType stays whatever ecn already holds.
		if(this.eft != null)
			tmp.transactionType = this.eft.getTransactionType(false);
		
		Object[] ret = { tmp };
		return ret;
	}

	private Object[] createVoid(RunTime runTime, Item item) {
		PayCards tmp = item.ecnVoid;
		
		if(this.eft != null)
			tmp.transactionType = this.eft.getTransactionType(true);

		SimpleDateFormat fmt = new SimpleDateFormat("ddMMyy");
		
		// originalDate on the void data is set to today's date as ddMMyy.
		tmp.originalDate = fmt.format(GregorianCalendar.getInstance().getTime());
		
		Object[] ret = { tmp };
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see com.norsarel.asr.IAuthorization#voidTender(int, com.norsarel.asr.RunTime, com.norsarel.asr.Item, java.lang.String)
	 */
	public void voidTender(int position, RunTime runtime, Item item, String type) {
	}
	
	/* (non-Javadoc)
	 * @see com.norsarel.asr.IAuthorization#voidAll(com.norsarel.asr.RunTime, java.lang.String)
	 */
	public void voidAll(RunTime runtime, String type) {
		// Acts only inside a started transaction; otherwise nothing is reversed or queued.
		if(transactionStarted) {
			Log.group(getClass()).info("Eft::reverse");

			this.authorization.logCurrentTransaction(C_NAME);
	
			Item item;
			// The service reverses its approved operations and clears the transaction before the
			// void vouchers are queued.
			this.authorization.anularApproved(C_NAME, false);
			this.authorization.clearTransaction(C_NAME);
        
			this.transactionStarted = false;

			for(int k = 0; k < this.authorizedItems.size(); k++) {
				item = this.authorizedItems.get(k);
				
				// Voucher exclusion validation
				Object[] keys = this.printerDefinition.keySet().toArray();
				
				for(int i = 0; i < keys.length; i++) {
					List defs = (List)this.printerDefinition.get(keys[i]);
					String key = (String)keys[i];

					
					for(int j = 0; j < defs.size(); j++) {
						PrinterDefinition def = (PrinterDefinition)defs.get(j);
						int code = ValidationMgr.getInstance().getMaximumValidationCode() + 1;
						Validation validation = new Validation(code, def.getStation(), def.getPrintingPlace());
						validation.setMandatory(true);
						validation.addScript(new ValidationJavaScript(jsTarjetaBancaria, key));
						// The copy swaps the card data: ecn gets a copy of the void data and
						// ecnVoid gets the approved data, so the voucher script prints the
						// reversal. Unlike authorize, the key is not lowercased and no exclusion
						// or minimum amount check applies.
						Item itemVoid = (Item)item.copy();
						
						PayCards tmp = itemVoid.ecn;
						itemVoid.ecn = item.ecnVoid.copy();
						itemVoid.ecnVoid = tmp;
						
						Log.group(getClass()).info("Eft::Adding VoidAll Validation Item=" + itemVoid
								+ " Ecn=" + itemVoid.ecn + " Ecn Index=" + itemVoid.ecn.autorizationIndex);
						ValidationMgr.getInstance().addTemporaryValidation(validation, itemVoid, 10);
					}
				}
			}

			// Cleared so a later voidAll in the same total does not queue void vouchers again.
			this.authorizedItems.clear();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.norsarel.asr.IAuthorization#total(com.norsarel.asr.RunTime)
	 */
	public void total(RunTime runtime) {
		if(transactionStarted) {
			Log.group(getClass()).info("Eft::total");
			
			// Only a started transaction is closed, and the flag reset keeps a second total call
			// from closing it again.
			this.authorization.closeTransaction(C_NAME);
			this.transactionStarted = false;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.norsarel.asr.IAuthorization#cancel(com.norsarel.asr.RunTime)
	 */
	public void cancel(RunTime runtime) {
	}
	/**
	 * @see com.norsarel.asr.IEventListener#onEvent(com.norsarel.asr.RunTime, java.lang.Object, com.norsarel.asr.ActionEvent, java.lang.Object)
	 */
	public EventResponse onEvent(RunTime runTime, Object source, ActionEvent name, Object value) {
		// The handler and eftConfig come from this event; until it arrives, eft is null and
		// eftConfig keeps its null default.
		if(name.equals(ActionEvent.INIT_POS_1)) {
			Log.group(getClass()).info("Eft::Init Eft Object");
			
			this.eft = EftManager.get().getEft();
			
			if(this.eft != null)
				this.eft.setSubTenderCodes(tenderCode);
			
			this.eftConfig = (EftConfiguration)ActionStub.getAdditionalConfigByName(EftConfiguration.class);
		}

		if(name.equals(ActionEvent.END_OF_DAY)) {
			try {
				Log.group(getClass()).info("Eft::EoD");
				
				// The batch is closed at end of day; failures are logged and do not stop the
				// event.
				if(this.eft != null)
					this.eft.closeBatch();
			}
			catch(Exception e) {
				Log.stackTrace(Level.ERROR, getClass(), e);
			}
		}
		
		// The listener returns null for every event.
		return null;
	}
	
    private boolean showCardMessage(String name, String cardNumber, String message, boolean askAuthorization ) {
    	
    	// Only the offline request prepares input with the "AUTORIZACION" prompt; a rejection
    	// initialises it with zeros.
    	if (askAuthorization){
    		Action.input.setPrompt("AUTORIZACION");
    		Action.input.init(0, 6,6,0);
    	}
    	else
    		Action.input.init(0, 0,0,0);
    	
    	dlg = Action.gui.modalFactory.createModal(CardDlg.class, new Object[] {name, new Long(0)}, GuiModalClaId.EFT_TENDER_AUTHORIZATION);
    	
    	dlg.setAttribute("number.text", cardNumber);
    	dlg.setAttribute("data.text", message);
    	dlg.show("CARD");
    	
    	GdTndrs.activeTenderPanel();
		//process Key Event
		if(dlg.code > 0){
			return false;
		}
		else{
			// no key pressed: treat as key code 11
			if (Action.input.getKey() == 0) 
				Action.input.setKey( 11 );
		
			// key code 13 confirms the entered authorization code
			if (Action.input.getNum() >= 1 && Action.input.getKey() == 13) {
				// The entered code is kept here so authorize can put it on the offline resend.
				authorizationCode = Action.input.pb;
				return true;
			}
			return false;
		}
    }
    
	/**
	 * Mask credit card
	 * @param nroTarjeta Credit Card number
	 * @return masked Credit Card
	 */
	public static String maskNroTarjeta(String nroTarjeta){
		String retVal = nroTarjeta;
		if (nroTarjeta!=null){
			int nroTarjetaLen = nroTarjeta.length();
			// Numbers of ten characters or fewer are first padded with '0' on the left to eleven,
			// so the substring positions below stay in range.
			if (nroTarjetaLen<=10){
				nroTarjeta = Util.padLeft(nroTarjeta, 11, '0');
				nroTarjetaLen = 11;
			}
			// The first six and last four characters are kept, with length minus ten '*' between
			// them. For example, "4111111111111111" becomes "411111******1111".
			retVal = nroTarjeta.substring(0,6)+Util.padLeft("", nroTarjetaLen-10, '*')+nroTarjeta.substring(nroTarjetaLen-4);
		}
		return retVal;
	}

	
}
