/*
 * Connects the POS tender flow to a switch client that authorizes card, cheque and other payments
 * in one batch after all tenders are entered. beginTotal clears the client's payment list and the
 * parallel tenders list and sets the client mode. validateWithFinalAmount checks each tender's
 * amounts, cheque limits and plans, and authorize queues its payment object. The
 * AUTHORIZE_TRANSACTION_AFTER_TENDERS event then runs authorizeAllTenders, which retries failures
 * with supervisor approval and copies the switch responses and vouchers back into the POS. Later,
 * total confirms the batch, and voidAll or a CANCEL_TRANSACTION event cancels it. Position i in
 * the client's payment list and position i in tenders always refer to the same tender.
 */
package com.norsarel.asr._switch;

import com.norsarel.asr.Action;
import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ActionStub;
import com.norsarel.asr.DataEntry;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.IAuthorization;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.Signs;
import com.norsarel.asr.SimpleValidationLine;
import com.norsarel.asr.ValidationMgr;
import com.norsarel.jutils.Log;
import com.norsarel.switchclient.SwitchClient;
import com.norsarel.switchclient.payments.Payment;
import com.norsarel.switchclient.payments.PaymentCheque;
import com.norsarel.switchclient.payments.PaymentCredit;
import com.norsarel.switchclient.payments.PaymentDebit;
import com.norsarel.switchclient.payments.PaymentException;
import com.norsarel.switchclient.payments.PaymentRipley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

public class SwitchAuthorization  implements IEventListener, IAuthorization, IPOSConfigure {

	/**
	 * Id of the data entry that asks for an authorization code during a supervisor
	 * re-authorization; configure sets it from "ReAutorizacionDataEntryId".
	 */
	public static int reAutorizacionDataEntryId =0;
	public static final String ID="Switch";

	/**
	 * Taken from SwitchEventHandler at INIT_POS_1; the methods that use it assume that event has
	 * already run.
	 */
	private SwitchClient client = null;
	/**
	 * Set only after authorizeAllTenders completes; total, voidAll and the cancel event each act
	 * once on a true value and then reset it.
	 */
	private boolean authorized = false;
	/**
	 * Set when any authorized payment returns a non-empty promotion voucher; cleared after the
	 * commit message is shown.
	 */
	private boolean rewardedTransaction = false;
	/**
	 * Keyed by tender code through init; each value maps voucher names to printer layout lists.
	 */
	private Map<Integer,Map> printerDefinitionMap = new HashMap<Integer,Map>();
	/**
	 * Kept index-aligned with client.getPayments(): both are cleared in beginTotal and appended
	 * together in addNewTenderOnly.
	 */
	private List<Item> tenders = new ArrayList<Item>();
	/**
	 * Once a re-authorization is refused, authorize rejects every tender until RESUME_AFTER_TOTAL
	 * or TRX_CLEAR clears this flag.
	 */
	private boolean authCanceled = false;

	public static String authCanceledErrorMsg = "AUTORIZACION CANCELADA, VUELVA ATRAS";
	public static int rePrintPaymentDebitSkipLines = 0;
	public static int rePrintPaymentCreditSkipLines = 0;
	public static String rePrintPaymentCreditIgnoreLines;
	public static String rePrintPaymentDebitIgnoreLines;
	/**
	 * Maps a sub-tender code to a registry value of the form code*100+subCode; for example, 1203
	 * is registered as code 12 and sub-code 3.
	 */
	public static  Map<Integer,Integer> subTenderRegistryRelationsMap = new HashMap<Integer, Integer>(); 

	/**
	 * Registers as an event listener, and as an additional config handler so that configure
	 * receives this class's settings.
	 */
	public SwitchAuthorization() {
		Action.addEventListener(this);
		ActionStub.addAdditionalConfig(getClass(), this);
	}

