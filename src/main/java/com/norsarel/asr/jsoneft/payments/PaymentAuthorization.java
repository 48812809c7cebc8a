/*
 * Connects a JSON EFT payment service to the POS tender flow. validate opens or reuses a block id,
 * asks for payment methods for the card number and amount, records the block's sequence and
 * attaches an AuthorizationData to the item. validateWithFinalAmount then sends a buy, or a return
 * when the transaction is a void, and on approval copies response fields into the item and queues
 * voucher validations. The block id and sequence live in a PS object persisted through the
 * runtime's transaction store. The block is closed when the transaction is almost committed and
 * cancelled when it resumes after total or is recovered at startup.
 */
package com.norsarel.asr.jsoneft.payments;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.DataEntry;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.FmtIo;
import com.norsarel.asr.IDataEntryReceptor;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.ITenderAuthorization;
import com.norsarel.asr.ITrxRecoveryEvent;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.Item;
import com.norsarel.asr.POSConfigurations;
import com.norsarel.asr.PayCards;
import com.norsarel.asr.PrinterDefinition;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.TxRelationship;
import com.norsarel.asr.Validation;
import com.norsarel.asr.ValidationMgr;
import com.norsarel.asr.ValidationWrapper;
import com.norsarel.asr.jsoneft.model.Bank;
import com.norsarel.asr.jsoneft.model.PaymentMethodField;
import com.norsarel.asr.jsoneft.model.Plan;
import com.norsarel.asr.jsoneft.model.Response;
import com.norsarel.asr.jsoneft.model.TicketToPrintEnum;
import com.norsarel.jutils.Log;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class PaymentAuthorization implements ITenderAuthorization, IPOSConfigure, IEventListener, ITrxRecoveryEvent {

	// Block state shared by every tender of one transaction. currentBlock is the block id and
	// sequence is the first sequence the service returned for that block.
	private static class PS implements Serializable {

		private String currentBlock = null;
		private String sequence = null;

		@Override
		public String toString() {
			return "C=" + currentBlock + ", S=" + sequence;
		}

		/**
		 * Persists through the runtime's shared transaction store. Each change to the fields must
		 * be followed by save() for trxRecoveryEvent to receive the current values.
		 */
		public void save() {
			RunTime.get();
			RunTime.transactionPersistent.save();
		}
		
		public void clear() {
			currentBlock = null;
			sequence = null;
			save();
		}
	}

	// One instance per authorizer. trxRecoveryEvent replaces it with the recovered object.
	private PS status = new PS();

	// The config fields are static, so every instance shares them; configure overwrites them from
	// XML elements.
	public static String configAuthorizationRejectedMessage = "RECHAZADA ";
	public static String configAvailablePlansMessage = "Planes disponibles";
	public static String configOptionMessage = "Opcion";
	public static String configMessageIngreseCuotas = "Seleccion las cuotas";
	public static String configMessageCuotas = "Cuotas";
	public static boolean configAllowCashBack = true;
	public static int configCashBackMultipleOf = 0;
	public static boolean configCashBackControlCash = false;
	// Validation codes queued in authorized when a tender has cashback above zero. Null or empty
	// means none are queued.
	public static List<Long> configValidationCashBack = null;
	public static int configSurchargeDecimalPlaces = 2;
	public static boolean configShowSpecialPlanInVoidTransaction = false;
	public static String configJsTarjetaBancaria = "js/TarjetaBancaria.js";
	public static String configJsTarjetaBancariaCliente = "js/TarjetaBancaria.js";
	// Id of the data entry run when the service answers with an issuer call. It must return the
	// manual authorization code under DE_MANUAL_AUTH.
	public static int configManualAuthDataEntry = 0;
	// Keyed by the Voucher attribute, so a repeated Voucher element replaces the earlier entry.
	public static Map<String, VoucherExclusion> voucherExclusion = new HashMap<String, VoucherExclusion>();

	// Set in init. Maps a station key to a List of PrinterDefinition; authorized compares the keys
	// in lower case against "cliente" and "comercio".
	private Map printerDefinition = null;
	private final List<Item> authorized = new ArrayList<Item>();

	private static final String DE_MANUAL_AUTH = "AUTCOD";
	// Filled on IMPORT_TRX_START and sent with returns; reset to empty at beginTotal.
	private String originalDate = "";
	private String originalTicket = "";

	@Override
	public void configure(String elementName, Attributes p) {
	}

	@Override
	public void configure(String elementName, Attributes p, String value) {
		// Element names match case-insensitively and unknown names are ignored. A non-numeric
		// value for an integer setting throws NumberFormatException from Integer.parseInt.
		if (elementName.equalsIgnoreCase("AuthorizationRejectedMessage")) {
			configAuthorizationRejectedMessage = value;
		} else if (elementName.equalsIgnoreCase("AvailablePlansMessage")) {
			configAvailablePlansMessage = value;
		} else if (elementName.equalsIgnoreCase("OptionMessage")) {
			configOptionMessage = value;
		} else if (elementName.equalsIgnoreCase("SurchargeDecimalPlaces")) {
			configSurchargeDecimalPlaces = Integer.parseInt(value);
		} else if (elementName.equalsIgnoreCase("ShowSpecialPlanInVoidTransaction")) {
			configShowSpecialPlanInVoidTransaction = Boolean.parseBoolean(value);
		} else if (elementName.equalsIgnoreCase("CashBackMultipleOf")) {
			configCashBackMultipleOf = Integer.parseInt(value);
		} else if (elementName.equalsIgnoreCase("CashBackControlCash")) {
			configCashBackControlCash = Boolean.parseBoolean(value);
		} else if (elementName.equalsIgnoreCase("JsTarjetaBancaria")) {
			configJsTarjetaBancaria = value;
		} else if (elementName.equalsIgnoreCase("VoucherExclusion")) {
			// Reads attributes rather than the element text. Minimum and Maximum default to 0, so
			// without a Maximum the range is [0,0] and only zero amounts can match.
			String voucher = p.getValue("Voucher");
			long minimum = POSConfigurations.getLongAttribute(p, "Minimum", 0L);
			long maximum = POSConfigurations.getLongAttribute(p, "Maximum", 0L);
			Set<Integer> subTenders = POSConfigurations.toIntSet(p.getValue("SubTenderList"));
			voucherExclusion.put(voucher, new VoucherExclusion(minimum, maximum, subTenders));
		} else if (elementName.equalsIgnoreCase("ValidationCashBack")) {
			configValidationCashBack = POSConfigurations.toLongList(value);
		} else if (elementName.equalsIgnoreCase("ManualAuthDataEntry")) {
			configManualAuthDataEntry = Integer.parseInt(value);
		}
	}

	// Always returns null, whichever events it handles.
	@Override
	public EventResponse onEvent(RunTime runtime, Object oTarget, ActionEvent eventCode, Object eventElement) {
		if (eventCode == ActionEvent.TRX_CLEAR) {

		}

		if (eventCode == ActionEvent.IMPORT_TRX_START) {
			TxRelationship.ImportData importData = (TxRelationship.ImportData) eventElement;
			// The imported transaction's date and number are kept for a later return request.
			originalDate = FmtIo.editDate(importData.getOriginalDate());
			originalTicket = String.valueOf(importData.getOriginalTrx());
		}

		// Closing or cancelling clears PS, so the next validate opens a new block.
		if (eventCode == ActionEvent.ALMOST_COMMITED_TRANSACTION) {
			blockClose();
		}

		if (eventCode == ActionEvent.RESUME_AFTER_TOTAL) {
			blockCancel();
		}

		return null;
	}

	@Override
	public void init(RunTime runtime, Map printerDefinition, int tenderCode) {
		this.printerDefinition = printerDefinition;
		// Events reach this instance only after init has registered it.
		RunTime.addEventListener(this);
	}

	@Override
	public void beginTotal(RunTime runtime) {
		// clear also persists the emptied PS, so a block left from an earlier total is dropped
		// without being closed or cancelled.
		clear();
	}

	private void clear() {
		authorized.clear();
		status.clear();
		originalDate = "";
		originalTicket = "";
	}

	@Override
	public void total(RunTime runtime) {
	}

	@Override
	public void cancel(RunTime runtime) {
		Log.group(this.getClass()).info("Cancel");
	}

	@Override
	public ErrorCode authorize(int ncrTenderNumber, RunTime rt, Item item, String serviceId) {
		return ErrorCode.ok();
	}

	@Override
	public ErrorCode validate(int ncrTenderNumber, RunTime rt, Item item, String serviceId) {
		Log.group(this.getClass()).info("Validate");
		ErrorCode ret = ErrorCode.ok();

		// Replaces any PayCards and authorization element the item already had.
		item.ecn = new PayCards();
		item.setAuthorizationElement(new AuthorizationData());

		// The first tender of a transaction creates the block id. Later tenders reuse it until the
		// block is closed, cancelled or cleared.
		if (status.currentBlock == null) {
			status.currentBlock = PaymentHelper.getUUID();
		}
		// A non-empty NRTARJ value becomes the card number; an empty one is sent as null.
		String nro = item.getDataEntry("NRTARJ");
		if (nro.length() > 0) {
			item.ecn.credit = nro;
		} else {
			item.ecn.credit = null;
		}
		// A null answer means the service could not be reached and yields ErrorCode.unavailable.
		Response rta = PaymentHelper.paymentRequest(status.currentBlock, "", item.getAmt(), null, null, null, item.ecn.credit);

		if (rta != null) {
			// Only the block's first answer sets the sequence. A null sequence is stored as "" so
			// later answers cannot overwrite it.
			if (status.sequence == null) {
				if (rta.paymentMethodResponse.sequence != null) {
					status.sequence = rta.paymentMethodResponse.sequence;
				} else {
					status.sequence = "";
				}
			}

			// Persisted before the approval check, so a recovery can cancel the block even after a
			// rejection.
			status.save();

			// processBuy later dereferences getSelectPlan(), so a plan must be set on this
			// AuthorizationData before validateWithFinalAmount runs.
			if (rta.isApproved()) {
				((AuthorizationData) item.getAuthorizationElement()).setSequence(rta.paymentMethodResponse.sequence);
				((AuthorizationData) item.getAuthorizationElement()).setPaymentResponse(rta.paymentMethodResponse);

				PaymentHelper.processJsonEFTResponse(item, rta, item.getAmt());
			} else {
				// A rejection shows the configured message and returns an error with no text of
				// its own.
				rt.panel.clearLink(configAuthorizationRejectedMessage, 1);
				ret = ErrorCode.createNoMessage();
			}
		} else {
			ret = ErrorCode.unavailable();
		}

		return ret;
	}

	@Override
	public ErrorCode validateWithFinalAmount(int ncrTenderNumber, RunTime rt, Item tender, String serviceId) {
		Log.group(this.getClass()).info("Validate With Final Amount");

		ErrorCode ret = ErrorCode.ok();

		// Relies on validate having attached the AuthorizationData and the PayCards. The final
		// amount stored in ecn.amount is what the buy or return sends.
		AuthorizationData authData = (AuthorizationData) tender.getAuthorizationElement();

		tender.ecn.amount = tender.getAmt();

		// The first attempt carries no manual authorization code.
		ret = processBuy(authData, tender, null);

		return ret;
	}

	@Override
	public ErrorCode validateBeforeAmount(int ncrTenderNumber, RunTime rt, Item tender, String serviceId) {
		return ErrorCode.ok();
	}

	@Override
	public void voidTender(int ncrTenderNumber, RunTime rt, Item item, String serviceId) {
	}

	@Override
	public void voidAll(RunTime rt, String serviceId) {
	}

	@Override
	public void trxRecoveryEvent(Object obj, int idServicio) {

		// A recovered PS replaces the current state and its open block is cancelled. Any other
		// object only leads to the state being cleared and persisted.
		if (obj instanceof PS) {
			status = (PS) obj;
			blockCancel();
		}
		status.clear();
	}

	@Override
	public ActionEvent recoveryInEvent() {
		// Recovery runs when the POS initializes.
		return ActionEvent.INIT_POS;
	}

	// nroAutorizacion is null on the first attempt and holds the manually entered code on a retry
	// after an issuer call.
	private ErrorCode processBuy(AuthorizationData authData, Item tender, String nroAutorizacion) {
		RunTime rt = RunTime.get();
		Response rta = null;

		// A void transaction sends a return for the original request key, date and ticket; any
		// other transaction sends a buy with amount, cashback, plan, currency and installments.
		if (rt.transaction.isAnyVoidTransaction()) {
			rta = PaymentHelper.returnn(status.currentBlock, status.sequence, authData.getPaymentResponse().requestKey, nroAutorizacion, tender.ecn.amount, originalDate,
					originalTicket, authData.getSelectPlan().id);

		} else {
			rta = PaymentHelper.buy(status.currentBlock, status.sequence, tender.ecn.amount, tender.ecn.cashBack, authData.getSelectPlan().id,
					new BigDecimal(tender.ecn.currency), new BigDecimal(authData.getSelectPlan().facilitiesPayments.intValue()), authData.getPaymentResponse().requiredInformation,
					authData.getPaymentResponse().requestKey, nroAutorizacion, tender.ecn.credit);
		}

		if (rta != null && rta.isApproved()) {
			return processBuyResponse(rta, authData, tender);

		} else if (rta != null && rta.isIssuerCall()) {
			DataEntry de = rt.dataEntryMgr.getDataEntry(configManualAuthDataEntry);
			if (de != null) {
				IDataEntryReceptor rep = de.execute();
				if (rep != null) {
					String nAutorizacion = rep.getDataEntry(DE_MANUAL_AUTH);
					return processBuy(authData, tender, nAutorizacion);
				} else {
					rt.panel.clearLink(configAuthorizationRejectedMessage, 1);
				}
			} else {
				rt.panel.clearLink(configAuthorizationRejectedMessage, 1);
			}
		}

		// The message adds the service's response text from the return or buy answer, matching the
		// void state; a null answer shows the bare message. Every path except approval ends with
		// an error that carries no text.
		if (rta != null && !rta.isApproved()) {
			if (rt.transaction.isAnyVoidTransaction()) {
				rt.panel.clearLink(configAuthorizationRejectedMessage + " - " + rta.returnResponse.responseMessage, 1);
			} else {
				rt.panel.clearLink(configAuthorizationRejectedMessage + " - " + rta.buyResponse.responseMessage, 1);
			}
		} else {
			rt.panel.clearLink(configAuthorizationRejectedMessage, 1);
		}

		return ErrorCode.createNoMessage();
	}

	// Stores the answer that matches the void state and copies its merchant and terminal ids into
	// the tender's ecn.
	private ErrorCode processBuyResponse(Response rta, AuthorizationData authData, Item tender) {
		ErrorCode ret = ErrorCode.ok();
		RunTime rt = RunTime.get();
		if (rt.transaction.isAnyVoidTransaction()) {
			authData.setResponse(rta.returnResponse);
			tender.ecn.storeNumber = rta.returnResponse.merchantID;
			tender.ecn.terminalNumber = rta.returnResponse.terminalID;
		} else {
			authData.setResponse(rta.buyResponse);
			tender.ecn.storeNumber = rta.buyResponse.merchantID;
			tender.ecn.terminalNumber = rta.buyResponse.terminalID;
		}

		ret = authorized(rt, tender);

		return ret;
	}

	// Does nothing when no block is open; otherwise closes it with the service and clears and
	// persists PS.
	private void blockClose() {

		Log.group(this.getClass()).info("About to send BlockClose: block=" + status.currentBlock + ", sequences=" + status.sequence);
		if (status.currentBlock != null) {
			Log.group(this.getClass()).info("Try to send BlockClose: block=" + status.currentBlock + ", sequences=" + status.sequence);
			PaymentHelper.blockClose(status.currentBlock, status.sequence);

			status.clear();
		}
	}

	// Same pattern as blockClose, but the service is told to cancel the block.
	private void blockCancel() {

		Log.group(this.getClass()).info("About to send BlockCancel: block=" + status.currentBlock + ", sequences=" + status.sequence);

		if (status.currentBlock != null) {
			Log.group(this.getClass()).info("Try to send BlockClose: block=" + status.currentBlock + ", sequences=" + status.sequence);
			PaymentHelper.blockCancel(status.currentBlock, status.sequence);

			status.clear();
		}
	}

	// Copies the authorization details into the item, then queues voucher validations per printer
	// definition and cashback validations per configured code.
	private ErrorCode authorized(RunTime rt, Item item) {
		ErrorCode ret = ErrorCode.ok();
		AuthorizationData authData = (AuthorizationData) item.getAuthorizationElement();
		
		Log.group(this.getClass()).info("JsonEft Approved");

		saveDataEntry(item);

		if (rt.transaction.isAnyVoidTransaction()) {
			item.ecn.authorizationCode = authData.getReturnResponse().authCode;
			item.ecn.accountCardNumberVoucher = authData.getReturnResponse().cardNumber;
			item.ecn.expirationDateVoucher = authData.getReturnResponse().cardExp;
		} else {
			item.ecn.authorizationCode = authData.getBuyResponse().authCode;
			item.ecn.accountCardNumberVoucher = authData.getBuyResponse().cardNumber;
			item.ecn.expirationDateVoucher = authData.getBuyResponse().cardExp;
		}

		Object[] keys = this.printerDefinition.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i].toString().toLowerCase();
			List defs = (List) this.printerDefinition.get(keys[i]);

			for (int j = 0; j < defs.size(); j++) {
				PrinterDefinition def = (PrinterDefinition) defs.get(j);

				// The code is one above the highest existing code at the moment each definition is
				// processed.
				int vCode = ValidationMgr.getInstance().getMaximumValidationCode() + 1;
				Validation validation = new Validation(vCode, def.getStation(), def.getPrintingPlace());
				validation.setMandatory(true);

				// Each validation gets its own copy of the item with a separately copied ecn.
				Item itemCopy = (Item) item.copy();
				itemCopy.ecn = item.ecn.copy();

				// A priority of zero or less falls back to 10.
				int priority = def.getPriority() > 0 ? def.getPriority() : 10;

				// Vouchers are queued only when the answer lists tickets to print. Key cliente
				// with CUSTOMER uses the customer script and comercio with MERCHANT uses the
				// merchant script. For other keys the Validation is built but never added.
				if (authData.getBuyResponse().ticketsToPrint != null) {
					List<TicketToPrintEnum> tickets = new ArrayList<TicketToPrintEnum>();
					tickets.addAll(Arrays.asList(authData.getBuyResponse().ticketsToPrint));
					
					Log.group(this.getClass()).info("JsonEft::Adding Validation Item=" + itemCopy + " Ecn=" + itemCopy.ecn+ " Ecn Index="+itemCopy.ecn.autorizationIndex);

					if (key.equals("cliente") && tickets.contains(TicketToPrintEnum.CUSTOMER)) {
						ValidationWrapper.addValidationJScript(validation, PaymentAuthorization.configJsTarjetaBancariaCliente, (String) keys[i]);
						ValidationMgr.getInstance().addTemporaryValidation(validation, itemCopy, priority);
					} else if (key.equals("comercio") && tickets.contains(TicketToPrintEnum.MERCHANT)) {
						ValidationWrapper.addValidationJScript(validation, PaymentAuthorization.configJsTarjetaBancaria, (String) keys[i]);
						ValidationMgr.getInstance().addTemporaryValidation(validation, itemCopy, priority);
					}
				}
			}
		}
		
		// Cashback validations use the original item, not a copy, with the fixed priority 10.
		if (PaymentAuthorization.configValidationCashBack != null && !PaymentAuthorization.configValidationCashBack.isEmpty() && item.ecn.cashBack > 0) {
			for (Long code : PaymentAuthorization.configValidationCashBack) {
				ValidationMgr.getInstance().addTemporaryValidation(code.intValue(), item, 10);
			}
		}

		return ret;
	}

	// Finds the bank whose id equals the selected plan's bank and returns its foreignIdentifier as
	// an Integer. Returns null when nothing matches or the data is missing. A non-numeric
	// identifier throws NumberFormatException, which is not caught here.
	private Integer getBankCode(AuthorizationData authData) {
		Plan currentInstallment = authData.getSelectPlan();
		
		if (authData != null && authData.getPaymentResponse() != null && currentInstallment != null){
			try {
				for (Bank bank : authData.getPaymentResponse().paymentMethod.banks) {
					if (bank.id.equals(currentInstallment.bank)) {
						return Integer.valueOf(bank.foreignIdentifier);
					}
				}
			} catch (NullPointerException npe) {
				Log.group(this.getClass()).info("Error processing BankCode");
				return null;
			}
		}
		return null;
	}

	// Writes the approval details into the item's data entries so later validations and vouchers
	// can read them.
	private void saveDataEntry(Item item) {
		AuthorizationData authData = (AuthorizationData) item.getAuthorizationElement();

		Plan currentInstallment = authData.getSelectPlan();
		PaymentMethodField creditCard = ((AuthorizationData) item.getAuthorizationElement()).getPaymentResponse().paymentMethod;

		item.replaceDataEntryValue(new InputResult("STONBR", "" + item.ecn.storeNumber));
		item.replaceDataEntryValue(new InputResult("TERNBR", "" + item.ecn.terminalNumber));

		item.ecn.approvalMode = authData.getBuyResponse().transactionResolutionMode;
		// Compared case-insensitively, so "online" and "ONLINE" both set onLine to true; any other
		// mode sets it to false.
		if (item.ecn.approvalMode.equalsIgnoreCase("ONLINE")) {
			item.ecn.onLine = true;
		} else {
			item.ecn.onLine = false;
		}
		
		Integer bankCode = getBankCode(authData);
		if(bankCode != null)
		{
			item.ecn.bankCardCode = getBankCode(authData);
			item.replaceDataEntryValue("BNKCODE", "" + item.ecn.bankCardCode);
		}
		
		// Each optional field below is written only when the answer carries it, so an earlier
		// value under the same name stays otherwise.
		if (authData.getBuyResponse().hostID != null) {
			item.replaceDataEntryValue("CODNOD", authData.getBuyResponse().hostID);
		}

		if (authData.getBuyResponse().authCode != null) {
			item.replaceDataEntryValue("CODAUT", authData.getBuyResponse().authCode);
		}

		if (authData.getBuyResponse().settlementBatchNumber != null) {
			item.replaceDataEntryValue("NROCUP", authData.getBuyResponse().settlementBatchNumber.toString());
		}
		
		// NROLOT is set only when the response carries an authTicket.
		if (authData.getBuyResponse().authTicket != null) {
			item.replaceDataEntryValue("NROLOT", authData.getBuyResponse().authTicket.toString());
		}
		
		if (currentInstallment != null) {
			int instlamentCode = 0;
			// The plan's foreignIdentifier must parse as an int, or Integer.parseInt throws.
			instlamentCode = Integer.parseInt(currentInstallment.foreignIdentifier);
			
			item.setInstallments(instlamentCode);
			
			if (authData.getBuyResponse().transactionFacilitiesPayments != null){
				item.replaceDataEntryValue(new InputResult("CUOTAS", "" + authData.getBuyResponse().transactionFacilitiesPayments));
			}

			item.replaceDataEntryValue(new InputResult("MONISO", "" + currentInstallment.currency));

			// PLAN and MARCA are written only when ShowSpecialPlanInVoidTransaction is enabled.
			if (configShowSpecialPlanInVoidTransaction) {
				item.replaceDataEntryValue(new InputResult("PLAN", "" + instlamentCode));
				item.replaceDataEntryValue(new InputResult("MARCA", "" + creditCard.id));
			}
		}
	}

	static class VoucherExclusion {

		private final long minimum;
		private final long maximum;
		private final Set<Integer> subTenderSet;

		public VoucherExclusion(long minimum, long maximum, Set<Integer> subTenderSet) {
			this.minimum = minimum;
			this.maximum = maximum;
			this.subTenderSet = subTenderSet;
		}

		/**
		 * The range check is inclusive and uses the absolute amount. With minimum 0 and maximum
		 * 5000, an amount of -3000 counts as 3000 and is excluded if the tender's subTenderCode is
		 * in the set.
		 */
		public boolean isExcluded(Item tender) {
			if (Math.abs(tender.getAmt()) >= this.minimum && 
				Math.abs(tender.getAmt()) <= this.maximum && 
				this.subTenderSet.contains(tender.subTenderCode)) {
				return true;
			}

			return false;
		}
	}
}
