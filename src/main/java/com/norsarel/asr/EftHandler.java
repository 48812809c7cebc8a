/*
 * Identifies payment cards through an external EFT service, walks the operator through the
 * card-specific prompts, and then requests approval. Each call to the IEft service returns an XML
 * string, which is parsed back into this same object through SAX. The startElement callbacks fill
 * the shared card field, and that field is the state the dialog methods later read.
 * identifyManualCard or identifySwipedCard must run before requestBankCardApproval. They fill the
 * PayCards record and the current item, and the approval step reads that record. As a registered
 * event listener, the class also closes the pinpad dialog on status events. It collects brand/plan
 * pairs from resumed void transactions for the special-plan menu.
 */
package com.norsarel.asr;

import com.norsarel.asr.xui.XEventDispatcher;
import com.norsarel.asr.xui.XInvokeAndWait;
import com.norsarel.idcreader.RecordC1;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Mask;
import com.norsarel.jutils.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EftHandler extends DefaultHandler implements IEventListener, SpecialPlanDescription
{	
	/**
	 * Value pair of a card brand code and a plan code. equals and hashCode compare both fields, so
	 * List.contains on specialPlanInReturn matches by value, not by identity.
	 */
	private static class SpecialPlanReturn{
		
		final int bankCardCode;
		final int installmentCode;
		
		SpecialPlanReturn(int bankCardCode, int installmentCode){
			this.bankCardCode = bankCardCode;
			this.installmentCode = installmentCode;
		}

		/**
		 * Combines both codes in the usual 31-multiplier form: for brand 2 and plan 3, result goes
		 * 1 → 31+2=33 → 33*31+3=1026.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + bankCardCode;
			result = prime * result + installmentCode;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Requires the exact same runtime class, so a subclass instance never equals a
			// SpecialPlanReturn.
			if (getClass() != obj.getClass())
				return false;
			SpecialPlanReturn other = (SpecialPlanReturn) obj;
			if (bankCardCode != other.bankCardCode)
				return false;
			if (installmentCode != other.installmentCode)
				return false;
			return true;
		}
	}
	
	/**
	 * Built once in the constructor and reused for every parse; stays null if creation throws,
	 * because those exceptions are caught with no action.
	 */
	private SAXParser parser = null;
	private IEft eft;
	/**
	 * Replaced on every parse: a tx_resp element creates a new instance, and plan, cuenta, banco
	 * and deferral elements append to whichever instance is current.
	 */
	private CreditCard card;
	/**
	 * Set only by an error element; processEFTResponse resets both fields before each
	 * identification parse so a stale error cannot block the bank branch.
	 */
	private String mensajeError = null;
	private int codigoError = 0;
    /**
     * Written by PINPAD_STATUS events; getPinpadEntry zeroes it before each pinpad step and treats
     * 1 as success.
     */
    private int statusPinpad;
    private int tenderCode;
	/**
	 * The dialog shown by showCardMessage, kept so a PINPAD_STATUS event can close it while the
	 * pinpad works.
	 */
	private Modal dlg;
    protected String inputBuffer;
    /**
     * Static, so the counter is shared by every handler instance and increases once per completed
     * approval call.
     */
    private static int autorizationIndex = 0;
    private EftConfiguration config;
    
    /**
     * Brand/plan pairs read from the resumed original transaction;
     * selectSpecialPlanInstalmentInVoidTransaction offers only special plans found here.
     */
    private List<SpecialPlanReturn> specialPlanInReturn = new ArrayList<SpecialPlanReturn>();
    
    /**
     * -1 means no value read yet; a 'T' record sets both to 0, which still blocks recording
     * because a pair needs both values above zero.
     */
    private int currentResumePlan = -1;
    private int currentResumeMarca = -1;
	
	/**
	 * Registers with Action before returning, so this instance receives INIT_POS and later events
	 * as soon as it exists.
	 */
	public EftHandler(IEft eft)
	{
		SAXParserFactory factory;
		try {
            factory = SAXParserFactory.newInstance();
            // Disable external entities; keep the defaults if the parser does not support these features
            try {
                // Turning off both external entity features stops the parser from fetching outside
                // resources named in the EFT XML.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
            }
            parser = factory.newSAXParser();
		} catch (SAXException e) {
		} catch (ParserConfigurationException e) {
		}
		
		this.eft = eft;
		Action.addEventListener(this);
		config = (EftConfiguration)ActionStub.getAdditionalConfigByName(EftConfiguration.class);
	}
	
	public void init() {}

	public CreditCard getCurrentCard() {
		return card;
	}

	/**
	 * Always returns null, so this listener never supplies a response to the event source.
	 */
	public EventResponse onEvent(RunTime rt, Object source, ActionEvent name, Object value)
	{
		if ( name.equals(ActionEvent.INIT_POS) )
		{
			// The pinpad exists only after POS init, so listening on it is deferred to INIT_POS;
			// without a pinpad no status events arrive.
			if( DevIo.pinpad!=null ){
				DevIo.pinpad.addEventListener(this);
			}
		} else if(name == ActionEvent.PINPAD_STATUS){
			// The value is a numeric string; a non-numeric value throws NumberFormatException out
			// of this handler.
			statusPinpad = new Integer((String)value).intValue();
			// Closes the waiting card dialog only if it is still the panel's active modal, which
			// lets showCardMessage return once the pinpad reports.
			if(dlg != null && rt.panel.panel.getModal() == dlg)
				dlg.quit();			
		} else if(name == ActionEvent.READ_RECORD_RESUME_TRANSACTION) {
			if(config.showSpecialPlanInVoidTransaction && rt.transaction.isAnyVoidTransaction()) {
				// Index 32 of the record string selects the record kind: 'T' starts a fresh pair
				// at 0/0, while 'c' and 'U' may carry a MARCA or PLAN value.
				if(value.toString().charAt(32) == 'T') {
					currentResumePlan = 0;
					currentResumeMarca = 0;
				}
				if(value.toString().charAt(32) == 'c' || value.toString().charAt(32) == 'U') {
					RecordC1 recordC1 = new RecordC1(0L, value.toString());
					if(!recordC1.isTransaction()) {
						if(recordC1.getCode().equals("MARCA"))
							currentResumeMarca = Util.parseInt(recordC1.getValue().trim());
						if(recordC1.getCode().equals("PLAN"))
							currentResumePlan = Util.parseInt(recordC1.getValue().trim());
					}

					// Records a pair once both values are positive, then resets both. For example,
					// MARCA 5 followed by PLAN 12 adds (5,12).
					if(currentResumePlan > 0 && currentResumeMarca > 0) {
						specialPlanInReturn.add(new SpecialPlanReturn(currentResumeMarca, currentResumePlan));
						currentResumeMarca = -1;
						currentResumePlan = -1;
					}
				}
			}
		} else if(name == ActionEvent.BEFORE_TOTAL) {
			// Both the start of totalling and a transaction clear drop the collected pairs, so
			// they never leak into the next transaction.
			specialPlanInReturn.clear();
			currentResumeMarca = -1;
			currentResumePlan = -1;
		} else if(name == ActionEvent.TRX_CLEAR) {
			specialPlanInReturn.clear();
			currentResumeMarca = -1;
			currentResumePlan = -1;
		}

		return null;
	}
		
	/**
	 * tenderCode must be stored before parsing, because each marca element in the response adds a
	 * SubTender to that tender. Any failure, including parse errors, is logged and swallowed.
	 */
	public void setSubTenderCodes(int tenderCode) 
	{
		try {
			this.tenderCode = tenderCode;
            String resp = eft.GetBankCardNames();
			Log.group(getClass()).debug("Eft::setSubTenderCodes Response: '" + resp+"'");
			getParser().parse(new ByteArrayInputStream(resp.getBytes()), this);
		} catch(Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		}
	}
	
	boolean closeBatch() {
		return eft.CloseBatch();
	}

	private SAXParser getParser()
	{
		return parser;
	}
	
	/**
	 * Maps to the codes described by getTransactionTypeDescription. In a normal transaction the
	 * result is 1 (Compra) or 3 when voiding. In a void transaction it is 2 (Devolucion) or 4 when
	 * voiding.
	 */
	int getTransactionType(boolean voidTransaction)
	{
        int transactionType = voidTransaction ? 3 : 1;
		if ( RunTime.get().transaction.isAnyVoidTransaction() )
            transactionType = voidTransaction ? 4 : 2;
		return transactionType;
	}

	static String getTransactionTypeDescription(int transactionType)
	{		
		if(transactionType == 1)
			return "Compra";
		else if(transactionType == 2)
			return "Devolucion";
		else if(transactionType == 3)
			return "Anulacion de Compra";
		else if(transactionType == 4)
			return "Anulacion de Devolucion";
		else if(transactionType == 5)
			return "Cierre de Lote";
		else if(transactionType == 6)
			return "Cobro";
		else if(transactionType == 7)
			return "Anulacion Cobro";
		
		return "";
	}

	/**
	 * Two passes: the first identification sends zero bank codes. If that pass ends in selectBank
	 * with a choice (result 0 and a positive bankCode), the card is identified again with the
	 * chosen bank and brand codes. The second response then runs the full prompt chain.
	 */
	protected int identifyManualCard(PayCards ecn, String cardNumber, String expirationDate, long amount)
	{
		String resp = eft.IdentifyCardNumber_Compatible(cardNumber, expirationDate, 0, 0, 0, 0);
		int result = processEFTResponse(ecn, resp, amount);
		if (result == 0 && ecn.bankCode > 0) 
        {
			Log.group(getClass()).info("Bank Selected, re-identifyCardNumber");
        	resp = eft.IdentifyCardNumber_Compatible(cardNumber, expirationDate, 0, 0, ecn.bankCode, ecn.bankCardCode);
        	result = processEFTResponse(ecn, resp, amount);
        }
		return result; 
	}
    
	/**
	 * Same two-pass scheme as identifyManualCard, but identifies the card from track II data.
	 */
	protected int identifySwipedCard(PayCards ecn, String trackII, long amount)
	{
		String resp = eft.IdentifyCardTrackII_Compatible(trackII, 0, 0, 0, 0);
		int result = processEFTResponse(ecn, resp, amount);
		if (result == 0 && ecn.bankCode > 0) 
        {
			Log.group(getClass()).info("Bank Selected, re-identifySwipedCard");
        	resp = eft.IdentifyCardTrackII_Compatible(trackII, 0, 0, ecn.bankCode, ecn.bankCardCode);
        	result = processEFTResponse(ecn, resp, amount);
        }
		return result; 
	}
	
	/**
	 * Returns 0 on success. Every other value, including the initial 0x1F, blocks the caller. Each
	 * step in the chain runs only while result is still 0, so the first failed prompt skips all
	 * later ones.
	 */
	private int processEFTResponse(PayCards ecn, String resp, long amount) 
	{
		int result = 0x1F;
		
		try 
		{
			Log.group(getClass()).debug("Eft::Process Response: '" + resp+"'");
			
			// A placeholder card guarantees that card is non-null even if the response holds no
			// tx_resp element.
			card = new CreditCard(0, "");
			mensajeError = null;
			codigoError = 0;
			getParser().parse(new ByteArrayInputStream(resp.getBytes()), this);
			// A bank list takes precedence: the only work done is bank selection, and the caller
			// re-identifies with the chosen bank.
			if (codigoError==0 && card.banks.size() > 0 )
				result = selectBank(card, ecn);
			else if (card.creditCardCode != 0 ) 
			{
				result = 0;
				ecn.bankCardCode = card.creditCardCode;
				ecn.cardName = card.name;
				ecn.printMessage = card.printMessage;
				ecn.workingKey = card.workingKey;
				ecn.pinpadDigits = card.pinpadDigits;
				ecn.pinpadCell = card.pinpadCell;
				ecn.pinpadRequired = card.pinpadRequired;
				ecn.minPrintVoucher = card.minPrintVoucher;
				Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, card.name);
				RunTime.currentItem().text = card.name;
				RunTime.currentItem().subTenderCode = ecn.bankCardCode;
				
				if ( result == 0 && card.controlSkimming ) 
					result = controlSkimming(ecn);
						
				if ( result == 0 && card.securityCodeRequired )
					result = getSecurityCode(ecn);
				
				// PIN entry is requested only when the card offers accounts and one was selected.
				if ( result == 0 && !card.accounts.isEmpty() ) 
				{        
					result = selectAccount(ecn);
					if(result == 0)
					{ 
	        	 			if ( card.pinpadRequired )
	        	 				result = getPinpadEntry(ecn, amount);
					}
				}
	
				if ( result == 0 && !card.instalments.isEmpty() ) 
				{
					// A special plan chosen here bypasses the instalment menu; its plan amount may
					// lower the tender.
					DPMgr.getInstance().processSpecialPlan(RunTime.currentItem(), this);
					if(RunTime.currentItem().getSpecialPlan() != null) {
                        setInstallment(ecn , RunTime.currentItem().getSpecialPlanInstallment());

                        long amountPlan = RunTime.currentItem().getSpecialPlan().getAmountPlan(null);
						// The item amount is only ever reduced. For example, for an item of 10000
						// and a plan amount of 9000, the amount becomes 9000. The position value
						// is converted through the tender's hc2fc, and both are copied to the
						// payment record.
						if(amountPlan < RunTime.currentItem().getAmt()) {
							RunTime.currentItem().setAmt(amountPlan);
							RunTime.currentItem().setPos(RunTime.get().getTenders()[RunTime.currentItem().tnd].hc2fc(RunTime.currentItem().getAmt()));
							RunTime.currentItem().copyAmountToEcn();
						}
						RunTime.currentItem().additionalTaxTender = 0;
					}
					else {
				    	// selectInstalment returns -1 for an entry not in the menu, so the menu is
				    	// shown again until a valid choice or a cancel.
				    	do {
				    		result = selectInstalment(ecn);
				    	} while (result == -1);
				    	
					}
					if ( result == 0 ) {
						RunTime.currentItem().text += " " + (card.currentInstalment.description == null? "":card.currentInstalment.description.trim()) + (card.currentInstalment.currency == null? "" :" " + card.currentInstalment.currency.trim());
						if (RunTime.get().transaction.isComputeBankCardSurcharge()) {
							RunTime.currentItem().tenderPercentSurcharge = card.currentInstalment.surcharge;
							RunTime.currentItem().tenderSurchargeDecimalPlaces = EftAuthorization.configSurchargeDecimalPlaces;					
						}
						// Perceptions are skipped only when a special plan carries a nonzero
						// tender surcharge.
						boolean addPerceptions = true;
						if(RunTime.currentItem().getSpecialPlan() != null && RunTime.currentItem().tenderPercentSurcharge != 0)
							addPerceptions = false;
						result = RunTime.get().computeTenderSurcharge(addPerceptions);
						if (result == 0) 
						{
                            RunTime.currentItem().setInstallments(card.currentInstalment.code);
							RunTime.currentItem().replaceDataEntryValue(new InputResult("CUOTAS", "" + card.currentInstalment.instalments));	
							RunTime.currentItem().replaceDataEntryValue(new InputResult("MONISO", "" + card.currentInstalment.codigoMoneda));
							// PLAN and MARCA are stored on the item so a later void can read them
							// back through READ_RECORD_RESUME_TRANSACTION.
							if(config.showSpecialPlanInVoidTransaction) {
								RunTime.currentItem().replaceDataEntryValue(new InputResult("PLAN", "" + card.currentInstalment.code));
								RunTime.currentItem().replaceDataEntryValue(new InputResult("MARCA", "" + card.creditCardCode));
							}
						}
					}
				}
			}
		} catch (IOException e) {
			Log.group(getClass()).error(e.getMessage());
		} catch (SAXException  e) {
			Log.group(getClass()).error(e.getMessage());
		}
		return result;
	}
	
	/**
	 * With a non-native theme and forkAuthorization set, the approval runs inside XInvokeAndWait
	 * while a ticker updates the display. A null result value, as when the task never stored one,
	 * counts as false.
	 */
	public boolean requestBankCardApproval(final PayCards ecn) 
	{
		if(!ThemeMgr.getInstance().getCurrentTheme().isNative() && config.forkAuthorization) {
			final XInvokeAndWait.Result result = new XInvokeAndWait.Result();
			
			final XInvokeAndWait task = new XInvokeAndWait(RunTime.get().panel.panel.getIdleObject(), new Runnable() {				
				public void run() {
					boolean rta = requestBankCardApprovalSynchronic(ecn);
					result.value = new Boolean(rta);				
				}
			});
			task.invoke(new XEventDispatcher.Ticker() {
				
				public void timer(int counter) {
					// authorizationMessage is used as a format string with the tick counter as its
					// argument, formatted under Locale.US; an empty message leaves the display
					// untouched.
					if(config.authorizationMessage != null && config.authorizationMessage.trim().length() > 0 ) {
						StringBuilder sb = new StringBuilder();
						Formatter formatter = new Formatter(sb, Locale.US);
						
						formatter.format(config.authorizationMessage, counter);
						formatter.close();
						
						Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, sb.toString());	
					}
				}
				
				// Clears the first display line once the forked approval finishes.
				public void end() {
					Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, "");	
				}
			});
		
			return result.value != null && ((Boolean)result.value).booleanValue();
		} else {
			return requestBankCardApprovalSynchronic(ecn);
		}
	}
	
	/**
	 * Returns false only when the response held no tx_resp element. A declined approval still
	 * returns true, so callers must read ecn.approved or categoryAnswer.
	 */
	private boolean requestBankCardApprovalSynchronic(PayCards ecn) 
	{
		Log.group(getClass()).debug("Eft::RequestBankCardApproval");
			
		sendBankCardApproval(ecn, ecn.onLine);
		if ( card == null )
			return false;

		ecn.categoryAnswer = card.categoryAnswer;
		ecn.errorCode = card.errorCode;
		ecn.errorMessage = card.errorMessage;
		ecn.hostMessage = card.hostMessage;
		
		// A categoryAnswer of 0 is the only case that copies voucher data and marks the payment
		// approved.
		if ( card.categoryAnswer == 0 )
		{
			ecn.terminalNumber = card.terminalNumber;
			ecn.storeNumber = card.storeNumber;
			ecn.ticketNumber = card.ticketNumber;
			ecn.batchNumber = card.batchNumber;
			ecn.accountCardNumberVoucher = card.accountCardNumberVoucher;		
			ecn.expirationDateVoucher = card.expirationDateVoucher;
			ecn.approvalMode = card.approvalMode;
			ecn.accountNumber = card.accountNumber;
			ecn.authorizationCode = card.authorizationCode;
			ecn.versionsoft = card.versionsoft;
			ecn.approved = true;
			ecn.additionalData = card.additionalData;
		}
		ecn.autorizationIndex = autorizationIndex;
		autorizationIndex++;
		
		return true;
	}

	private void sendBankCardApproval(PayCards ecn, boolean onLine) 
	{
		int operationMode = 0;
		// Only tells the service whether a pinpad is usable; the PIN itself comes from
		// ecn.encryptedPIN.
		boolean pinpadAvailable = DevIo.pinpad != null && DevIo.pinpad.isAvailable();
		
		try 
		{
			
			EftAdditionalData additionalData = new EftAdditionalData();
			// Numero de comprobante: documento fiscal en ventas y devoluciones, transaccion en el resto
			int number = 0;
			RunTime runtime = RunTime.get();
			// Sales and voids send the current fiscal document number; every other transaction
			// sends the terminal transaction number.
			if(runtime.transaction.isAnySaleTransaction() || runtime.transaction.isAnyVoidTransaction())
				number = Fiscal.getInstance().getCurrentDocumentNumber();
			else
				number = runtime.terminal.getTransactionNumber();
			additionalData.setString("nroComprobante", number + "");
			
			if(ecn.cashBack > 0)
				additionalData.setString("importeCashBack", ecn.cashBack + "");
			
			
			// NroCajero
			additionalData.setString("nroCajero", runtime.terminal.getEmployeeNumber() + "");
			
			if(ecn.nroDocumento != null && ecn.nroDocumento.length() > 0)
				additionalData.setString("nroDocumento", ecn.nroDocumento);				
	        
			// The flag is sent only offline. The amount sent includes any cash back; for example,
			// 10000 plus 2000 cash back requests 12000.
			String resp = eft.RequestBankCardApproval(ecn.transactionType, ecn.trackII, ecn.trackI, ecn.credit, ecn.expirationDate, ecn.authorizationCode, onLine?"":ecn.flag, ecn.bankCardCode, ecn.installmentCode, ecn.securityCode, ecn.originalTicket, ecn.originalDate, pinpadAvailable, ecn.encryptedPIN, ecn.selectedAccount, operationMode, onLine, ecn.amount + ecn.cashBack, additionalData.encode());
			
			// The raw response is logged only when card numbers may be shown, since it can carry
			// the card number.
			if(!config.dontShowCreditCardNumber)
				Log.group(getClass()).debug("Eft::Process Response: '" + resp+"'");
			// Clearing card first means it is non-null after the parse only if the response
			// contained tx_resp.
			card = null;
			getParser().parse(new ByteArrayInputStream(resp.getBytes()), this);

		} catch (IOException e) {
			Log.group(getClass()).error(e.getMessage());
		} catch (SAXException  e) {
			Log.group(getClass()).error(e.getMessage());
		}

	}
	
	/**
	 * Allows at most two tries at the card's last four digits. A match returns 0. A cancel, an
	 * empty entry or a key other than 13 returns 0x1F at once. A second mismatch shows the
	 * call-code dialog and also returns 0x1F.
	 */
	private int controlSkimming(PayCards ecn)
	{
		int count = 0;
		int _result = 0x1F;

		do 
		{
			count++;
			Action.input.setPrompt(EftAuthorization.configDigitsMessage);
			Action.input.init(0, 4, 4, 0);
			
			Modal dlg = Action.gui.modalFactory.createModal(CardDlg.class, new Object[] {card.name, new Long(0)}, GuiModalClaId.EFT_SKIMMING);
			
			if(config.dontShowCreditCardNumber)
				dlg.setAttribute("number.text", config.showCreditCardString);
			else
				dlg.setAttribute("number.text", ecn.credit.substring(0,ecn.credit.length() - 4) + "****");
			
			String m;
			if (count==1) m = EftAuthorization.configEnterLast4DigitsMessage;
			else		  m = EftAuthorization.configReenterLast4DigitsMessage;
			dlg.setAttribute("data.text", m);
			dlg.show("CARD");				
			GdTndrs.activeTenderPanel();

			// A positive dialog code means the dialog was closed without input, which ends the
			// check as a failure.
			if (dlg.code > 0) break;

			// A zero key is replaced by 11, so a dialog closed with no key press fails the key-13
			// test.
			if (Action.input.getKey() == 0) (Action.input).setKey(11);  
			if (Action.input.getNum() < 1) break;
			if (Action.input.getKey() != 13) break;
			if ((Action.input.pb).compareTo( ecn.credit.substring(ecn.credit.length() - 4) ) == 0 ) {
				_result=0;
				break;
			}
			// Reached only after the second mismatch; the call-code dialog shows the full number
			// unless numbers are hidden.
			if (count >= 2) 
			{
				Action.input.init(0, 0, 0, 0);
				
				Modal callCodeDlg = Action.gui.modalFactory.createModal(CardDlg.class, new Object[] {card.name}, GuiModalClaId.EFT_SKIMMING_CALL_CODE_10);
	
				if(config.dontShowCreditCardNumber)
					callCodeDlg.setAttribute("number.text", config.showCreditCardString);
				else 
					callCodeDlg.setAttribute("number.text", ecn.credit);
				callCodeDlg.setAttribute("data.text", EftAuthorization.configCallCode10Message);
				callCodeDlg.show("CARD");
				
				break;
			}
		} while ( true );

		return _result;
	}

	/**
	 * Asks for the card's security code with the digit count from the response. Returns 0 and
	 * stores it on ecn, or 0x1F on cancel, empty entry or another key. A non-numeric entry throws
	 * NumberFormatException from parseInt.
	 */
	private int getSecurityCode(PayCards ecn)
	{
		Action.input.setPrompt(EftAuthorization.configSecurityCodeMessage);
		Action.input.init(64, card.securityCodeDigits, card.securityCodeDigits, 0);
		
		Modal dlg = Action.gui.modalFactory.createModal(CardDlg.class, new Object[] {card.name, new Long(0)}, GuiModalClaId.EFT_SECURITY_CODE);
		dlg.setAttribute("number.text", getCreditCardForDisplay(ecn.credit));
		dlg.setAttribute("data.text", EftAuthorization.configEnterSecurityCodeMessage);
		dlg.show("CARD");				
		GdTndrs.activeTenderPanel();
		
		if (dlg.code > 0) 
			return 0x1F;
		
		if (Action.input.getKey() == 0) (Action.input).setKey(11);  
		if (Action.input.getNum() < 1) 
			return 0x1F;
		if (Action.input.getKey() != 13) 
			return 0x1F;
		ecn.securityCode = Integer.parseInt(Action.input.pb);

		return 0;
	}

	/**
	 * Lists banks numbered 1..n by position, so with three banks an entry of 2 selects
	 * banks.get(1). Returns 0 only for an entry in that range; out-of-range or cancelled input
	 * returns 0x1F.
	 */
	private int selectBank(CreditCard card, PayCards ecn)
	{
		int result = 0x1F;
		Action.input.setPrompt(EftAuthorization.configOptionMessage);
		Action.input.init(0, 2, 1, 0);
		
        ModalSelection dlg = Action.gui.modalFactory.createModalSelection(SelDlg.class, new Object[] { EftAuthorization.configBanksMessage }, GuiModalClaId.EFT_BANK);
        
		for ( int i=0; i < card.banks.size(); i++) 
		{
			CreditCard.Bank banco = card.banks.get(i);
			dlg.add(8, Integer.toString(i+1), banco.description);
		}
		
		dlg.show("MNU");

		int code = dlg.code;
		// Forcing a nonzero code on an empty entry or a wrong key skips selection, so the result
		// stays 0x1F.
		if ( code==0 ) {
			if (Action.input.getKey() == 0) (Action.input).setKey(11);  
			if (Action.input.getNum() < 1) 
				code=5;
			if (Action.input.getKey() != 13)
				code=5;
		}
		if ( code == 0 ) 
			code = Action.input.adjust(Action.input.getPnt()).getCode();
		if ( code == 0 ) 
		{
			code = Action.input.scanNum(Action.input.getNum());
			if ( code > 0 && code <= card.banks.size() ) 
			{
				ecn.bankCode = card.banks.get(code-1).code;
				ecn.bankCardCode = card.banks.get(code-1).cardCode;
				result = 0;
			}
		} 

		return result;
	}
	
	/**
	 * Offers only special plans whose (brand, plan) pair was recorded from the original
	 * transaction. Returns 0 after a valid choice, -1 after an invalid entry (with a message), or
	 * 0x1F on cancel. A preset installmentCode skips the menu.
	 */
	private int selectSpecialPlanInstalmentInVoidTransaction(PayCards ecn)
	{
		int result = 0x1F; //USER_CANCELLED
		
		if(ecn.installmentCode > 0){
			setInstallment(ecn, ecn.installmentCode);
			return 0;
		}
		
		Action.input.setPrompt(EftAuthorization.configOptionMessage);
		Action.input.init(0, 3, 1, 0);
		
		ModalSelection dlg = Action.gui.modalFactory.createModalSelection(SelDlg.class, new Object[] {EftAuthorization.configAvailablePlansMessage}, GuiModalClaId.EFT_INSTALLMENT);
		
		Set<Integer> menu = new HashSet<Integer>();
		for ( int i=0; i<card.instalments.size(); i++ ) {
			
			CreditCardInstalment installment = card.instalments.get(i);
			int instalmentCode = installment.code;
			
			boolean showSpecial = specialPlanInReturn.contains(new SpecialPlanReturn(ecn.getBankCardCode(), instalmentCode));
			
			if((installment.special && showSpecial)) {
				String description = " " + FmtIo.rightFill(installment.description, 15, ' ') + " " + installment.currency + " " + FmtIo.editTxt(FmtIo.editDec(installment.surcharge, EftAuthorization.configSurchargeDecimalPlaces), 9) + "%";
				dlg.add(8, Integer.toString(instalmentCode), description);
				menu.add(instalmentCode);
			}
		}
		
		dlg.show("MNU");

		int code = dlg.code;
		if ( code == 0 ) {
			if (Action.input.getKey() == 0) (Action.input).setKey(11);  
			if (Action.input.getNum() < 1) 
				code=5;
			if (Action.input.getKey() != 13)
				code=5;
		}
		if ( code == 0 ) code = Action.input.adjust(Action.input.getPnt()).getCode();
		if ( code == 0 ) {
			code = Action.input.scanNum(Action.input.getNum());
			// Menu keys are plan codes rather than positions, so membership in the menu set
			// decides validity.
			if (( code >= 0 ) && (menu.contains(new Integer(code)) )) {
				setInstallment(ecn, code);
				return 0;
			}
			if (!menu.contains(new Integer(code))) {
				RunTime.get().panel.clearLink(EftAuthorization.configMustSelectMenuOptionMessage, 1);
				return -1;
			}
		}
		return result;
	}
	
	/**
	 * Returns 0 on a valid choice, -1 to ask the caller to show the menu again, or 0x1F on cancel.
	 * A preset installmentCode on ecn is applied without any prompt.
	 */
	private int selectInstalment(PayCards ecn)
	{
		int result = 0x1F; //USER_CANCELLED
		
		if(ecn.installmentCode > 0){
			setInstallment(ecn, ecn.installmentCode);
			return 0;
		}
		
		// Any result other than 0 from the special-plan menu, including -1 and a cancel, falls
		// through to the regular deferral and plan menus.
		if(config.showSpecialPlanInVoidTransaction && RunTime.get().transaction.isAnyVoidTransaction()) {
			int rta = selectSpecialPlanInstalmentInVoidTransaction(ecn);
			if(rta == 0)
				return rta;
		}
			
		int deferral = 0;
		do {
			deferral = selectDeferral();
		} while (deferral == -1);
		
		
		Action.input.setPrompt(EftAuthorization.configOptionMessage);
		Action.input.init(0, 3, 1, 0);
		
		ModalSelection dlg = Action.gui.modalFactory.createModalSelection(SelDlg.class, new Object[] {EftAuthorization.configAvailablePlansMessage}, GuiModalClaId.EFT_INSTALLMENT);
		
		Set<Integer> menu = new HashSet<Integer>();
		for ( int i=0; i<card.instalments.size(); i++ ) 
		{
			CreditCardInstalment installment = card.instalments.get(i);
			int instalmentCode = installment.code;
			// Lists non-special plans whose deferral days equal the chosen value; a deferral of 0
			// therefore lists plans without deferral. The transaction flag lists every plan
			// instead.
			if ((installment.difiereDiasMin==deferral && !installment.special) || RunTime.get().transaction.isShowInstallmentAllCards()) {
				String description = " " + FmtIo.rightFill(installment.description, 15, ' ') + " " + installment.currency + " " + FmtIo.editTxt(FmtIo.editDec(installment.surcharge, EftAuthorization.configSurchargeDecimalPlaces), 9) + "%";
				dlg.add(8, Integer.toString(instalmentCode), description);
				menu.add(new Integer(instalmentCode));
			}			
		}
		
		dlg.show("MNU");

		int code = dlg.code;
		if ( code == 0 ) {
			if (Action.input.getKey() == 0) (Action.input).setKey(11);  
			if (Action.input.getNum() < 1) 
				code=5;
			if (Action.input.getKey() != 13)
				code=5;
		}
		if ( code == 0 ) code = Action.input.adjust(Action.input.getPnt()).getCode();
		if ( code == 0 ) {
			code = Action.input.scanNum(Action.input.getNum());
			if (( code >= 0 ) && (menu.contains(new Integer(code)) )) {
				setInstallment(ecn, code);
				// Cash back is offered only after a regular-menu choice, never for a preset or
				// special plan.
				verifiedAndSelectCashBack(ecn);
				return 0;
			}
			if (!menu.contains(new Integer(code))) {
				RunTime.get().panel.clearLink(EftAuthorization.configMustSelectMenuOptionMessage, 1);
				return -1;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns false only for non-sale transactions; every other path returns true, with or without
	 * cash back. A valid amount sets both the item and ecn.cashBack.
	 */
	private boolean verifiedAndSelectCashBack(PayCards ecn) {
		CreditCardInstalment currentInstalment = card.currentInstalment;
		long impMax = currentInstalment.impMaxCashBack;
		long impVtaMin = currentInstalment.impMinVtaCashBack;
		
		RunTime runtime = RunTime.get();
		// Si es devolucion no se permite el extra cash
		if(!runtime.transaction.isAnySaleTransaction())
			return false;
		
		// Se verifica si se supera el importe minimo de venta
		if(EftAuthorization.configAllowCashBack && currentInstalment.allowCashBack && RunTime.currentItem().getAmt() >= impVtaMin) {
			// Se le pregunta al vendedor si quiere realizar un cashback			
			int ret = runtime.panel.clearLink("DESEA REALIZAR CASHBACK?", 3);
			if(ret == 2) {
				
				DataEntryKeyInput input = new DataEntryKeyInput("INPUT", new Integer(0),"INGRESE MONTO", "MONTO", "MONTO", "######.##", 0);
				long amount = -1;
				// The percentages carry two decimals, so a value of 1000 means 10%: an item of
				// 50000 gives a bound of 50000*1000/10000 = 5000.
				long porcenMinCashBack = Math.round(RunTime.currentItem().getAmt() * currentInstalment.porcenMinCashBack / 10000.0);
				long porcenMaxCashBack = Math.round(RunTime.currentItem().getAmt() * currentInstalment.porcenMaxCashBack / 10000.0);
				// Repeats until the operator cancels the input or enters an amount that passes
				// every check.
				while(input.execute(new ArrayList<InputResult>(), Item.create()))
				{
					// Removes the decimal point to get an amount in hundredths, e.g. "150.00"
					// becomes 15000.
					amount = Long.parseLong(input.getResult().replaceAll("\\.", ""));
					boolean multiplo = true;
					if(EftAuthorization.configCashBackMultipleOf != 0 && amount % EftAuthorization.configCashBackMultipleOf != 0) 
					{
						runtime.panel.showMessage("EL IMPORTE DEBE SER MULTIPLO DE " + Mask.applyNumericMask(EftAuthorization.configCashBackMultipleOf, "999990#00").replace('#', ',').trim(), 1, true);
						multiplo = false;
					}
					if(multiplo) {
						// A percentage bound of 0 disables that bound; impMaxCashBack always
						// applies.
						if(amount > impMax || (porcenMinCashBack != 0 && amount < porcenMinCashBack) || (porcenMaxCashBack != 0 && amount > porcenMaxCashBack)) {
							runtime.panel.showMessage("IMPORTE FUERA DE RANGO", 1, true);
							
							long max = currentInstalment.impMaxCashBack <= porcenMaxCashBack? currentInstalment.impMaxCashBack : porcenMaxCashBack;
							runtime.displayOperationLineTitle("MONTO EXC. LIMTE");
							runtime.panel.showMessage("MONTO MINIMO: " + Mask.applyNumericMask(porcenMinCashBack, "999990#00").replace('#', ',')  + "# MONTO MAXIMO: " + Mask.applyNumericMask(max, "999990#00").replace('#', ',') , 1, true);
							runtime.displayOperationLineTitle("");
						} else {			
							RunTime.currentItem().setCashBackNotIncludedInTenderAmount(amount);
							ecn.cashBack = amount;
							
							// The cash check only warns when the drawer holds less than the
							// amount; the cash back is kept.
							if(EftAuthorization.configCashBackControlCash) {
								long money = runtime.terminal.getMoney();
								if(amount > money) 
									runtime.panel.showMessage("EFECTIVO INSUFICIENTE PARA REALIZAR EL EXTRA CASH" , 1, true);
							}
							return true;
					    }
					}
				}
				// PLACOD is recorded when cash back is declined or the amount input is cancelled,
				// but not after a valid amount.
				RunTime.currentItem().addDataEntryValue(new InputResult("PLACOD", new Integer(currentInstalment.code)));
			} else {
				RunTime.currentItem().addDataEntryValue(new InputResult("PLACOD", new Integer(currentInstalment.code)));
			}
		}
		return true;
	}

	/**
	 * Scans every plan, so the last plan with a matching code wins. No match leaves ecn and the
	 * current plan unchanged.
	 */
	private void setInstallment(PayCards ecn, int installmentCode) {
		for ( int i=0; i < card.instalments.size(); i++ ) {
			if ( card.instalments.get(i).code == installmentCode ) {
				card.currentInstalment = card.instalments.get(i);					
				ecn.installmentCode = installmentCode;
				ecn.installments = card.currentInstalment.instalments;
				ecn.ISODescription = card.currentInstalment.ISODescription;
				ecn.instalmentCurrency = card.currentInstalment.currency;
			}
		}
	}
	
	/**
	 * Returns 0 when no plan has deferral days or when the entry is empty and the key is not 13.
	 * It returns the chosen number of days on success, or -1 after an invalid entry. Each distinct
	 * day count appears in the menu once.
	 */
	private int selectDeferral() {
		int code = 0;
		Set<Integer> menu = new HashSet<Integer>();

		
		Action.input.setPrompt(EftAuthorization.configOptionMessage);
		Action.input.init(0, 2, 1, 0);
		
		ModalSelection dlg = Action.gui.modalFactory.createModalSelection(SelDlg.class, new Object[] {EftAuthorization.configAvailableDeferralPlansMessage}, GuiModalClaId.EFT_DEFERRAL);
		
		int deferralMinDays = 0;
		for ( int i=0; i<card.instalments.size(); i++ ) 
		{
			CreditCardInstalment installment = card.instalments.get(i);
			deferralMinDays = installment.difiereDiasMin;
			// A deferral of 0 is not offered here; selectInstalment treats 0 as the no-deferral
			// choice.
			if (deferralMinDays == 0) continue;

			if (menu.contains(new Integer(deferralMinDays))) continue;
			
			if(!installment.special || RunTime.get().transaction.isShowInstallmentAllCards()) {
				String description = " DIAS";
				dlg.add(8, Integer.toString(deferralMinDays), description);
				menu.add(new Integer(deferralMinDays));
			}
		}
		
		if ( menu.size() <= 0 ) 
			return code;
		
		
		RunTime runtime = RunTime.get();
		
		dlg.show("MNU");

		code = dlg.code;
		if ( code == 0 ) {
			if (Action.input.getKey() == 0) (Action.input).setKey(11);  
			if (Action.input.getNum() < 1 && Action.input.getKey() != 13) return 0;
		}

		if ( code == 0 ) code = Action.input.adjust(Action.input.getPnt()).getCode();
		if ( code == 0 ) code = Action.input.scanNum(Action.input.getNum());
		
		// Menu keys are day counts, so any entry that is not one of the listed counts shows a
		// message and asks for a new choice.
		if ( !menu.contains(new Integer(code)) ) {
			runtime.panel.clearLink(EftAuthorization.configMustSelectMenuOptionMessage, 1);
			return -1;
		}
		
		return code;
	}

	/**
	 * Returns 0 for any non-negative entry, but the account fields on ecn are set only when the
	 * entry equals an account code. A cancel or an empty entry returns 0x1F.
	 */
	private int selectAccount(PayCards ecn)	
	{		
		int result = 0x1F;
		
		Action.input.setPrompt("Opcion");
		Action.input.init(0, 2, 1, 0);

		ModalSelection dlg = Action.gui.modalFactory.createModalSelection(SelDlg.class, new Object[] {EftAuthorization.configAvailableAccountsMessage}, GuiModalClaId.EFT_SELECT_ACCOUNT);
		
		for (int i=0; i < card.accounts.size(); i++) 
		{
			int accountCode = card.accounts.get(i).code;
			String description = "  "+ card.accounts.get(i).description;
			dlg.add(8, Integer.toString(accountCode), description);
		}
			
		dlg.show("MNU");

		int code = dlg.code;
		if ( code==0 ) {
			if (Action.input.getKey() == 0) (Action.input).setKey(11);  
			if (Action.input.getNum() < 1) 
				code = 5;
			if (Action.input.getKey() != 13)
				code = 5;
		}
		if ( code==0 ) code = Action.input.adjust(Action.input.getPnt()).getCode();
		if ( code == 0 ) 
		{
			code = Action.input.scanNum(Action.input.getNum());
			if ( code >= 0 )		
			{
				result = 0;
				for (int i=0; i < card.accounts.size(); i++) 
					if ( card.accounts.get(i).code == code ) 
					{		
						card.currentAccount = card.accounts.get(i);					
						ecn.selectedAccount = code;
						ecn.selectedAccountDescription = card.currentAccount.description;
					}

			}
		}
		
		return result;
	}

	/**
	 * Confirm account, confirm amount and PIN entry run in order. Each stage waits in
	 * showCardMessage until a PINPAD_STATUS event closes the dialog, and proceeds only if that
	 * status was 1. A PIN whose digit count differs from the card's expected length fails the
	 * entry. endTransaction runs in every case.
	 */
	private int getPinpadEntry(PayCards ecn, long amount) 
	{
		statusPinpad = 0;

		DevIo.pinpad.confirmAccount(ecn);
		showCardMessage(EftAuthorization.configUsePinpadMessage, getCreditCardForDisplay(ecn.credit), EftAuthorization.configConfirmAccountMessage, false, amount);
		if ( statusPinpad == 1 ) {
			statusPinpad = 0;
			DevIo.pinpad.confirmAmount(amount);
			showCardMessage(EftAuthorization.configUsePinpadMessage, getCreditCardForDisplay(ecn.credit), EftAuthorization.configConfirmAmountMessage, false, amount);
		}
		
		if ( statusPinpad == 1 ) {
			statusPinpad = 0;
			DevIo.pinpad.getPIN();
			showCardMessage(EftAuthorization.configUsePinpadMessage, getCreditCardForDisplay(ecn.credit), EftAuthorization.configEnterPinMessage, false, amount);
		}
			
		if ( statusPinpad == 1 ) {
			ecn.encryptedPIN = DevIo.pinpad.getEncryptedPIN();
			if ( DevIo.pinpad.getPINDigits() != ecn.pinpadDigits ) {
				statusPinpad = 0;
				showCardMessage(EftAuthorization.configErrorMessage, getCreditCardForDisplay(ecn.credit), EftAuthorization.configWrongPinLengthMessage, false, amount);
			}
		}

		DevIo.pinpad.endTransaction(0);

		// Succeeds only if every stage reported 1 and the PIN length matched.
		return (statusPinpad==1) ? 0 : 0x1F;
	}

	/**
	 * Returns true only when the dialog closes with key 13 and at least one character, leaving the
	 * entry in inputBuffer. The dialog is kept in dlg so pinpad events can close it.
	 */
	protected boolean showCardMessage (String name, String cardNumber, String message, boolean askAuthorization, long amount) 
	{
		inputBuffer = null;
		if(askAuthorization){
			Action.input.setPrompt(EftAuthorization.configAuthorizationMessage);
			Action.input.init(0, 8, 1, 0);
		}else
			Action.input.init(0, 0,0,0);

		dlg = Action.gui.modalFactory.createModal(CardDlg.class, new Object[] {name, new Long(amount)}, GuiModalClaId.EFT_PINPAD);
		dlg.setAttribute("number.text", cardNumber);
		dlg.setAttribute("data.text", message);
		dlg.show("CARD");				
		GdTndrs.activeTenderPanel();

		if (dlg.code > 0) return false;

		if (Action.input.getKey() == 0) (Action.input).setKey(11);  
		if (Action.input.getNum() < 1) return false;
		if (Action.input.getKey() != 13) return false;
		inputBuffer = Action.input.pb;
		return true;
	}

	//Parsear la respuesta del EFT
	public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException 
	{
		// Every value comes from element attributes. tx_resp starts a new card, and plan, cuenta
		// and banco append to it. A response listing them before tx_resp would add them to the
		// previous card, or to none when card is null.
		if(qName.equals("tx_resp")) 
		{
			int cardCode = getIntValue(attrs,"mar_codigo_marca");
			String cardDescription = getStringValue(attrs,"mar_descripcion_marca").trim();
			card = new CreditCard(cardCode, cardDescription);
			card.controlSkimming = getBooleanValue(attrs,"mar_control_skimming");
			card.securityCodeRequired = getBooleanValue(attrs, "mar_pedir_codigo_de_seguridad");
			card.securityCodeDigits = getIntValue(attrs,"mar_long_codigo_seguridad");
			card.pinpadRequired = getBooleanValue(attrs,"mar_utiliza_pindad");
			card.pinpadDigits = getIntValue(attrs,"mar_largo_pin");
			card.pinpadCell = getIntValue(attrs,"mar_celda");
			card.printMessage = getBooleanValue(attrs, "mar_imprime_mensaje");
			card.workingKey = getStringValue(attrs, "mar_workingkey");
			card.errorCode = getIntValue(attrs, "codigo_de_error");
			card.categoryAnswer = getIntValue(attrs, "categoria_de_respuesta");
			card.terminalNumber = getStringValue(attrs,"ter_nro_terminal");
			card.storeNumber = getStringValue(attrs,"pla_nro_comercio");
			card.ticketNumber = getIntValue(attrs,"trn_nro_ticket");
			card.batchNumber = getIntValue(attrs,"trn_nro_lote");
			card.accountCardNumberVoucher = getStringValue(attrs,"trn_nro_tarjeta_voucher");		
			card.expirationDateVoucher = getStringValue(attrs,"trn_fecha_expiracion_voucher");
			card.approvalMode = getStringValue(attrs,"trn_modo_aprobacion");
			card.flag = getStringValue(attrs,"trn_flag");
			card.accountNumber = getStringValue(attrs,"trn_nro_cuenta");
			card.authorizationCode = getStringValue(attrs,"trn_cod_autorizacion");
			card.hostMessage = getStringValue(attrs,"trn_mensaje_host");
			card.errorMessage = getStringValue(attrs,"trn_mensaje_error");
			card.versionsoft = getStringValue(attrs,"version_soft");
			card.additionalData = getStringValue(attrs, "trn_additional_data");
			card.minPrintVoucher = getIntValue(attrs, "mar_minimo_imp_voucher");
		} else 
			if(qName.equals("plan")) 
			{
				int instalmentCode = getIntValue(attrs,"pla_codigo_plan");
				int instalmentCount = getIntValue(attrs,"pla_cantidad_cuotas");
				String instalmentDescription = getStringValue(attrs,"pla_descripcion_plan");
				String instalmentCurrency = getStringValue(attrs,"mon_simbolo_moneda");
				String ISODescription = getStringValue(attrs,"pla_plan_ISO");
				int surcharge = getIntValue(attrs,"pla_porcentaje_recargo");
				// Only "S", ignoring case and surrounding spaces, marks a plan as special; a
				// missing attribute gives a regular plan.
				boolean special = getStringValue(attrs, "pla_especial").trim().equalsIgnoreCase("S");
				String codigoMoneda = getStringValue(attrs, "pla_codigo_moneda");
				int difiereDiasMin = getIntValue(attrs, "pla_difiereDiasMin");
				// The cash-back limits are read only when pla_permiteCashBack is present and
				// non-empty; otherwise the shorter addInstalment form is used.
				if (getStringValue(attrs,"pla_permiteCashBack").length() > 0) {
					boolean allowCashBack = getStringValue(attrs,"pla_permiteCashBack").trim().equalsIgnoreCase("S");
					int impMinVtaCashBack = getIntValue(attrs,"pla_impMinVtaCashBack");
					int impMaxCashBack = getIntValue(attrs,"pla_impMaxCashBack");
					int porcenMinCashBack = getIntValue(attrs,"pla_porcenMinCashBack");
					int porcenMaxCashBack = getIntValue(attrs,"pla_porcenMaxCashBack");
					card.addInstalment(instalmentCode, instalmentCount, instalmentDescription, instalmentCurrency, ISODescription, surcharge, special, codigoMoneda, allowCashBack, impMinVtaCashBack, impMaxCashBack, porcenMinCashBack, porcenMaxCashBack, difiereDiasMin);
				} else {
					card.addInstalment(instalmentCode, instalmentCount, instalmentDescription, instalmentCurrency, ISODescription, surcharge, special, codigoMoneda, difiereDiasMin);
				}
				
					
			} 	else 
				if(qName.equals("cuenta")) 
				{
					int accountCode = getIntValue(attrs,"cue_codigo_cuenta");
					String accountDescription = getStringValue(attrs,"cue_descripcion_cuenta");
					card.addAccount(accountCode, accountDescription);
				} else
					if(qName.equals("error")) 
					{
						mensajeError = getStringValue(attrs,"mensaje_error");
						codigoError = getIntValue(attrs,"codigo_error");
					} else
						if(qName.equals("marca")) 
						{
							int cardCode = getIntValue(attrs,"mar_codigo_marca");
							String cardDescription = getStringValue(attrs,"mar_descripcion_marca").trim();
							// Adds a sub-tender to the tender recorded by setSubTenderCodes, so
							// this element is meaningful only in a bank-card-names response.
							RunTime.get().getTenders()[tenderCode].addSubtender(new SubTender(cardCode , cardDescription));
						} else
							if(qName.equals("banco")) 
							{
								int bankCardCode = getIntValue(attrs,"marca");
								int bankCode = getIntValue(attrs,"codigo");
								String description = getStringValue(attrs,"descripcion");
								card.addBank(bankCode, bankCardCode, description);
							} else
								if(qName.equals("deferral")) 
								{
									int deferralCode = getIntValue(attrs,"codigo");
									String description = getStringValue(attrs,"descripcion");
									card.addDeferral(deferralCode, description);
								}
	}

	/**
	 * A missing attribute gives false; only "S", in any case, gives true.
	 */
	private boolean getBooleanValue(Attributes attrs, String Tag) 
	{
		if (attrs.getValue(Tag)!= null )
			return (attrs.getValue(Tag).compareToIgnoreCase("S") == 0);
		return false;
	}
	
	private String getStringValue(Attributes attrs, String Tag) 
	{
		if (attrs.getValue(Tag)!= null )
			return attrs.getValue(Tag);
		return "";
	}

	/**
	 * A missing attribute gives 0; a non-numeric or space-padded value throws
	 * NumberFormatException, which ends the parse.
	 */
	private int getIntValue(Attributes attrs, String Tag) 
	{
		if (attrs.getValue(Tag)!= null )
			return Integer.parseInt(attrs.getValue(Tag));
		return 0;
	}

	/**
	 * Empty because every field is read from attributes in startElement; element text is ignored.
	 */
	public void endElement(String namespaceURI, String sName, String qName) throws SAXException 
	{
	}

	public void characters(char[] buf, int offset, int len) {}

	public int getCodigoError() {
		return codigoError;
	}

	public String getMensajeError() {
		return mensajeError;
	}

	/**
	 * Looks up a plan of the current card by code and returns the first match, or null when there
	 * is none.
	 */
	public String getSpecialPlanDescription(int installmentCode) {
		for ( int i=0; i<card.instalments.size(); i++ ) {
			if (card.instalments.get(i).code == installmentCode ) {
				return card.instalments.get(i).description;
			}
		}
		return null;
	}
	
	/**
	 * Builds the same padded description, currency and surcharge line used in the instalment
	 * menus, so special plans look alike everywhere.
	 */
	public String getSpecialPlanDescriptionWithSurcharge(int installmentCode) {
		for ( int i=0; i<card.instalments.size(); i++ ) {
			if (card.instalments.get(i).code == installmentCode ) {
				CreditCardInstalment installment = card.instalments.get(i);
				return " " + FmtIo.rightFill(installment.description, 15, ' ') + " " + installment.currency + " " + FmtIo.editTxt(FmtIo.editDec(installment.surcharge, EftAuthorization.configSurchargeDecimalPlaces), 9) + "%";
			}
		}
		return null;
	}
	/**
	 * Reads codigo_plan from the additional data of the latest approval response.
	 */
	public String getPlanISO() {
		String str = card.additionalData;
		if((str == null) || (str.length() < 0))
			return null;

		EftAdditionalData additionalData = new EftAdditionalData();
		additionalData.clearFields();
		additionalData.decode(str);
		return additionalData.getString("codigo_plan");
	}

	/**
	 * A missing or unparsable codBanco gives 0; a parse failure is logged rather than thrown.
	 */
	public int getBankCode() {
		String str = card.additionalData;
		if((str == null) || (str.length() < 0))
			return 0;

		EftAdditionalData additionalData = new EftAdditionalData();
		additionalData.clearFields();
		additionalData.decode(str);
		
		String bank = additionalData.getString("codBanco");
		int bankCode = 0;
		if(bank != null && bank.length() > 0)
			try{
				bankCode = Integer.parseInt(bank.trim());
			}catch (Exception e) {
				Log.stackTrace(Level.ERROR, getClass(), e);
			}
		
		return bankCode;
	}
	
	/**
	 * Returns codigo_nodo from the approval's additional data, or an empty string when the key is
	 * absent.
	 */
	public String getNode() {
		String str = card.additionalData;
		if((str == null) || (str.length() < 0))
			return "";
		
		EftAdditionalData additionalData = new EftAdditionalData();
		additionalData.clearFields();
		additionalData.decode(str);
		
		String node = additionalData.getString("codigo_nodo");
		if(node != null)
			return node;
		
		return "";
	}

    /**
     * Applies the configured hiding of card numbers, returning the replacement text instead of the
     * number.
     */
    public String getCreditCardForDisplay(String creditCardNumber)
    {
    	if(config.dontShowCreditCardNumber)
    		return config.showCreditCardString;
    	else
    		return creditCardNumber;
    }
}