	@Override
	public EventResponse onEvent(RunTime runtime,Object obj, ActionEvent event, Object param) {

		// INIT_POS_0 creates the handler singleton, so INIT_POS_1 can read its client.
		if (event == ActionEvent.INIT_POS_0)
			SwitchEventHandler.getInstance();

		if (event == ActionEvent.INIT_POS_1)
			client = SwitchEventHandler.getInstance().getClient();
		
		// When the handler is not initialized, no authorization takes place and the method falls
		// through to return ok.
		if (event == ActionEvent.AUTHORIZE_TRANSACTION_AFTER_TENDERS) {

			if (SwitchEventHandler.getInstance().isInitialized()) {
				return authorizeAllTenders(runtime);
			}
		}

		// Only a batch that is authorized but not yet confirmed is cancelled at the switch.
		if (authorized && event == ActionEvent.CANCEL_TRANSACTION) {
			Log.group(getClass()).info("Switch::Cancel Payments");
			authorized = false;
			client.getPayments().cancel();
		}

		if (event == ActionEvent.RE_PRINT_VALIDATION_OPTIONS) {
			if (param instanceof ValidationMgr.ValidationRePrintOptions) {
				ValidationMgr.ValidationRePrintOptions op = (ValidationMgr.ValidationRePrintOptions) param;
				// The exact ".VoucherPromocion" checks must come before the startsWith checks,
				// because promotion source names also start with the payment class name. Promotion
				// vouchers are filtered, and other credit or debit vouchers get the configured
				// skip and ignore settings.
				if (op.getSource()!=null && op.getSource().equals(PaymentCredit.class.getName() + ".VoucherPromocion")) {
					op.setFilterValidation(true);
				}
				else if (op.getSource()!=null && op.getSource().equals(PaymentDebit.class.getName() + ".VoucherPromocion")) {
					op.setFilterValidation(true);
				}
				else if (op.getSource()!=null && op.getSource().startsWith(PaymentCredit.class.getName()) ) {
					op.setSkipLines(rePrintPaymentCreditSkipLines);
					op.setIgnoreLinesWith(rePrintPaymentCreditIgnoreLines);
					op.setCenterText(true);

				}
				else if (op.getSource()!=null && op.getSource().startsWith(PaymentDebit.class.getName()) ) {
					op.setSkipLines(rePrintPaymentDebitSkipLines);
					op.setIgnoreLinesWith(rePrintPaymentDebitIgnoreLines);
					op.setCenterText(true);
				}
			}
		}
		else if (event == ActionEvent.COMMITED_TRANSACTION) {
			if (rewardedTransaction) {
				runtime.panel.clearLink("Transaccion Premiada!", 1);
				rewardedTransaction = false;
			}
		}
		else if (event == ActionEvent.END_TRANSACTION) {
			// For each credit payment, the item at the same index supplies the sub-tender code and
			// amount. A mapped code adds one unit of that amount to the registry.
			if ( ( runtime.transaction.isAnySaleTransaction() || runtime.transaction.isAnyVoidTransaction() ) 
					&& subTenderRegistryRelationsMap != null && subTenderRegistryRelationsMap.size() > 0 && client.getPayments()!=null && client.getPayments().size()>0 )  {
				Item tender = null;
				for(int i = 0; i < client.getPayments().size(); i++){
					if(client.getPayments().getElement(i) instanceof PaymentCredit){
						tender = tenders.get(i);
						if (tender != null) {
			    			int subTenderCode = tender.subTenderCode;
			        		Object subTenderRegistryObj = null;
			        		subTenderRegistryObj = subTenderRegistryRelationsMap.get(new Integer(subTenderCode));
			        		if (subTenderRegistryObj != null) {
				        		long amount = tender.getAmt();
				        		int quantity = 1;
				        		int subTenderRegistry = ((Integer)subTenderRegistryObj).intValue();
				        		int code = subTenderRegistry/100;
				        		int subCode = subTenderRegistry%100;
				        		runtime.registry.add(code, subCode, quantity, amount);			
			        		}
			        	}
			    	}
				}
			}			
		}
		else if (event == ActionEvent.RESUME_AFTER_TOTAL) {
			// Resuming after total or clearing the transaction lets tenders be authorized again.
			authCanceled=false;
		}
		else if (event == ActionEvent.TRX_CLEAR) {
			authCanceled=false;
		}
		return EventResponse.ok();
	}

	/**
	 * A later call with the same tender code replaces the stored definition.
	 */
	public void init(RunTime runtime, Map printerDefinition, int tenderCode) {
		printerDefinitionMap.put(new Integer(tenderCode), printerDefinition);
	}

	/**
	 * Starts a fresh batch. Void transactions put the client in mode 3, all others in mode 1.
	 */
	public void beginTotal(RunTime runtime) {
		client.getPayments().reset();
		tenders.clear();
		if (runtime.transaction.isAnyVoidTransaction())
			client.setMode(3);
		else
			client.setMode(1);
	}

	@Override
	public boolean validateBeforeAmount(int name, RunTime runtime, Item item, String id) {
		return true;
	}

	@Override
	public boolean validate(int name, RunTime runtime, Item item, String id) {
		return true;	
	}

	/**
	 * Tries to initialize the handler lazily. A missing payment object is logged but accepted.
	 * Each failed check shows its message on the panel and returns false.
	 */
	@Override
	public boolean validateWithFinalAmount(int name, RunTime runtime, Item item, String id) {
		Log.group(getClass()).info("Switch::validate(" + item.getTenderDescription() +  ")");
		try {
			if(!SwitchEventHandler.getInstance().isInitialized() )
				SwitchEventHandler.getInstance().init(runtime, false);
			if(SwitchEventHandler.getInstance().isInitialized() ){
				Payment tender = (Payment)item.getAutorizationObject();
				if (tender == null) {
					Log.group(getClass()).warn("Cannot validate tender");
					return true;
				}
				// The amount sent excludes cash back; for example, an item of 10000 with 2000 cash
				// back sends 8000.
				tender.setValue("MontoTransaccion", item.getAmt()-item.getCashBack());
				if (tender instanceof PaymentCredit || tender instanceof PaymentDebit) {
					tender.setValue("TotalTransaccion", Math.abs(runtime.transaction.getAmt()));
					tender.setValue("MontoPropina",0);
				}
				// Sums this amount with queued items of the same payment class. For example, a
				// total of 10000 with 6000 already on credit rejects a new 5000 credit tender
				// (11000 > 10000).
				if ((tender instanceof PaymentRipley || tender instanceof PaymentCheque ||  tender instanceof PaymentCredit )
						&& ( getTotalAmountPerTender(tender , item.getAmt()) > Math.abs(runtime.transaction.getAmt()) ) ){
					runtime.panel.clearLink("MONTO SUPERIOR AL TOTAL", 1);
					return false;
				}

				if (tender instanceof PaymentCheque) {
					// When montoMaximo is positive and exceeded, the cheque is refused unless
					// overriding is configured and a supervisor approves.
					if(SwitchCheckTenderInput.montoMaximo>0 && item.getAmt() > SwitchCheckTenderInput.montoMaximo ) {
						ErrorCode rta = ErrorCode.invalidData();
						if(SwitchCheckTenderInput.permiteSuperarMontoMaximo ) {
							rta = Signs.supervisorAuthorization("Switch-Cheque");
						}
						if(!rta.isOk()) {
							runtime.panel.clearLink("MONTO SUPERIOR AL LIMITE", 1);
							return false;
						}
					}
					// Counts cheques of the same kind (al día or not) already entered; the +1 adds
					// this cheque. With a limit of 3 and 3 already entered, 4 > 3 is rejected.
					int cantidadCheques = SwitchCheckTenderInput.getNumberOfChecks(runtime,SwitchCheckTenderInput.isChequeAlDia(item));	
					Log.group(getClass()).info("Cantidad de Cheques Ingresado = "+cantidadCheques+" AlDia = "+SwitchCheckTenderInput.isChequeAlDia(item));					

					if( !SwitchCheckTenderInput.isChequeAlDia(item) && (cantidadCheques+1) > SwitchCheckTenderInput.limiteCantidadCheque ) {
						runtime.panel.clearLink("CANT. CHEQUES SUP AL LIMITE", 1);
						return false;
					}
					if( SwitchCheckTenderInput.isChequeAlDia(item) && (cantidadCheques+1) > SwitchCheckTenderInput.limiteCantidadChequeAlDia ) {
						runtime.panel.clearLink("CANT. CHEQUES SUP AL LIMITE", 1);
						return false;
					}
				}

				// Payments other than credit must pass the plan check.
				if(!(tender instanceof PaymentCredit)){
					if(!SwitchTenderInput.requierePlanes(tender,runtime,item)) {
						Log.group(getClass()).info("Switch::Validate Failed, planes no seleccionado");
						return false;
					}
				}

				// A plan with a positive minimum rejects smaller amounts.
				if(tender.getPlan() != null && tender.getPlan().getMinimunAmount()>0){
					if(item.getAmt()<tender.getPlan().getMinimunAmount()) {
						runtime.panel.clearLink("MONTO NO SUPERIOR A $ " + tender.getPlan().getMinimunAmount(), 1);
						return false;
					}
				}
				// checkInput may throw PaymentException; the catch below shows its message and
				// returns false.
				tender.checkInput();

				Log.group(getClass()).info("Switch::Tender Validated");
				return true;
			}
			// Reached when the lazy initialization failed.
			runtime.panel.clearLink("ERROR EN SWITCH", 1);

			Log.group(getClass()).error("Switch not init");
			return false;
		} catch (PaymentException e) {
			Log.group(getClass()).error(e);
			runtime.panel.clearLink( e.getMessage(),  1);
			return false;
		}
	}

	/**
	 * Resets authorized, because a newly added tender means any earlier batch result no longer
	 * covers all payments.
	 */
	public boolean authorize(int name, RunTime runtime, Item item, String id){
		Log.group(getClass()).info("Switch::Add()");

		if (authCanceled) {
			runtime.panel.clearLink( authCanceledErrorMsg,  1);
			return false;
		}

		if(!SwitchEventHandler.getInstance().isInitialized() )
			return false;

		try {
			authorized=false;

			Payment tender = (Payment)item.getAutorizationObject();

			// Only shows the PIN prompt when the payment requests one; it then adds the payment
			// once.
			requierePin(tender,runtime);
			addNewTenderOnly(tender,  item);

			return true;
		} catch (PaymentException e) {
			Log.group(getClass()).info(e);
			runtime.panel.clearLink( e.getMessage(),  1);
			return false;
		}
	}

	/**
	 * Compares by identity, so passing the same payment object again does not duplicate it in
	 * either list.
	 */
	private void addNewTenderOnly(Payment tender, Item item) throws PaymentException {
		boolean found = false;
		for(int i = 0; i<client.getPayments().size(); i++) {
			if(client.getPayments().getElement(i) == tender) {
				found = true;
				break;
			}
		}
		if(!found) {
			Log.group(getClass()).info("Switch::Add Tender");
			client.getPayments().add(tender);
			tenders.add(item);
		}
	}

	/**
	 * Returns ok with nothing to do when no payments are queued.
	 */
	public EventResponse authorizeAllTenders(RunTime runtime){
		Log.group(this.getClass()).info("Switch::authorizeAll()");
		EventResponse rsp = EventResponse.ok();
		if(client.getPayments().size()==0)
			return rsp;
		try {
			// Each failure that gets supervisor approval retries the whole batch; the loop ends on
			// success or on a refused re-authorization.
			while(true) {
				try {
					rewardedTransaction=false;
					client.getPayments().authorize();
					break;
				} catch (PaymentException e) {
					Item tender = null;
					// Finds the item for the failing payment by identity; tender stays null if
					// that payment is not in the list.
					for(int i = 0; i<client.getPayments().size(); i++) {
						if(client.getPayments().getElement(i) == e.getPayment()) {
							tender = tenders.get(i);
						}
					}

					if(reAuthorizeAllTenders(runtime, e.getPayment(), e.getMessage(), tender)) {
						Log.group(getClass()).info("Switch::Trying to re-authorize");
						// Records the approving supervisor on the item as CHKSUP.
						if (tender!=null)
							tender.addDataEntryValue(new InputResult("CHKSUP", "" + runtime.terminal.sup_pers));
					}
					else {
						Log.group(getClass()).info("Autorización Cancelada");
						authCanceled=true;
                        String message=e.getMessage();
						// Sets authCanceled so later authorize calls are blocked. It fails with
						// code 7 and the switch message, or a default text when that is null or
						// empty.
						return EventResponse.failed(7, message==null || message.length()<=0?"Autorización Cancelada":message);
					}
				}
			}
		}catch (Exception e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
			return EventResponse.failed(7, "ERROR EN SWITCH");
		}

		Log.group(getClass()).info("Switch::Payment Size = " + client.getPayments().size());
		// Copies the switch response fields into the matching items, applies cash back and
		// instalments, and registers the vouchers.
		for (int i = 0; i < client.getPayments().size(); i++) {
			Payment tender = client.getPayments().getElement(i);
			addDataEntry( tender, i, "Ultimos4Digitos", "ULTDIG");
			addDataEntry( tender, i, "MarcaTarjeta", "MARCA");
			addDataEntry( tender, i, "NumeroUnico", "TBKUNI");

			if(tender instanceof PaymentCheque) {
				addDataEntry( tender, i, "CodigoAutorizacion", "AUTORI");
			}
			if (tender instanceof PaymentDebit) {
				setCashBack(tender, runtime, i);
			}

			if (tender instanceof PaymentCredit) {
				setCuotas(tender, runtime, i);
			}

			if (tender != null) {
				// Looks up the printer definition by the item's tender code; without one, no
				// vouchers are registered for that payment.
				Map printerDefinition = printerDefinitionMap.get(new Integer(tenders.get(i).getTnd()));

				if (printerDefinition!=null) {
					SimpleValidationLine[] voucherPromocion = SimpleValidationLine.create(tender.getStringArray("VoucherPromocion"));
					SimpleValidationLine[] voucherCliente = SimpleValidationLine.create(tender.getStringArray("VoucherCliente"));
					SimpleValidationLine[] voucherComercio = SimpleValidationLine.create(tender.getStringArray("VoucherComercio"));

					if (voucherPromocion!=null && voucherPromocion.length>0)
						rewardedTransaction = true;

					// Source names take the form "<payment class>.VoucherX", which is what the
					// reprint handling in onEvent matches.
					runtime.validationMgr.addTemporaryValidation(tender.getClass().getName() + ".VoucherPromocion", voucherPromocion, (List)printerDefinition.get("VoucherPromocion"));
					runtime.validationMgr.addTemporaryValidation(tender.getClass().getName() + ".VoucherCliente", voucherCliente, (List)printerDefinition.get("VoucherCliente"));
					runtime.validationMgr.addTemporaryValidation(tender.getClass().getName() + ".VoucherComercio", voucherComercio, (List)printerDefinition.get("VoucherComercio"));
				}
				else
					Log.group(getClass()).error("Error de configuracion PrinterDefinition no esta asociado al tender: "+tenders.get(i).getTnd());
			}
		}
		Log.group(getClass()).info("Switch::Payments Authorized"); 
		authorized=true;
		return rsp;
	}


	/**
	 * Stores a field as a data entry on the item at tenderIndex, skipping null or empty values.
	 */
	private void addDataEntry(Payment tender, int tenderIndex, String fieldName, String idDataEntryName) {
		String fieldValue = tender.getStringValue(fieldName);
		if (null != fieldValue && fieldValue.length() > 0)
		{
			tenders.get(tenderIndex).addDataEntryValue(new InputResult(idDataEntryName, fieldValue));
		}
	}

	/**
	 * With an item of 10000 and MontoVuelto 2000, cash back becomes 2000, and the tender amount,
	 * pos and amt all become 12000. Change validation is turned off because the amount now
	 * includes cash back. Always returns true.
	 */
	private boolean setCashBack(Payment tender, RunTime runtime, int i) {
		int amount = tender.getIntValue("MontoVuelto");
		Log.group(getClass()).debug("MontoVuelto: "+amount);
		Item itemTender = tenders.get(i); 
		if(amount != 0) {
			runtime.panel.clearLink( "MONTO VUELTO " + Action.editLocalMoney(amount),  3);
			itemTender.setCashBack(amount);
			itemTender.setTenderAmount(itemTender.getAmt() + amount);
			itemTender.setPos(itemTender.getTenderAmount());
			itemTender.setAmt(itemTender.getTenderAmount());
			itemTender.setValidateTenderChange(false);
		} else {
			itemTender.setCashBack(0);
		}
		return true;
	}

	/**
	 * Only when the switch returns a non-zero instalment count: INTRST is "true" when TasaInteres
	 * is non-zero, and CUOTA holds the count.
	 */
	private void setCuotas(Payment tender, RunTime runtime, int i) {
		int cuotas = tender.getIntValue("NumeroCuotas");
		Log.group(getClass()).debug("NumeroCuotas: "+cuotas);
		if (cuotas!=0) {
			Item tenderItem = tenders.get(i);
			int tasaInteres = tender.getIntValue("TasaInteres");
			tenderItem.addDataEntryValue(new InputResult("INTRST", Boolean.toString(tasaInteres != 0)));
			tenderItem.addDataEntryValue(new InputResult("CUOTA", Integer.toString(cuotas)));
		}
	}

	/**
	 * Returns true only when the payment allows supervisor authorization, a supervisor approves,
	 * and any required authorization code is entered.
	 */
	private boolean reAuthorizeAllTenders(RunTime runtime, Payment tender, String message, Item tenderAsr) {
		if (tender != null && (tender.allowSupervisorAuthorize() )) {
			if ( tenderAsr != null ) {
				if (tender instanceof PaymentCheque) {
					String nroCheque="";
					// The cheque number comes from CHEQUE, or from CODSER when CHEQUE is blank.
					// The amount message below is shown for every payment type, cheques included.
					if (tenderAsr.getDataEntry("CHEQUE")!=null&&tenderAsr.getDataEntry("CHEQUE").trim().length() > 0) {
						nroCheque = tenderAsr.getDataEntry("CHEQUE");
					}
					if ( nroCheque==null || nroCheque.length()==0 ) {
						nroCheque = tenderAsr.getDataEntry("CODSER");
					}
					runtime.panel.showMessage(tenderAsr.getTenderDescription().trim() + " ("+nroCheque+")" + ": " + message, 1, true);
				}
				runtime.panel.showMessage(tenderAsr.getTenderDescription().trim() + " ($ " + tenderAsr.getAmt() + ")"+ ": " + message, 1, true);
			}
			ErrorCode rta=Signs.supervisorAuthorization(ID);
			if(rta.isOk()) {
				tender.setSupervisor(""+runtime.terminal.sup_pers);
				// The code is read from the NRO entry of the data entry configured by
				// reAutorizacionDataEntryId; cancelling that entry refuses the retry.
				if(tender.needAuthorizationCode()){
					DataEntry input = runtime.dataEntryMgr.getDataEntry(reAutorizacionDataEntryId);
					Item item = Item.create();
					if(input.execute(item)) {
						String code = item.getDataEntry("NRO");
						tender.setAuthorizationCode(code);
						return true;
					}
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Confirms the batch once; clearing authorized keeps a later cancel from touching confirmed
	 * payments.
	 */
	public void total(RunTime runtime) {
		if(SwitchEventHandler.getInstance().isInitialized() ){
			if(authorized) {
				Log.group(getClass()).info("Switch::total("+authorized+")");
				authorized=false;
				client.getPayments().confirm();
			}
		}
	}

	//Anulacion de transaccion
	public void voidAll(RunTime runtime, String id){
		// Cancels only an authorized batch that has not been confirmed.
		Log.group(getClass()).info("Switch::voidAll( "+authorized+" )");
		if(SwitchEventHandler.getInstance().isInitialized() ){
			if(authorized){
				authorized=false;
				client.getPayments().cancel();
			}
		}
	}

	public void voidTender(int name, RunTime runtime, Item item, String id) {
		Log.group(getClass()).info("Switch::voidTender()");
	}

	public void cancel(RunTime runtime) {
	}

	@Override
	public void configure(String path, Attributes dt) {
	}

	@Override
	public void configure(String path, Attributes dt, String param){
		// Numeric values are parsed with Integer or Long parsing, so a malformed value throws
		// NumberFormatException out of this method. Unknown paths are ignored.
		if(path.equals("ReAutorizacionDataEntryId")){
			int reAutorizacionDataEntryId = Integer.parseInt(param);
			SwitchAuthorization.reAutorizacionDataEntryId=reAutorizacionDataEntryId;
		}
		else if(path.equals("ChequeOffsetSugerenciaEnDias")) {
			int parsed = Integer.parseInt(param);
			SwitchCheckTenderInput.offsetPrimerCheque=parsed;
		}
		else if(path.equals("ChequeMontoMaximo")) {
			long monto = Long.parseLong(param);
			SwitchCheckTenderInput.montoMaximo=monto;
		}
		else if(path.equals("ChequeLimiteSugeridoEnDias")) {
			int parsed = Integer.parseInt(param);
			SwitchCheckTenderInput.limiteSugeridoCheque=parsed;
		}
		else if(path.equals("LimiteCantidadCheque")) {
			int parsed = Integer.parseInt(param);
			SwitchCheckTenderInput.limiteCantidadCheque=parsed;
		}
		else if(path.equals("LimiteCantidadChequeAlDia")) {
			int parsed = Integer.parseInt(param);
			SwitchCheckTenderInput.limiteCantidadChequeAlDia=parsed;
		}
		else if(path.equals("PermiteSuperarMontoMaximo")) {
			// The Boolean constructor yields true only for "true", ignoring case.
			boolean parsed = new Boolean(param);
			SwitchCheckTenderInput.permiteSuperarMontoMaximo=parsed;
		}
		else if(path.equals("ChequeLimiteAbsolutoEnDias")) {
			int parsed = Integer.parseInt(param);
			SwitchCheckTenderInput.limiteCheque=parsed;
		}
		else if(path.equals("RePrintPaymentDebitSkipLines")){
			int parsed = Integer.parseInt(param);
			rePrintPaymentDebitSkipLines = parsed;
		}
		else if(path.equals("RePrintPaymentCreditSkipLines")){
			int parsed = Integer.parseInt(param);
			rePrintPaymentCreditSkipLines = parsed;
		}
		else if(path.equals("RePrintPaymentCreditIgnoreLines")){
			rePrintPaymentCreditIgnoreLines = param;
		}
		else if(path.equals("RePrintPaymentDebitIgnoreLines")){
			rePrintPaymentDebitIgnoreLines = param;
		}
		else if(path.equals("AuthCanceledErrorMsg")){
			authCanceledErrorMsg = param;            
		}
		
		
	}

	/**
	 * Only shows the prompt when requestPin is true for a credit or debit payment; other payment
	 * types get no prompt.
	 */
	private void requierePin(Payment tender, RunTime runtime) {
		if (tender instanceof PaymentCredit)
			if (((PaymentCredit)tender).requestPin()) {
				runtime.panel.clearLink("CONFIRME EL MONTO E INGRESE EL PIN(ESC)", 1);
			}
		if (tender instanceof PaymentDebit)
			if (((PaymentDebit)tender).requestPin()) {
				runtime.panel.clearLink("CONFIRME EL MONTO E INGRESE EL PIN(ESC)", 1);
			}
	}

	/**
	 * Uses absolute values so that void transactions, whose amounts can be negative, compare
	 * against the absolute transaction total.
	 */
	private long getTotalAmountPerTender(Payment tender, long currentAmount) {
		long total = Math.abs(currentAmount);
		for (int i=0; i< tenders.size(); i++) {
			Item t = tenders.get(i);
			if ( t.getAutorizationObject().getClass().equals(tender.getClass()) ) {
				total = total+Math.abs(t.getAmt());
			}
		}
		return total;
	}
}
