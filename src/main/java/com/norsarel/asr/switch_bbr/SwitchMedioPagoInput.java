/*
 * Turns cashier input for one payment tender into a payment object from the cl.bbr.payment library
 * and attaches it to the tender item through a SwitchAuthorizationObject. executeInput is the
 * entry point: it resets the shared SwitchDataEntry and refills it from the input results, then
 * dispatches on this input's id. It either runs a validate/create pair or a card-reading method
 * that swipes a card and stores it for a later create step. Plan and installment menus, cashback
 * choice, amount limits and special promotion plans are set on the payment object and the item as
 * it is built. The item's authorization object is the shared state: setting null clears it, and a
 * non-null payment object at the end means success.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.payment.Cheque;
import cl.bbr.payment.MedioPago;
import cl.bbr.payment.MedioPagoException;
import cl.bbr.payment.PagoMovilPresto;
import cl.bbr.payment.PlanPago;
import cl.bbr.payment.TarjetaCMR;
import cl.bbr.payment.TarjetaCredito;
import cl.bbr.payment.TarjetaDebito;
import cl.bbr.payment.TarjetaInstitucion;
import cl.bbr.payment.TarjetaMasterPresto;
import cl.bbr.payment.TarjetaPresto;
import cl.bbr.payment.TarjetaRegalo;
import cl.bbr.payment.TarjetaRipley;
import cl.bbr.payment.ValeCheque;
import cl.bbr.swt.core.SwitchException;

import com.norsarel.asr.AccessHelper;
import com.norsarel.asr.Action;
import com.norsarel.asr.DataEntry;
import com.norsarel.asr.DataEntryMenuInput;
import com.norsarel.asr.FastLaneConfig;
import com.norsarel.asr.FmtIo;
import com.norsarel.asr.InputDataEntry;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.SpecialPlanPomotion;
import com.norsarel.asr.Tender;
import com.norsarel.asr.Transaction;
import com.norsarel.asr.ppl.ActionPpl;
import com.norsarel.asr.ppl.PplAuthorization;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Mask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;

import org.apache.log4j.Level;

/**
 * The class represents a payment input for the switch.
 * 
 * The created payment object (MedioPago) is stored in the item's
 * SwitchAuthorizationObject.
 */
public class SwitchMedioPagoInput extends InputDataEntry {
	/**
	 * Transaction numbers passed to Transaction.isTransactionNumber to tell kinds of miscellaneous
	 * transaction apart; together with the three below they pick the debit transaction type, the
	 * cheque type and the Presto collection flag.
	 */
	private static final String MISC_ADDITIONAL_DYS_COBRO_PRESTO = null;

	private static final String MISC_ADDITIONAL_DYS_REPACTAR_PRESTO = null;

	private static final String MISC_ADDITIONAL_DYS_TARJETA_REGALO = null;

	private static final String MISC_ADDITIONAL_DYS_RECAUDA_PRESTO = null;

	/**
	 * Renders the PPL authorization's original date as yyyyMMdd for traditional Presto voids in
	 * createTarjetaPrestoVoid.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * When false, leerTarjetaDebitoSPDH4 lets the cashier pick cashback at the register and adds
	 * it to the tender; when true it sends HANDLE_CASHBACK_IN_PINPAD instead of an amount.
	 */
	public static boolean configHandleChangeDueInPinpad = false;	
	/**
	 * Sentinel written to the debit card's montoVuelto in place of an amount when
	 * configHandleChangeDueInPinpad is true.
	 */
	private static final int HANDLE_CASHBACK_IN_PINPAD = -1;
		
	/**
	 * Result of reading the SWMTOP entry: "0", "1" and "2" map to TRADICIONAL, MOVIL and
	 * MASTERCARD; any other value, or a failed lookup, gives NONE.
	 */
	enum TipoOperacionPresto {
		NONE, TRADICIONAL, MOVIL, MASTERCARD
	}

    /**
     * Parsed input values for the current call; validate re-initializes and refills it on each
     * executeInput, and the create, read and validate methods take card number, RUT, tracks and
     * other fields from it.
     */
    private final SwitchDataEntry sw = new SwitchDataEntry();
	/**
	 * Set only when a Presto card was swiped in one of the PIN read methods; validate clears it
	 * each call, and addResults uses it to decide whether to publish SWCPIN, SWMSNT, SWMAST and
	 * SWSPD4.
	 */
	private boolean prestoConPin = false;

	/**
	 * Constructor.
	 * @param id
	 * @param inputOrder
	 */
	public SwitchMedioPagoInput(
			String id,
			Integer inputOrder) {
		super(id, inputOrder);
		// Initialized here so sw is usable before the first validate call, which initializes it
		// again.
		sw.init();
	}

	/**
	 * Shows a message in the txline.
	 * @param text message
	 */
	private void showMessage(String text) {
		// clearLink with 1 is used for the simple operator messages in this class.
		RunTime.get().panel.clearLink(text, 1);
	}

	/**
	 * Removes dataentry identified by id from the list.
	 * @param id
	 * @param list
	 */
	private void remove(String id, List<InputResult> list) {
		// Entries are matched with ==, comparing String references rather than contents.
		for(int i=0; i < list.size(); i++) {
			if (list.get(i).getID() == id) {
				list.remove(i);
			}
		}
	}
	
	/*
	 * Validates the data.
	 */
	private boolean validate(List dataEntryValues) {
		// Reset per call so a PIN flag or field from a previous tender does not carry into this
		// one; the method returns true for any input, so executeInput always goes on to dispatch.
		prestoConPin = false;
		sw.init();
		sw.process(dataEntryValues);		
		return true;
	}

	/**
	 * Presto.
	 * Validates TarjetaPresto related information.
	 * @return
	 */
	private boolean validateTarjetaPresto() {
		// A Presto tender cannot be built without a card number; the failure is only logged, and
		// executeInput then skips the Presto branch.
		if (sw.getNroTarjeta() == null) {
			Log.group(this.getClass()).error("Nro Tarjeta is null");
			return false;
		}
		return true;
	}
	
	/**
	 * Presto.
	 * Create TarjetaPresto
	 * @param tender
	 * @param actionResultList 
	 */
	private void createTarjetaPresto(Item tender, List actionResultList, MedioPago tarjeta) {
		// planOk stays true when a special plan is already attached; otherwise it takes the result
		// of the installment menu, and false abandons the card and clears the item.
		boolean planOk = true;
		
		Log.group(this.getClass()).info("Entering createTarjetaPresto");
		// subTenderCode
		try {
			// Derives subTenderCode from the card number through the matching card class; any
			// failure, such as a type string that does not parse, falls back to 0.
			String subTenderCodeStr=null;
			if (tarjeta instanceof TarjetaPresto) {
				subTenderCodeStr = TarjetaPresto.tipoTarjeta(SwitchUtil.getNroTarjeta(sw.getNroTarjeta()));
			} else {
				subTenderCodeStr = TarjetaMasterPresto.tipoTarjeta(SwitchUtil.getNroTarjeta(sw.getNroTarjeta()));
			}
			tender.subTenderCode = Integer.parseInt(subTenderCodeStr);
		} catch(Exception ex) {
			tender.subTenderCode = 0;
		}
		
		// A special plan already chosen for the tender fixes the credit type and installment count
		// directly, with no menus.
		if (tender.getSpecialPlan()!=null){
			tarjeta.setValue("tipoCredito",tender.getSpecialPlan().getEFTTransactionCode());
			tarjeta.setValue("numCuotas",tender.getSpecialPlanInstallment());
			tender.setInstallments(tender.getSpecialPlanInstallment());
		} else {
			// With no manual special plan amount the standard plan and installment menus run;
			// otherwise setInstallmentWithSpecialPlan merges the manual promotions into the
			// installment menu.
			if (getTotalManualPlanAmount(tender) ==0) {
				planOk = setInstallment(tarjeta, tender);
			} else {
				planOk = setInstallmentWithSpecialPlan(tarjeta, tender);
			}
		}	

		//verificar si existen los vueltos y si se cumplen, set cashback
		if (planOk){
		
			// Cashback options come from the card's getVueltos list; when the cashier picks one,
			// the tender amount becomes the transaction balance plus that cashback and change
			// validation is turned off. Example: balance 15000 and option 5000 give cashback 5000
			// and tender amount 20000. A negative choice leaves cashback at 0.
			if (sw.isPrestoConPin()
					&& tarjeta instanceof TarjetaPresto || tarjeta instanceof TarjetaMasterPresto) {
				long[] vueltos = null;
				if (tarjeta instanceof TarjetaPresto){
					vueltos = ((TarjetaPresto)tarjeta).getVueltos();
				} else {
					vueltos = ((TarjetaMasterPresto)tarjeta).getVueltos();
				}
				long vuelto = 0L;		
				if (vueltos!=null && vueltos.length>0) {
					int i = SwitchUtil.chooseVueltos(vueltos);
					//clear vuelto - set to zero because a cashback can exist in the ticket for the tender being used
					tender.setCashBack(0L);
					if (i>=0) {
						vuelto = vueltos[i];
						tender.setCashBack(vuelto);
						tender.setTenderAmount(RunTime.get().transaction.getBal()+vuelto);
						tender.setValidateTenderChange(false);
					}
				}
			}			
		
			// From here the fields sent to the host are filled: receipt number, cleaned card
			// number, RUT, read mode (2 when typed in, 1 when swiped) and, for manual tenders, the
			// authorization code the cashier entered under SWKEAU.
			tarjeta.setValue("nroBoleta", RunTime.get().terminal.getTransactionNumber());	
			if (sw.getNroTarjeta() != null) {
				String nroTarjeta = SwitchUtil.getNroTarjeta(sw.getNroTarjeta());
				tarjeta.setValue("numTarj", nroTarjeta);
			}
			if (sw.getRutWithDv() != null) {
				tarjeta.setValue("rut", sw.getRutWithDv());
			}
			tarjeta.setValue("modoLectura", sw.isManual() ? 2 : 1);
			if (tender.isTenderManual()) {
				tarjeta.setValue("prestoManual", "S");
				tarjeta.setValue("codAut", this.getDataEntryValue(actionResultList, "SWKEAU"));
			}
			
			Transaction trx = RunTime.get().transaction;
			// indicadorRecaudacion is 1 only for a miscellaneous transaction matching
			// MISC_ADDITIONAL_DYS_RECAUDA_PRESTO; every other case sends 0.
			if (trx.isMiscTransaccion()) {
				if (trx.isTransactionNumber(MISC_ADDITIONAL_DYS_RECAUDA_PRESTO)) {
					tarjeta.setValue("indicadorRecaudacion", 1);
				} else {
					tarjeta.setValue("indicadorRecaudacion", 0);
				}
			} else {
				tarjeta.setValue("indicadorRecaudacion", 0);
			}

			setMedioPago(tender, tarjeta);
			// The handler, when one is registered, is told about the new card together with the
			// RUT.
			if (SwitchPago.handler != null) {
				SwitchPago.handler.tenderCreated(tarjeta, sw.getRutWithDv());
			}			
		}else {
			Log.group(this.getClass()).info("Aborting transaction");
			// Clearing the item makes executeInput report failure for this tender.
			setMedioPago(tender, null);
		}		
	}
	
	/**
	 * Returns the total amount of the manual special plans for the tender.
	 * @param tender
	 * @return
	 */
	private int getTotalManualPlanAmount(Item tender) {
		// Sums getAmountPlan(null) over the manual special plans configured for the tender; an
		// empty array gives 0, which callers read as no special plans to offer.
		SpecialPlanPomotion plans[] = SwitchConfig.getInstance().getManualSpecialPlan(tender);
		int total=0;
		for (int i=0;i<plans.length;i++) {
			total += plans[i].getAmountPlan(null);
		}
		return total;
	}

	private String getDataEntryValue(List actionResultList, String id) {
		// Returns the result of the first entry whose ID equals id, or null when none does; used
		// to fetch the manual authorization code.
		for(int i=0; i<actionResultList.size(); i++) {
			InputResult result = (InputResult) actionResultList.get(i);
			if (result.getID().equals(id)) {
				return result.getResult();
			}
		}
		return null;
	}
	/**
	 * Reverso venta Presto.
	 * Create TarjetaPresto void
	 * @param tender
	 * @param tarjeta
	 */
	private void createTarjetaPrestoVoid(Item tender, MedioPago tarjeta) {
		Log.group(this.getClass()).info("Entering createTarjetaPrestoVoid");
		// Mobile and Lider MasterCard voids only need the original sale's unique number from the
		// input.
		if((tarjeta instanceof PagoMovilPresto) || (tarjeta instanceof TarjetaMasterPresto)) {
			tarjeta.setValue("NUT", sw.getNumeroUnico());
		} else {
			int cuotas=0;
			// Installment count of the original sale; a missing or non-numeric value counts as 0.
			// tipoPago is 1 for 0 installments and 2 otherwise, so "03" gives tipoPago 2.
			try {
				cuotas = Integer.parseInt(sw.getNroCuotas());
			} catch (Exception e) {
				cuotas = 0;
			}
			int tipoPago;
			if (cuotas == 0) {
				tipoPago = 1;
			} else {
				tipoPago = 2;
			}
			// The credit type for a traditional Presto void is fixed at 68 whatever plan the sale
			// used.
			tarjeta.setValue("tipoCredito", 68);
			tarjeta.setValue("numCuotas", sw.getNroCuotas());
			PplAuthorization auth = ((ActionPpl) Action.getByConfiguration(
						ActionPpl.class)).getPpl();
			// Original purchase date, in this order of preference: the value from the switch
			// input, then the PPL authorization's original date as yyyyMMdd, then the terminal
			// date run through a six-digit numeric mask with "20" in front.
			if (sw.getFechaOriginal() != null) {
				tarjeta.setValue("fechaCompraOriginal", sw.getFechaOriginal());
			} else if (auth.getOriginalDate() != null) {
				tarjeta.setValue("fechaCompraOriginal",
					dateFormat.format(auth.getOriginalDate()));
			} else {
				tarjeta.setValue("fechaCompraOriginal",
					"20" + Mask.applyNumericMask(RunTime.get().terminal.getDate(), "000000"));
			}
			String nroTarjeta = SwitchUtil.getNroTarjeta(sw.getNroTarjeta());
			tarjeta.setValue("numTarj", nroTarjeta);
			tarjeta.setValue("codAut", sw.getCodigoAutorizacion());
			tarjeta.setValue("tipoPago", tipoPago);
			if (sw.getRutWithDv() != null) {
				tarjeta.setValue("rut", sw.getRutWithDv());
			}
			if (tender.isTenderManual()) {
				tarjeta.setValue("prestoManual", "S");
			}
		}
		setMedioPago(tender, tarjeta);
	}

	/**
	 * Validates TarjetaRegalo.
	 * @return
	 */
	private boolean validateTarjetaRegalo() {
		if (sw.getNroTarjeta() == null) {
			Log.group(this.getClass()).error("Nro Tarjeta is null");
			return false;
		}
		// New-format gift cards are accepted on the card number alone; older ones also need a bar
		// code, and SwitchUtil.validateTarjetaRegalo must accept the pair.
		if (!SwitchUtil.isGiftCardNewFormat(SwitchUtil.getNroTarjeta(sw.getNroTarjeta()))) {
			if (sw.getCodigoBarra() == null) {
				Log.group(this.getClass()).error("Codigo barra is null");
				return false;
			}
			if(!SwitchUtil.validateTarjetaRegalo(sw.getNroTarjeta(), sw.getCodigoBarra())) {
				showMessage("Tarjeta No Valida, Key Incorrecta");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Create TarjetaRegalo
	 * @param tender
	 */
	private void createTarjetaRegalo(Item tender) {
		Log.group(this.getClass()).info("Entering createTarjetaRegalo");
		try {
			String barCode=null;
			String nroTarjeta=null;
			String nroTarjetaRegalo=null;

			//obtiene codigo barra de la lectora
			if(sw.getCodigoBarra() != null) {
				// The bar code is kept without its last character, so a 13-character code
				// contributes its first 12.
				barCode = sw.getCodigoBarra().substring(0, sw.getCodigoBarra().length() - 1);
			}

			//obtiene numero tarjeta leida de la swipe
			if(sw.getNroTarjeta() != null) {
				nroTarjeta = SwitchUtil.getNroTarjeta(sw.getNroTarjeta());
			}

			//obtiene el numero tarjeta que se va enviar al host dependiendo del formato, barra o swipe
			if(nroTarjeta != null && SwitchUtil.isGiftCardNewFormat(nroTarjeta)) {
				nroTarjetaRegalo = nroTarjeta;
			}else{
				if(barCode != null) {
					nroTarjetaRegalo=barCode;
				}
			}

			//si el numero tarjeta es nulo no valida por numero repetido
			if (nroTarjetaRegalo!=null){
				//validate duplicate
				for (int index=0;
						index<RunTime.get().transaction.getTenders().size();
						index++) {
					// Each earlier tender whose authorization object holds a TarjetaRegalo is
					// compared by codigoTarjeta; a match shows "Tarjeta Repetida" and returns
					// before any card is created.
					Tender t = RunTime.get().transaction.getTenders().get(index);
					if (t.getAutorizationObject() instanceof SwitchAuthorizationObject) {
						SwitchAuthorizationObject ao = (SwitchAuthorizationObject)
								t.getAutorizationObject();
						if(ao == null){
							continue;
						}
						MedioPago mp = ao.swMedioPago;
						if (mp instanceof TarjetaRegalo) {
							TarjetaRegalo tarjeta = (TarjetaRegalo) mp;
							if (tarjeta.stringValue("codigoTarjeta").equals(nroTarjetaRegalo)){
								RunTime.get().panel.clearLink("Tarjeta Repetida", 1);
								Log.group(this.getClass()).info("Tarjeta Repetida");
								return;
							}
						}
					}
				}
			}
			
			TarjetaRegalo tarjeta = new TarjetaRegalo();
			if (nroTarjetaRegalo != null) {
				tarjeta.setValue("codigoTarjeta", nroTarjetaRegalo);
			}
			// Expiry is sent as month followed by year, only when both parts were entered.
			if (sw.getFechaVencimientoYY() != null && sw.getFechaVencimientoMM() != null) {
				tarjeta.setValue("fechaVencimiento", sw.getFechaVencimientoMM() 
						+ sw.getFechaVencimientoYY());
			}
			// beginBatch runs on the handler right before the balance query; a MedioPagoException
			// from either shows the host message, or "Tarjeta bloqueada" when it has none, and
			// clears the item.
			try {
				SwitchPago.handler.beginBatch();
				tarjeta.consultar();
			} catch(MedioPagoException e) {
				String message;
                if (e.getMsg() != null && e.getMsg().length() > 0) {
                    message = e.getMsg();
				} else {
					message = "Tarjeta bloqueada";
				}
				RunTime.get().panel.clearLink(message, 1);
				setMedioPago(tender, null);
				Log.group(this.getClass()).info(message);
				return;
			}
			
			Log.group(this.getClass()).info("Respuesta Host "+tarjeta.stringValue("respuestaHost"));
			
			// A non-zero host response rejects the card, showing the host's text or "tarjeta no
			// existente".
			long state = new Long(tarjeta.longValue("respuestaHost")).longValue();
			if (state != 0) {
				String errorResponse = tarjeta.stringValue("glosaRespuestaHost");
				RunTime.get().panel.clearLink((errorResponse != null && 
						errorResponse.length()>0) ? errorResponse : "tarjeta no existente", 
						1);
				setMedioPago(tender, null);
				return;
			}
			// A status whose first letter is not 'A' rejects the card with a message chosen by
			// that letter, unknown letters getting a generic one; an empty or missing status
			// passes.
			if (tarjeta.stringValue("estadoTarjeta") != null && 
					tarjeta.stringValue("estadoTarjeta").length() > 0 &&
					tarjeta.stringValue("estadoTarjeta").charAt(0) != 'A') {
				if(tarjeta.stringValue("estadoTarjeta").charAt(0) == 'E') {
					RunTime.get().panel.clearLink("Bloqueada por extravio", 1);
				} else if(tarjeta.stringValue("estadoTarjeta").charAt(0) == 'D') {
					RunTime.get().panel.clearLink("Bloqueada por da\u00f1o", 1);
				} else if(tarjeta.stringValue("estadoTarjeta").charAt(0) == 'V') {
					RunTime.get().panel.clearLink("Tarjeta vencida", 1);
				} else if(tarjeta.stringValue("estadoTarjeta").charAt(0) == 'B') {
					RunTime.get().panel.clearLink("Tarjeta bloqueada", 1);
				} else if(tarjeta.stringValue("estadoTarjeta").charAt(0) == 'P') {
					RunTime.get().panel.clearLink("Pendiente de activacion", 1);
				} else {
					RunTime.get().panel.clearLink("Estado tarjeta no catalogado", 1);
				}
				setMedioPago(tender, null);
				return;	
			}
			// Shows the card's balance when the host returned one, then attaches the card.
			if(tarjeta.stringValue("monto") != null) {
				RunTime.get().panel.showMessage("Monto de la tarjeta: " + 
						tarjeta.stringValue("monto"), 3, true);
			}			
			setMedioPago(tender, tarjeta);
		} catch (SwitchException e) {
			Log.group(this.getClass()).info("Aborting when creating TarjetaRegalo: " + e);
			setMedioPago(tender, null);
		}
	}
	
	/**
	 * Validates TarjetaInstitucion.
	 * @return
	 */
	private boolean validateTarjetaInstitucion() {
		// Institution cards need no checks, so every input reaches createTarjetaInstitucion.
		return true;
	}
	
	/**
	 * Create TarjetaInstitucion
	 * @param tender
	 */
	private void createTarjetaInstitucion(Item tender) {
		Log.group(this.getClass()).info("Entering createTarjetaInstitucion");
		try {
			// Built with constructor argument 1, then given the value of sw.getTia() as card
			// number and the RUT when present.
			TarjetaInstitucion tarjeta = new TarjetaInstitucion(1);
			if (sw.getTia() != null) {
				tarjeta.setValue("numTarj", sw.getTia());
			}
			if (sw.getRutWithDv() != null) {
				tarjeta.setValue("rut", sw.getRutWithDv());
			}
			setMedioPago(tender, tarjeta);
		} catch (SwitchException e) {
			Log.group(this.getClass()).info("Aborting when creating TarjetaInstitucional: " + e);
			setMedioPago(tender, null);
		}
	}

	/**
	 * Validate TarjetaCredito.
	 * @return
	 */
	private boolean validateTarjetaCredito(Item tender) {
		Log.group(this.getClass()).info("Entering validateTarjetaCredito");
		// Checks the tender amount against limits stored earlier on the item's authorization
		// object; a limit of 0 means none is set, and an amount of 0 or an item with no card skips
		// the check. Example: maximum 100000 with amount 120000 shows the message and returns
		// false.
		boolean retVal = true;
		if (getMedioPago(tender) != null) {
			if (tender.getAmt() != 0) {
				long maximo = getMontoMaximo(tender);
				if (maximo != 0) {
					if (tender.getAmt() > maximo) {
						showMessage("Monto ingresado superior al lo permitido");
						retVal = false;
					}
				}
				long minimo = getMontoMinimo(tender);
				if (minimo != 0) {
					if (tender.getAmt() < minimo) {
						showMessage("Monto ingresado inferior al lo permitido");
						retVal = false;
					}
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Creates TarjetaCredito.
	 * @param tender
	 */
	private void createTarjetaCredito(Item tender) {
		Log.group(this.getClass()).info("Entering createTarjetaCredito");
		// Relies on a card stored earlier on the item, normally by leerTarjetaCredito; this step
		// only adds plan, installments and RUT, and clears the item when the menu is cancelled.
		if (getMedioPago(tender) != null) {
			TarjetaCredito tarjeta = (TarjetaCredito) getMedioPago(tender);
			if (setInstallment(tarjeta, tender) ) {
				if (sw.getRutWithDv() != null) {
					tarjeta.setValue("rut", sw.getRutWithDv());
				}
				setMedioPago(tender, tarjeta);	
			} else {
				setMedioPago(tender, null);				
			}
		} else {
			Log.group(this.getClass()).info("Error in createTarjetaCredito");			
		}
	}
	
	/**
	 * Returns MedioPago object stored in the item.
	 * @param tender
	 * @return
	 */
	private MedioPago getMedioPago(Item tender) {
		// Returns null both when the item has no authorization object and when it holds one of
		// another type.
		if (tender.getAutorizationObject() instanceof SwitchAuthorizationObject) {
			return ((SwitchAuthorizationObject) tender.getAutorizationObject()).swMedioPago;
		}
		return null;
	}
	
	private boolean leerTarjetaCredito(Item tender) {
		// Swipes a credit card and stores it on the item for a later TarjetaCredito step; it
		// returns false with a message when the card type is not 1, or when the card asks for its
		// last four digits and the cashier's entry is empty or differs.
		Log.group(this.getClass()).info("Entering leerTarjetaCredito");
		try{
			TarjetaCredito tarjeta = new TarjetaCredito();
			showMessage("Deslice tarjeta TBK CREDITO");
			SwitchUtil.showWarningMessage("Deslice la Tarjeta");
			tarjeta.leerTarjeta();
			SwitchUtil.clearWarningMessage();

			//valida tipo de la tarjeta
			if (tarjeta.getTipoTarjeta()!= 1){
				showMessage("Tarjeta inválida");
				return false;
			}

			if (tarjeta.pedirCuatroDigitos()) {
				String ultimoDigitos = SwitchUtil.chooseLastDigit();
				String cuatroDigitos = tarjeta.getCuatroDigitos();
				if ("".equals(ultimoDigitos) || !cuatroDigitos.equals(ultimoDigitos)) {
					showMessage("Tarjeta inválida");
					return false;
				}
			}

			setMedioPago(tender, tarjeta);
			return true;
		}catch(SwitchException e){
			// SwitchException clears the item; a MedioPagoException only shows its message and
			// leaves the item as it was.
			Log.group(this.getClass()).info("Aborting when creating leerTarjetaCredito: " + e);
			SwitchUtil.clearWarningMessage();
			setMedioPago(tender, null);
			return false;
		} catch (MedioPagoException e) {
			Log.group(this.getClass()).info("MedioPagoException: " + e);
			SwitchUtil.clearWarningMessage();
			showMessage(e.getMsg());
			return false;
		}catch (Exception e) {
			//ReadCardException is matched by class name
			if(e.getClass().getSimpleName().equals("ReadCardException")) {
				Log.group(this.getClass()).info("ReadCardException: " + e);
				SwitchUtil.clearWarningMessage();
				showMessage(e.toString());
			}
		}
		// Any exception other than those handled above ends here with false.
		return false;
	}

	private boolean leerTarjetaCreditoSPDH4(Item tender) {
		// SPDH4 variant: purchase, donation, tip and cashback amounts are loaded into the card
		// before the swipe, and the typed last four digits are stored as cuatroDigitos rather than
		// compared here.
		Log.group(this.getClass()).info("Entering leerTarjetaCreditoSPDH4");
		try{
			TarjetaCredito tarjeta = new TarjetaCredito();
			Transaction trx = RunTime.get().transaction;
			if (trx.isAnyVoidTransaction()) {
				// For a 12000 void, montoCompra becomes -12000; the original unique number from
				// SwitchPago is passed only when present.
				if (SwitchPago.numeroUnicoOriginal != null)
					tarjeta.setValue("numeroUnicoOriginal", SwitchPago.numeroUnicoOriginal);
				//En void de tarjeta recibira el monto con signo (-)
				tarjeta.setValue("montoCompra", -trx.getAmt());
			}else{
				tarjeta.setValue("montoCompra", tender.getAmt());
			}
			// Donation and cashback come from the tender; tip is always 0.
			tarjeta.setValue("montoDonacion", tender.getDonation());
			tarjeta.setValue("montoPropina", 0);
			tarjeta.setValue("montoVuelto", tender.getCashBack());
			showMessage("Deslice tarjeta TBK CREDITO");
			SwitchUtil.showWarningMessage("Deslice la Tarjeta");
			tarjeta.leerTarjeta();
			SwitchUtil.clearWarningMessage();

			//valida tipo de la tarjeta
			if (tarjeta.getTipoTarjeta()!= 1){
				showMessage("Tarjeta inválida");
				return false;
			}
			//guarda el rut
			if (sw.getRutWithDv() != null)
				tarjeta.setValue("rut", sw.getRutWithDv());

			//pide 4 digitos si no es anulacion
			if (!trx.isAnyVoidTransaction()) {
				// Voids skip the four-digit prompt.
				if (tarjeta.pedirCuatroDigitos()) {
					String ultimoDigitos = SwitchUtil.chooseLastDigit();
					tarjeta.setValue("cuatroDigitos", ultimoDigitos);
				}
			}

			setMedioPago(tender, tarjeta);
			return true;
		}catch(SwitchException e){
			Log.group(this.getClass()).info("Aborting when creating leerTarjetaCreditoSPDH4: " + e);
			SwitchUtil.clearWarningMessage();
			setMedioPago(tender, null);
			return false;
		} catch (MedioPagoException e) {
			Log.group(this.getClass()).info("MedioPagoException: " + e);
			SwitchUtil.clearWarningMessage();
			showMessage(e.getMsg());
			return false;
		}catch (Exception e) {
			//ReadCardException is matched by class name
			if(e.getClass().getSimpleName().equals("ReadCardException")) {
				Log.group(this.getClass()).info("ReadCardException: " + e);
				SwitchUtil.clearWarningMessage();
				showMessage(e.toString());
			}
		}
		return false;
	}

	/**
	 * Validates TarjetaDebito.
	 * @return
	 */
	private boolean validateTarjetaDebito() {
		return true;
	}
	
	/**
	 * Create TarjetaDebito
	 * @param tender
	 */
	private void createTarjetaDebito(Item tender) {
		Log.group(this.getClass()).info("Entering createTarjetaDebito");
		if (getMedioPago(tender) != null) {
			TarjetaDebito tarjeta = (TarjetaDebito) getMedioPago(tender);
			if (sw.getRutWithDv() != null) {
				tarjeta.setValue("rut", sw.getRutWithDv());
			}
			long vueltos[] = tarjeta.getVueltos();
			long vuelto = 0L;
			if (vueltos!=null && vueltos.length>0) {
				int i = SwitchUtil.chooseVueltos(vueltos);
				tender.setCashBack(0L);
				if (i>=0) {
					vuelto = vueltos[i];
					tender.setCashBack(vuelto);
					tender.setTenderAmount(RunTime.get().transaction.getBal()+vuelto);
					tender.setValidateTenderChange(false);
				}
			}
			setMedioPago(tender, tarjeta);
		} else {
			Log.group(this.getClass()).info("Error in createTarjetaDebito");			
		}
	}

	private boolean leerTarjetaDebito(Item tender) {
		// Debit read for a later TarjetaDebito step. tipoTransaccion is chosen before the swipe:
		// R, P or G for the matching miscellaneous numbers, M for other miscellaneous transactions
		// and for voids, V for ordinary sales. The card type must be 2.
		Log.group(this.getClass()).info("Entering leerTarjetaDebito");
		try{
			TarjetaDebito tarjeta = new TarjetaDebito();
			Transaction trx = RunTime.get().transaction;
			if (trx.isMiscTransaccion()) {
				if (trx.isTransactionNumber(MISC_ADDITIONAL_DYS_RECAUDA_PRESTO)) {
					tarjeta.setValue("tipoTransaccion", "R");
				} else {
					if (trx.isTransactionNumber(MISC_ADDITIONAL_DYS_COBRO_PRESTO) ||
							trx.isTransactionNumber(MISC_ADDITIONAL_DYS_REPACTAR_PRESTO)) {
						tarjeta.setValue("tipoTransaccion", "P");
					} else {
						if (trx.isTransactionNumber(MISC_ADDITIONAL_DYS_TARJETA_REGALO)) {
							tarjeta.setValue("tipoTransaccion", "G");
						} else {
							tarjeta.setValue("tipoTransaccion", "M");
						}
					}
				}
			} else {
				if (!trx.isAnyVoidTransaction()) {
					tarjeta.setValue("tipoTransaccion", "V");
				} else {
					tarjeta.setValue("tipoTransaccion", "M");
				}
			}
			showMessage("Deslice tarjeta TBK DEBITO");
			SwitchUtil.showWarningMessage("Deslice la Tarjeta");
			tarjeta.leerTarjeta();
			SwitchUtil.clearWarningMessage();			
			//valida tipo de la tarjeta
			if (tarjeta.getTipoTarjeta()!= 2){
				showMessage("Tarjeta inválida");
				return false;
			}
			if (tarjeta.pedirCuatroDigitos()) {
				String ultimoDigitos = SwitchUtil.chooseLastDigit();
				// Same last-four check as the credit read: an empty entry or a mismatch rejects
				// the card.
				String cuatroDigitos = tarjeta.getCuatroDigitos();
				if ("".equals(ultimoDigitos) || !cuatroDigitos.equals(ultimoDigitos)) {
					showMessage("Tarjeta inválida");
					return false;
				}
			}
			setMedioPago(tender, tarjeta);
			return true;
		}catch(SwitchException e){
			Log.group(this.getClass()).info("Aborting when creating leerTarjetaDebito: " + e);
			setMedioPago(tender, null);
			return false;
		} catch (MedioPagoException e) {
			showMessage(e.getMsg());
			return false;
		}catch (Exception e) {
			//ReadCardException is matched by class name
			if(e.getClass().getSimpleName().equals("ReadCardException")) {
				Log.group(this.getClass()).info("ReadCardException: " + e);
				SwitchUtil.clearWarningMessage();
				showMessage(e.toString());
			}
		}
		return false;
	}

	private boolean leerTarjetaDebitoSPDH4(Item tender) {
		Log.group(this.getClass()).info("Entering leerTarjetaDebitoSPDH4");
		try{
			TarjetaDebito tarjeta = new TarjetaDebito();
			Transaction trx = RunTime.get().transaction;
			// Transaction type letters follow the same rules as leerTarjetaDebito.
			if (trx.isMiscTransaccion()) {
				if (trx.isTransactionNumber(MISC_ADDITIONAL_DYS_RECAUDA_PRESTO)) {
					tarjeta.setValue("tipoTransaccion", "R");
				} else {
					if (trx.isTransactionNumber(MISC_ADDITIONAL_DYS_COBRO_PRESTO) ||
							trx.isTransactionNumber(MISC_ADDITIONAL_DYS_REPACTAR_PRESTO)) {
						tarjeta.setValue("tipoTransaccion", "P");
					} else {
						if (trx.isTransactionNumber(MISC_ADDITIONAL_DYS_TARJETA_REGALO)) {
							tarjeta.setValue("tipoTransaccion", "G");
						} else {
							tarjeta.setValue("tipoTransaccion", "M");
						}
					}
				}
			} else {
				if (!trx.isAnyVoidTransaction()) {
					tarjeta.setValue("tipoTransaccion", "V");
				} else {
					tarjeta.setValue("tipoTransaccion", "M");
				}
			}
			
			//el vuelto se elige en la caja si no se maneja en el pinpad
			if (configHandleChangeDueInPinpad == false) {
				// obtiene los vueltos desde config
				long vueltos[] = tarjeta.getVueltos();
				long vuelto = 0L;
				// Cashback is reset to 0 first; a chosen option is added to both the tender's
				// amount and pos value, and the transaction total is recomputed. Example: tender
				// 10000 and option 2000 give amount 12000 and cashback 2000, so montoCompra below
				// is 10000 and montoVuelto 2000.
				tender.setCashBack(0L);
				if (vueltos != null && vueltos.length > 0) {
					int i = SwitchUtil.chooseVueltos(vueltos);
					if (i >= 0) {
						vuelto = vueltos[i];
						// cashback esta como monto independiente
						tender.setCashBack(vuelto);
						// actualiza el monto de la tarjeta
						tender.setPos(tender.getAmt() + tender.getCashBack());
						tender.setAmt(tender.getAmt() + tender.getCashBack());
						RunTime.get().transaction.updateTotal();
						tender.setValidateTenderChange(false);
					}
				}
				tarjeta.setValue("montoVuelto", tender.getCashBack());
			} else {
				// flag, indica que el vuelto se maneja en pinpad
				tarjeta.setValue("montoVuelto", HANDLE_CASHBACK_IN_PINPAD);
			}
			
			// montoCompra excludes cashback, so the purchase amount stays what it was before
			// cashback was added.
			tarjeta.setValue("montoCompra", tender.getAmt() - tender.getCashBack());
			tarjeta.setValue("montoDonacion", tender.getDonation());
			tarjeta.setValue("montoPropina", 0);
			showMessage("Deslice tarjeta TBK DEBITO");
			SwitchUtil.showWarningMessage("Deslice la Tarjeta");
			tarjeta.leerTarjeta();
			SwitchUtil.clearWarningMessage();			
			//valida tipo de la tarjeta
			if (tarjeta.getTipoTarjeta()!= 2){
				showMessage("Tarjeta inválida");
				return false;
			}
			//guarda el rut
			if (sw.getRutWithDv() != null)
				tarjeta.setValue("rut", sw.getRutWithDv());
			// Four digits are taken here on every transaction, voids included, and stored as
			// cuatroDigitos without comparison.
			if (tarjeta.pedirCuatroDigitos()) {
				String ultimoDigitos = SwitchUtil.chooseLastDigit();
				tarjeta.setValue("cuatroDigitos", ultimoDigitos);
			}
			setMedioPago(tender, tarjeta);
			return true;
		}catch(SwitchException e){
			Log.group(this.getClass()).info("Aborting when creating leerTarjetaDebitoSPDH4: " + e);
			setMedioPago(tender, null);
			return false;
		} catch (MedioPagoException e) {
			showMessage(e.getMsg());
			return false;
		}catch (Exception e) {
			//ReadCardException is matched by class name
			if(e.getClass().getSimpleName().equals("ReadCardException")) {
				Log.group(this.getClass()).info("ReadCardException: " + e);
				SwitchUtil.clearWarningMessage();
				showMessage(e.toString());
			}
		}
		return false;
	}
	
	/**
	 * Returns true when user swipe Presto card.
	 * @return
	 */
	private boolean leerTarjetaPrestoConPin(boolean isPrestoLiderMasterCard) {		
		// When tipoAvance is 3 it returns true without reading a card and prestoConPin stays
		// false; otherwise it swipes a Presto or Lider MasterCard card, stores the track in sw and
		// sets prestoConPin. A MedioPagoException shows its message, and any failure returns
		// false.
		try {
			//Tipo avance - Tarjeta Presto
			if (sw.getTipoAvance()!=3) {
				// read the card
				String msg = "Deslice Tarjeta";
				if (!isPrestoLiderMasterCard) msg = msg + " Presto";
				showMessage(msg);
				SwitchUtil.showWarningMessage("Deslice la Tarjeta");
				String nroTarjeta=null;
				if (isPrestoLiderMasterCard){
					// Lider MasterCard reads here pass 0 as amount; the SPDH4 variant passes the
					// real amount.
					nroTarjeta = TarjetaMasterPresto.leerTarjeta(0);
				} else {
					nroTarjeta = TarjetaPresto.leerTarjeta();
				}
				sw.setLiderMasterCard(isPrestoLiderMasterCard);
				sw.setTrack2(nroTarjeta);
				// The raw track is kept as both track2 and card number; SwitchUtil.getNroTarjeta
				// extracts the number from it where needed.
				sw.setNroTarjeta(sw.getTrack2());
				SwitchUtil.clearWarningMessage();
				prestoConPin = true;
			}
			return true;
		} catch (MedioPagoException e) {
			Log.group(this.getClass()).info("TarjetaPresto::Error: " + e.getMsg());
			RunTime.get().panel.clearLink(e.getMsg(), 1);
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
		return false;
	}
	
	/**
	 * Returns true when user swipe Presto card.
	 * @return
	 */
	private boolean leerTarjetaPrestoConPinSPDH4(boolean isPrestoLiderMasterCard, int monto, Item tender) {		
		try {
			//Tipo avance - Tarjeta Presto
			if (sw.getTipoAvance()!=3) {
				// read the card
				String msg = "Deslice Tarjeta";
				if (!isPrestoLiderMasterCard) msg = msg + " Presto";
				String nroTarjeta=null;
				// When a tender with code 10 already exists, the cashier is asked with
				// getMessagePresto instead of swiping again; a reply of 1 returns false, any other
				// reply reuses that tender's PMTRK2 track.
				if (isPrestoCardInTransaction()) {
					int rta = RunTime.get().panel.clearLink(SwitchConfig.getInstance().getMessagePresto(), 3);
					if ( rta == 1 ) {
						return false;
					}
					Tender t = getTenderPresto();
					nroTarjeta = t.getDataEntry("PMTRK2");
				} else {
					showMessage(msg);
					SwitchUtil.showWarningMessage("Deslice la Tarjeta");
					if (isPrestoLiderMasterCard)
						nroTarjeta = TarjetaMasterPresto.leerTarjeta(monto);
					else
						nroTarjeta = TarjetaPresto.leerTarjeta(monto);
				}
				sw.setLiderMasterCard(isPrestoLiderMasterCard);
				sw.setTrack2(nroTarjeta);
				sw.setNroTarjeta(sw.getTrack2());
				// The track is also saved as PMTRK2 on this tender, which is where a later call
				// finds it when reusing the card.
				tender.addDataEntryValue(new InputResult("PMTRK2",nroTarjeta,false));
				SwitchUtil.clearWarningMessage();
				prestoConPin = true;
			}
			return true;
		} catch (MedioPagoException e) {
			Log.group(this.getClass()).info("TarjetaPresto::Error: " + e.getMsg());
			RunTime.get().panel.clearLink(e.getMsg(), 1);
		} catch (Exception e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
		return false;
	}

	private boolean isPrestoCardInTransaction() {
		// Same tender-code test as getTenderPresto; true on the first tender whose code is 10.
		for (Tender t : RunTime.get().getTenderList()) {
			if (t.getTenderCode() == 10) {
				return true;
			}
		}
		return false;
	}
	
	private Tender getTenderPresto() {
		// Returns the first tender with code 10, or null; the caller checks
		// isPrestoCardInTransaction first.
		for (Tender t : RunTime.get().getTenderList()) {
			if (t.getTenderCode() == 10) {
				return t;
			}
		}
		return null;
	}
	
	private boolean leerTarjetaPresto(Item tender, boolean isPrestoLiderMasterCard) {		
		// Validates the card number from sw with the card class, then lets
		// SwitchUtil.leerTarjetaPresto collect the rest of the card data into sw, asking four
		// digits when the card requires it. Only success stores the card; every other path, an
		// invalid number included, clears the item and returns false.
		Log.group(this.getClass()).info("Entering leerTarjetaPresto");
		try {
			boolean tarjetaValid = false;
			if(isPrestoLiderMasterCard) {
				tarjetaValid = TarjetaMasterPresto.validaTarjeta(SwitchUtil.getNroTarjeta(
							sw.getNroTarjeta()));
			} else {
				tarjetaValid = TarjetaPresto.validaTarjeta(SwitchUtil.getNroTarjeta(
							sw.getNroTarjeta()));
			}
			if (!tarjetaValid) {
				RunTime.get().panel.clearLink("TARJETA INVALIDA", 1);
			} else {
				MedioPago tarjeta = null;
				boolean pedirCuatroDigitos = false;
				if(isPrestoLiderMasterCard) {
					tarjeta = new TarjetaMasterPresto();
					pedirCuatroDigitos = ((TarjetaMasterPresto)tarjeta).pedirCuatroDigitos();
				} else {
					tarjeta = new TarjetaPresto();
					pedirCuatroDigitos = ((TarjetaPresto)tarjeta).pedirCuatroDigitos();
				}
				if (SwitchUtil.leerTarjetaPresto(sw, pedirCuatroDigitos)) {
					if(isPrestoLiderMasterCard) {
						// Lider MasterCard cards take their pin16 from the card class's BIN,
						// stored in sw first.
						sw.setPin(TarjetaMasterPresto.getBin());
						tarjeta.setValue("pin16", sw.getPin());
					}	
					if (sw.getCodigoAutorizacion() != null) {
						tarjeta.setValue("codServicio", sw.getCodigoAutorizacion());
					}
					if (sw.getCvv() != null) {
						tarjeta.setValue("cvv12", sw.getCvv());
					}
					if (sw.getFechaVencimientoMM() != null) {
						tarjeta.setValue("fechaVencimiento", sw.getFechaVencimientoMM());
					}
					setMedioPago(tender, tarjeta);
					return true;
				}
			}		
		}catch (SwitchException e) {
			Log.group(this.getClass()).info("Aborting when creating leerTarjetaPresto: " + e);
		}
		setMedioPago(tender, null);
		return false;
	}

	/**
	 * Validates ValeCheque.
	 * @return
	 */
	private boolean validateValeCheque() {
		// When only a bar code is given, its first three characters are the company and the rest
		// the folio: "123456789" gives company "123" and folio "456789". A folio is required to
		// continue.
		if (sw.getCodigoBarra() != null) {
			if (sw.getFolio() == null && sw.getEmpresa() == null) {
				sw.setEmpresa(sw.getCodigoBarra().substring(0, 3));
				sw.setFolio(sw.getCodigoBarra().substring(3));
			}
		}
		return (sw.getFolio()!=null);
	}
	
	/**
	 * Create ValeCheque.
	 * @param tender
	 */
	private void createValeCheque(Item tender) {
		Log.group(this.getClass()).info("Entering createValeCheque");
		ValeCheque tarjeta = null;
		try {
			tarjeta = new ValeCheque();
			if (sw.getFolio() != null) {
				tarjeta.setValue("numeroVale", sw.getFolio());
			}
			if (sw.getEmpresa() != null) {
				tarjeta.setValue("codigoEmpresa", sw.getEmpresa());
			}
			SwitchUtil.showWarningMessage("Esperando Respuesta");
			tarjeta.consultar();
			SwitchUtil.clearWarningMessage();
			// The host query supplies monto, which replaces the tender amount.
			tender.setTenderAmount(tarjeta.longValue("monto"));
			RunTime.get().panel.showMessage("Monto del ValeCheque es igual a "+tender.getTenderAmount(),
					3,true);
			setMedioPago(tender, tarjeta);
			return;
		} catch(SwitchException e) {
			Log.group(this.getClass()).info("Aborting when creating createValeCheque: " + e);
			SwitchUtil.clearWarningMessage();
		} catch (MedioPagoException e) {
			Log.group(this.getClass()).info("Consulta no autorizado: " + e);
			SwitchUtil.clearWarningMessage();
			// When the payment object allows a key and the error code is 7, a supervisor may
			// approve the voucher: it is attached with amount 0 and terminal.getSup_pers() as
			// supervisor key. Otherwise the item is cleared with a message.
			MedioPago medioPago = e.getMPago();
			if (medioPago.permiteLlave() && e.getCodigo()==7) {
				if (AccessHelper.authorizeSupervisor().isOk()) {
					setMedioPago(tender, tarjeta);
					tender.setTenderAmount(0);
					medioPago.setLlaveSupervisor((new Long(RunTime.get().
							terminal.getSup_pers())).toString());
					return;
				} else{
					Log.group(this.getClass()).info("Supervisor not authorized");
					showMessage("VALE CHEQUE NO AUTORIZADO");
				}
			} else {
				showMessage(e.getMsg());
			}
		}
		setMedioPago(tender, null);
	}
	
	/**
	 * Validate TarjetaRipley.
	 * @return
	 */
	private boolean validateTarjetaRipley() {
		// Ripley cards are accepted only with track 2 data.
		if (sw.getTrack2() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Create TarjetaRipley.
	 * @param tender
	 */
	private void createTarjetaRipley(Item tender) {
		Log.group(this.getClass()).info("Entering createTarjetaRipley");
		try {
			TarjetaRipley tarjeta = new TarjetaRipley();
			// A cancelled plan or installment menu leaves no card.
			if (!setInstallmentSimple(tarjeta,tender)) {
				setMedioPago(tender, null);
				return;
			}
			if (sw.getTrack2() != null) {
				tarjeta.setValue("trackR", sw.getTrack2());
			}
			setMedioPago(tender, tarjeta);
		} catch(SwitchException e) {
			Log.group(this.getClass()).info("Aborting when creating createTarjetaRipley: " + e);
			setMedioPago(tender, null);
		}
	}	
	
	/**
	 * Create TarjetaRipley Void
	 * @param tender
	 */
	private void createTarjetaRipleyVoid(Item tender) {
		Log.group(this.getClass()).info("Entering createTarjetaRipleyNC");
		try {
			// A void copies the original sale's data from the input instead of choosing a plan:
			// track, installments, sale date, POS, voucher and document number.
			TarjetaRipley tarjeta = new TarjetaRipley();
			tarjeta.setValue("trackR", sw.getTrack2());
			tarjeta.setValue("numCuotas", sw.getNroCuotas());
			tarjeta.setValue("fechaVenta", sw.getFechaOriginal());
			tarjeta.setValue("posOriginal", sw.getNroPos());
			tarjeta.setValue("voucher", sw.getNroVoucher());
			tarjeta.setValue("numDoc", sw.getNroBoleta());
			setMedioPago(tender, tarjeta);
		} catch(SwitchException e) {
			Log.group(this.getClass()).info("Aborting when creating createTarjetaRipley: " + e);
			setMedioPago(tender, null);
		}
	}	
	
	/**
	 * Validates Cheque.
	 * @return
	 */
	private boolean validateCheque() {
		// All four cheque identifiers are required; telephone and RUT are optional.
		if (sw.getBanco() != null &&
			sw.getCuenta() != null &&
			sw.getPlaza() != null &&
			sw.getSerie() != null) {
			return true;
		}
		Log.group(this.getClass()).error("El banco,plaza,cuenta y serie es null");
		return false;
	}
	
	/**
	 * Create Cheque.
	 * @param tender
	 */
	private void createCheque(Item tender) {
		Log.group(this.getClass()).info("Entering createValeCheque");
		try {
			Cheque cheque = new Cheque();

			// When due-date terms are configured, the cashier picks one and the terminal date is
			// advanced by it through FmtIo.incDates; the int is split into year, month and day
			// digits and sent as ddMMyy, each part padded to two digits. Without terms
			// fecha_cheque is not set and the due date stays at the terminal date.
			int plazos[] = Cheque.getPlazosCheque();
			int dateCheck = RunTime.get().terminal.getDate();
			if (plazos.length>0) {
				int index = SwitchUtil.choosePlazo(plazos);
				dateCheck = FmtIo.incDates(dateCheck,plazos[index]);
				String day   = "00"+(dateCheck%100);
				String month = "00"+(dateCheck/100%100);
				String year  = "00"+(dateCheck/10000);
				String date  = day.substring(day.length()-2)+
							   month.substring(month.length()-2)+
							   year.substring(year.length()-2);
				cheque.setValue("fecha_cheque", date);
			}
			// The due date is also recorded on the tender as CHKVTO and as tenderDueDate.
			tender.addDataEntryValue(new InputResult("CHKVTO",""+dateCheck));
			tender.tenderDueDate = dateCheck;
			
			// Cheque.getPiso() becomes the tender's minimum amount.
			setMontoMinimo(tender, Cheque.getPiso());
			if (sw.getBanco() != null) {
				cheque.setValue("banco", sw.getBanco());
			}
			if (sw.getPlaza() != null) {
				cheque.setValue("plaza", sw.getPlaza());
			}
			if (sw.getCuenta() != null) {
				cheque.setValue("cuenta", sw.getCuenta());
			}
			if (sw.getSerie() != null) {
				cheque.setValue("cheque", sw.getSerie());
			}
			if (sw.getTelefono() != null) {
				cheque.setValue("fono", sw.getTelefono());
			}
			if (sw.getRutWithoutDv() != null) {
				cheque.setValue("rut", sw.getRutWithoutDv());
			}
			if (sw.getDv() != null) {
				cheque.setValue("dv", sw.getDv());
			}
			
			// Type is C1 by default; for action code 33 it becomes P1 for the COBRO, REPACTAR and
			// TARJETA_REGALO numbers and R1 for the RECAUDA number.
			String tipoTx = "C1";
			if(RunTime.get().transaction.getActionCode() == 33) {				
				if (RunTime.get().transaction.isTransactionNumber(MISC_ADDITIONAL_DYS_COBRO_PRESTO) ||
						RunTime.get().transaction.isTransactionNumber(MISC_ADDITIONAL_DYS_REPACTAR_PRESTO) ||
						RunTime.get().transaction.isTransactionNumber(MISC_ADDITIONAL_DYS_TARJETA_REGALO) ) {
					tipoTx = "P1";
				} else {
					if (RunTime.get().transaction.isTransactionNumber(MISC_ADDITIONAL_DYS_RECAUDA_PRESTO)) {
							tipoTx = "R1";
					}
				}
			}
			cheque.setValue("trx_tipo", tipoTx);
			setMedioPago(tender, cheque);
		} catch(SwitchException e) {
			Log.group(this.getClass()).info("Aborting when creating createValeCheque: " + e);
			setMedioPago(tender, null);
		}
	}

	/**
	 * Validates tracks
	 * @return
	 */
	private boolean validateTarjetaCmr() {
		// Either track 2 or a typed card number is enough.
		if (sw.getTrack2() == null && sw.getNroTarjeta() == null)
			return false;
		
		return true;
	}
	
	/**
	 * Create Tarjeta CMR.
	 * @param tender
	 */
	private void createTarjetaCmr(Item tender) {
		Log.group(this.getClass()).info("Entering createTarjetaCmr");
		try {
			TarjetaCMR tarjeta = new TarjetaCMR();
			// Installments are chosen only for sales; voids skip the menus.
			if (!RunTime.get().transaction.isAnyVoidTransaction()) {
				if (!setInstallmentSimple(tarjeta, tender)) {
					setMedioPago(tender, null);
					return;
				}
			}
			try {
				// Swiped cards pass both tracks, typed ones only the number; a MedioPagoException
				// in this block shows its message and returns without changing the item.
				if (sw.getTrack2() != null) {
					tarjeta.setTracks(sw.getTrack1(), sw.getTrack2());
				} else {
					tarjeta.setTarjeta(sw.getNroTarjeta());
				}
				if (sw.getCodigoAutorizacion() != null) {
					tarjeta.setValue("codAutoPrevia", sw.getCodigoAutorizacion());				
				}
				// tipoDocVenta is 2 or 1: for voids it follows isComputeAdditionalTaxes, for sales
				// bit 0x10 of the salesman option.
				if (RunTime.get().transaction.isAnyVoidTransaction()) {
					tarjeta.setValue("tipoDocVenta", RunTime.get().transaction.isComputeAdditionalTaxes() ? 2 : 1);
				} else {
					tarjeta.setValue("tipoDocVenta", (AccessHelper.getOptionSalesMan()
							& 0x10) != 0 ? 2 : 1);
				}
				// Sends the number of the item with the largest absolute amount as product code.
				tarjeta.setValue("codProdNumCtaCte", getCodigoBarraMaximoArticulo());
				tarjeta.setValue("numDocIden", sw.getRutWithDv());
			} catch (MedioPagoException e) {
				showMessage(e.getMsg());
				return;
			}
			setMedioPago(tender, tarjeta);
		} catch(SwitchException e) {
			Log.group(this.getClass()).info("Aborting when creating createTarjetaRipley: " + e);
			setMedioPago(tender, null);
		}
	}
	
	private void setMedioPago(Item tender, MedioPago medioPago) {
		// Passing null removes the whole authorization object, so stored amount limits go with the
		// card.
		if (medioPago == null) {
			tender.setAutorizationObject(null);
		} else {
			// Otherwise it reuses the existing object, which must be a SwitchAuthorizationObject,
			// and only replaces the payment.
			if (tender.getAutorizationObject() == null) {
				tender.setAutorizationObject(new SwitchAuthorizationObject());
			}
			((SwitchAuthorizationObject) tender.getAutorizationObject()).swMedioPago = medioPago;
		}
	}
	
	private void setMontoMinimo(Item tender, long minimo) {
		// Created on demand so a limit can be stored before any card is attached.
		if (tender.getAutorizationObject() == null) {
			tender.setAutorizationObject(new SwitchAuthorizationObject());
		}
		((SwitchAuthorizationObject) tender.getAutorizationObject()).swMontoMinimo = new Long(minimo);
	}

	private long getMontoMinimo(Item tender) {
		// 0 when there is no object; any exception reading the limit, such as a failed cast, is
		// logged and also gives 0.
		long retVal = 0; 
		if (tender.getAutorizationObject() != null) {
			try {
				retVal = ((SwitchAuthorizationObject) tender.getAutorizationObject()).swMontoMinimo;
			} catch(Exception e) {
				Log.group(this.getClass()).info("getMontoMinimo: "+e);
			}
		}
		return retVal;
	}
	
	private void setMontoMaximo(Item tender, long max) {
		if (tender.getAutorizationObject() == null) {
			tender.setAutorizationObject(new SwitchAuthorizationObject());
		}
		((SwitchAuthorizationObject) tender.getAutorizationObject()).swMontoMaximo = new Long(max);
	}

	private long getMontoMaximo(Item tender) {
		// Same rules as getMontoMinimo; 0 means no maximum.
		long retVal = 0; 
		if (tender.getAutorizationObject() != null) {
			try {
				retVal = ((SwitchAuthorizationObject) tender.getAutorizationObject()).swMontoMaximo;
			} catch(Exception e) {
				Log.group(this.getClass()).info("getMontoMaximo: "+e);
			}
		}
		return retVal;
	}
	
	private String getCodigoBarraMaximoArticulo() {
		// The strict comparison keeps the first item on ties, and with no items, or all amounts 0,
		// it returns null. Example: amounts 500, -1200 and 800 choose the -1200 item.
		long max=0;
		String codigoBarra=null;
		Item item;
		RunTime.get().transaction.getCleanItems();
		for (int i=0;i<RunTime.get().transaction.getCleanItems().size();i++) {
			item = (Item)RunTime.get().transaction.getCleanItems().get(i);
			if (Math.abs(item.getAmt())>max) {
				max = Math.abs(item.getAmt());
				codigoBarra = item.getNumber();
			}
		}
		return codigoBarra;
	}
	
	private TipoOperacionPresto getTipoOperacionPresto(List<InputResult> actionResultList) {
		// The SWMTOP value goes through SwitchUtil.getNroTarjeta before matching; any exception
		// leaves NONE.
		String tipoOperacion = null;
		TipoOperacionPresto retVal = TipoOperacionPresto.NONE;
		try {
			tipoOperacion = SwitchUtil.getNroTarjeta(DataEntry.search("SWMTOP",
						actionResultList).getResult());
			if (tipoOperacion!=null) {
				if (tipoOperacion.equals("0")) {
					retVal = TipoOperacionPresto.TRADICIONAL;
				} else if (tipoOperacion.equals("1")) {
					retVal = TipoOperacionPresto.MOVIL;
				} else if (tipoOperacion.equals("2")) {
					retVal = TipoOperacionPresto.MASTERCARD;
				}
			}
		} catch(Exception e) {
			// retVal will remain NONE
			retVal = TipoOperacionPresto.NONE;
		}
		return retVal;
	}
	
	private int getTipoOperacionPrestoliderMastercard(List<InputResult> actionResultList) {
		// Reads SWMLOP the same way, as a number; any failure gives 0, and executeInput accepts
		// only 2.
		int retVal = 0;
		try {
			retVal = Integer.valueOf(SwitchUtil.getNroTarjeta(DataEntry.search("SWMLOP",
						actionResultList).getResult()));
		} catch(Exception e) {
			retVal = 0;
		}
		return retVal;
	}
	
	/**
	 * Executes the action
	 * @param actionResultList input result
	 * @return true if the execution was succed.
	 */
	public boolean executeInput(List<InputResult> actionResultList, Item item) {
		Log.group(this.getClass()).info("Entering executeInput");
		// The id given at construction selects one branch below. Read branches return their own
		// result; create branches fall through to the final check, so success there means the item
		// ended with a payment object.
		String id = getID();
		try {			
			if (!validate(actionResultList)) {
				return false;
			}
			if ("TarjetaRegalo".equals(id) && validateTarjetaRegalo()) {
				createTarjetaRegalo(item);
				SwitchUtil.setNroTarjeta(actionResultList, "SWMSNT");
			}
			if ("TarjetaPresto".equals(id) && validateTarjetaPresto()) {
				// The card to complete is the one a read step stored earlier on the item.
				MedioPago tarjeta = getMedioPago(item);
				if(RunTime.get().transaction.isAnyVoidTransaction()) {
					createTarjetaPrestoVoid(item, tarjeta);
				} else {
					createTarjetaPresto(item, actionResultList, tarjeta);
				}
			}
			//Presto lider mastercard
			if ("TarjetaPrestoLiderMasterCard".equals(id)) {
				TarjetaMasterPresto tarjeta = null;
				try {
					// If construction throws, tarjeta stays null and is still passed on.
					tarjeta = new TarjetaMasterPresto();
				} catch (Exception e) {
					// do nothing
				}
				if (RunTime.get().transaction.isAnyVoidTransaction()) {
					createTarjetaPrestoVoid(item, tarjeta);
				} else {
					createTarjetaPresto(item, actionResultList, tarjeta);
				}
			}
			//Presto pago movil
			if ("TarjetaPrestoPagoMovil".equals(id)) {
				PagoMovilPresto tarjeta = null;
				try {
					tarjeta = new PagoMovilPresto();
				} catch (Exception e) {
					// do nothing
				}
				if (RunTime.get().transaction.isAnyVoidTransaction()) {
					createTarjetaPrestoVoid(item, tarjeta);
				} else {
					createTarjetaPresto(item, actionResultList, tarjeta);
				}
			}
			if ("TarjetaInstitucion".equals(id) && validateTarjetaInstitucion()) {
				createTarjetaInstitucion(item);
			}
			if ("LeerTarjetaCredito".equals(id)) {
				return leerTarjetaCredito(item);
			}
			if ("LeerTarjetaCreditoSPDH4".equals(id)) {
				// SPDH4 ids set SwitchPago.isSPDH4 before reading.
				SwitchPago.isSPDH4 = true;
				return leerTarjetaCreditoSPDH4(item);
			}
			if ("LeerTarjetaDebito".equals(id)) {
				return leerTarjetaDebito(item);
			}
			if ("LeerTarjetaDebitoSPDH4".equals(id)) {
				SwitchPago.isSPDH4 = true;
				return leerTarjetaDebitoSPDH4(item);
			}
			if ("LeerTarjetaPresto".equals(id) && validateTarjetaPresto()) {
				TipoOperacionPresto tipoOperacionPresto = getTipoOperacionPresto(actionResultList);
				boolean isPrestoLiderMasterCard = false;
				if (tipoOperacionPresto == TipoOperacionPresto.MASTERCARD) {
					isPrestoLiderMasterCard = true;
				}				
				return leerTarjetaPresto(item, isPrestoLiderMasterCard);
			}
			if ("LeerTarjetaPrestoConPinSPDH4".equals(id) || "LeerTarjetaPrestoConPinTenderSPDH4".equals(id)) {
				SwitchPago.isSPDH4 = true;
				TipoOperacionPresto tipoOperacionPresto = getTipoOperacionPresto(actionResultList);
				boolean isPrestoLiderMasterCard = false;
				// A MASTERCARD operation or tipoAvance 4 or 5 selects the Lider MasterCard read.
				if (tipoOperacionPresto == TipoOperacionPresto.MASTERCARD || sw.getTipoAvance()==4 || sw.getTipoAvance()==5) {
					isPrestoLiderMasterCard = true;
				}
				int monto = 0;
				// The amount is the whole transaction amount for LeerTarjetaPrestoConPinSPDH4 and
				// the tender's amount for the Tender variant, narrowed to int.
				if ("LeerTarjetaPrestoConPinSPDH4".equals(id))
					monto = Long.valueOf(RunTime.get().transaction.getAmt()).intValue();
				else
					monto = Long.valueOf(item.getAmt()).intValue();
				return leerTarjetaPrestoConPinSPDH4(isPrestoLiderMasterCard, monto, item);		
			}
			if ("LeerTarjetaPrestoConPin".equals(id)) {
				TipoOperacionPresto tipoOperacionPresto = getTipoOperacionPresto(actionResultList);
				boolean isPrestoLiderMasterCard = false;
				if (tipoOperacionPresto == TipoOperacionPresto.MASTERCARD || sw.getTipoAvance()==4 || sw.getTipoAvance()==5) {
					isPrestoLiderMasterCard = true;
				}
				return leerTarjetaPrestoConPin(isPrestoLiderMasterCard);
			}
			if ("LeerTarjetaPrestoPagoMovil".equals(id) || "LeerTarjetaPrestoPagoMovilSPDH4".equals(id)) {
				TipoOperacionPresto tipoOperacionPresto = getTipoOperacionPresto(actionResultList);
				// These read ids only confirm the operation type chosen in the input; they read no
				// card.
				if (tipoOperacionPresto == TipoOperacionPresto.MOVIL) {
					if ("LeerTarjetaPrestoPagoMovilSPDH4".equals(id))
						SwitchPago.isSPDH4 = true;
					return true;
				} else {
					return false;
				}
			}
			//Presto lider mastercard
			if ("LeerTarjetaPrestoLiderMasterCard".equals(id)) {
				TipoOperacionPresto tipoOperacionPresto = getTipoOperacionPresto(actionResultList);
				if (tipoOperacionPresto == TipoOperacionPresto.MASTERCARD) {
					return true;
				} else {
					return false;
				}
			}
			//Presto lider mastercard codigo barra
			if ("LeerTarjetaPrestoLiderMasterCardCodigoBarra".equals(id)) {
				int tipoOperacionPresto = getTipoOperacionPrestoliderMastercard(actionResultList);
				if (tipoOperacionPresto == 2) {
					return true;
				} else {
					return false;
				}
			}
			if ("TarjetaCredito".equals(id) && validateTarjetaCredito(item)) {
				createTarjetaCredito(item);
			}
			if ("TarjetaDebito".equals(id) && validateTarjetaDebito()) {
				createTarjetaDebito(item);
			}
			if ("ValeCheque".equals(id) && validateValeCheque()) {
				createValeCheque(item);
			}
			if ("Cheque".equals(id) && validateCheque()) {
				createCheque(item);
			}
			if ("TarjetaRipley".equals(id) && validateTarjetaRipley()) {
				if(RunTime.get().transaction.isAnyVoidTransaction()) {
					createTarjetaRipleyVoid(item);
				} else {
					createTarjetaRipley(item);
				}
			}
			if ("TarjetaCmr".equals(id) && validateTarjetaCmr()) {
				createTarjetaCmr(item);
			}			
			if (getMedioPago(item) != null) {
				return true;
			}
			Log.group(this.getClass()).error("Could not create MedioPago: " + id);
		} finally {
			// Logged on every exit, exceptions included.
			Log.group(this.getClass()).info("Exit Execute data entry");
			Log.group(this.getClass()).info("Authorization Object: " + item.getAutorizationObject());
		}
		return false;
	}
	
	/**
	 * Adds useful DataEntry values.
	 * @param actionResultList
	 */
	@Override
	public void addResults(List<InputResult> actionResultList) {
		Log.group(this.getClass()).info("Entering addResults");
		// Only when this input's ID is set and a Presto PIN read happened; old SWCPIN and SWMSNT
		// entries are removed first so the new values replace them.
		if (ID != null && ID.length() > 0) {
			if (prestoConPin) {
				remove("SWCPIN", actionResultList);
				remove("SWMSNT", actionResultList);
				actionResultList.add(new InputResult("SWCPIN", "true"));
				actionResultList.add(new InputResult("SWMSNT", sw.getTrack2()));
				actionResultList.add(new InputResult("SWMAST", sw.isLiderMasterCard()));
				actionResultList.add(new InputResult("SWSPD4", sw.isSPDH4()));
			}
		}
	}
	/**
	 * Gets list of installments and select the installment by the cajero
	 * @param medioPago
	 * @param tender
	 * @return
	 */
	private boolean setInstallment(MedioPago medioPago, Item tender) {
		PlanPago planPagos[] = null;
		// Mobile payments list plans without a brand; other cards filter by their marca value.
		if (medioPago instanceof PagoMovilPresto) {
			planPagos = medioPago.getPlanesPago();
		} else {
			planPagos = medioPago.getPlanesPago(
				medioPago.stringValue("marca"));
		}
		// No plans means nothing is chosen and the method still returns true; a cancelled plan or
		// installment menu returns false.
		if (planPagos.length>0) {
			PlanPago plan = SwitchUtil.choosePlanPago(planPagos);
			if (plan == null) return false;
			// diferido is always false here, so the non-deferred credit type and minimum are used
			// and no minimum installment count is given to the menu.
			boolean diferido = false;
			medioPago.setPPago(plan);			
			medioPago.setValue("tipoCredito",diferido ? plan.getTipoCreditoDiferido() :
				plan.getTipoCredito());
			setMontoMinimo(tender, diferido ? plan.getMontoMinimoDiferido() :
				plan.getMontoMinimo());
			// Limits stored here are later checked by validateTarjetaCredito.
			setMontoMaximo(tender, plan.getMontoMaximo());
			if (plan.tieneCuotas()) {
				int installments[] = plan.getCuotas();
				if (installments.length>0) {
					int installment = SwitchUtil.chooseInstallment(installments,
						diferido, diferido ? plan.getNumeroCuotasMinimoDiferido() : 0);
					if (installment<0) return false;
					medioPago.setValue("numCuotas", installments[installment]);
					tender.setInstallments(installments[installment]);
				}
			}
		}
		return true;
	}
	
	/**
	 * One row of the merged installment menu: normal rows refer to a cuota of the chosen plan,
	 * special rows index the parallel specialPlanInstallments and planPagoList lists.
	 */
	private static class Installment {
		public int installment;
		public int referenceIndex;
		public boolean normalInstallment;
		
		public Installment(int installment, int referenceIndex, boolean normalInstallment) {
			this.installment = installment;
			this.referenceIndex = referenceIndex;
			this.normalInstallment = normalInstallment;
		}
	}
	
	/**
	 * Like setInstallment, but when the cashier picks the normal-cuota plan, manual special
	 * promotions join its installments in a single menu; choosing a special row sets that plan on
	 * the tender, caps the tender amount and sends its EFT code.
	 */
	private boolean setInstallmentWithSpecialPlan(MedioPago medioPago, Item tender) {
		PlanPago planPagos[] = null;
		if (medioPago instanceof PagoMovilPresto) {
			planPagos = medioPago.getPlanesPago();
		} else {
			planPagos = medioPago.getPlanesPago(
				medioPago.stringValue("marca"));
		}
		if (planPagos.length>0) {
			// The plan named by getConfigNombreCuotaNormal is where special plans are offered;
			// without it the last plan is used. choosePlanPago receives that index and returns the
			// chosen position, negative when cancelled.
			int index = searchCuotaNormal(planPagos);
			if (index==-1){
				Log.group(this.getClass()).info("Error punto de insercion no econtrado");
				index = planPagos.length-1;
			}
			int i = SwitchUtil.choosePlanPago(planPagos,index);
			if (i<0) return false;
			PlanPago plan =planPagos[i];
			boolean hasSpecialPlan = false;

			int[] installments = new int[0];
			if (plan.tieneCuotas()) {
				installments = plan.getCuotas();
			}
			List<Integer> specialPlanInstallments = new ArrayList<Integer>();
			List<SpecialPlanPomotion> planPagoList = new ArrayList<SpecialPlanPomotion>();
			Log.group(this.getClass()).info("Special Plan:"+i+" index="+index);
			// Special installments are added only if the chosen plan is that one. Each plan is
			// added once per installment it offers, keeping both lists aligned: a plan offering 3
			// and 6 adds two entries to each list.
			if(i == index) {
				SpecialPlanPomotion[] specialPlans = SwitchConfig.getInstance().getManualSpecialPlan(tender);
				for (int j = 0; j < specialPlans.length; j++) {					
					Log.group(this.getClass()).info("Special Plan:lengh="+specialPlans.length);
					SortedSet<Integer> is = specialPlans[j].getInstallments(tender, null);
					specialPlanInstallments.addAll(is);
					for (int k = 0; k < is.size(); k++) {
						Log.group(this.getClass()).info("Special Plan:k="+k);
						Log.group(this.getClass()).info("Special Plan:specialPlans[j]="+specialPlans[j]);
						planPagoList.add(specialPlans[j]);
					}
				}
			}
			
			List<Installment> installListTmp = new ArrayList<Installment>();
			
			for (int j = 0; j < installments.length; j++) {
				installListTmp.add(new Installment(installments[j], j, true));
			}
			for (int j = 0; j < specialPlanInstallments.size(); j++) {
				installListTmp.add(new Installment(specialPlanInstallments.get(j), j, false));
			}
			
			Installment[] installList = new Installment[installListTmp.size()];
			installList = installListTmp.toArray(installList);
			// Sorted by absolute installment count; the sort keeps equal rows in insertion order,
			// so normal 1, 3, 6 and special 3, 12 read 1, 3 normal, 3 special, 6, 12.
			Arrays.sort(installList, new Comparator<Installment> () {
				@Override
				public int compare(Installment i1, Installment i2) {
					return Math.abs(i1.installment) - Math.abs(i2.installment);
				}
			});
			
			//for debugging
			for (Installment installment : installList)
				Log.group(this.getClass()).info("INSTALL: "+installment.installment+", "+installment.referenceIndex);
				
			int installment = -1;
			
			if (installList.length>0) {
				boolean result;

				if (installList.length>1) {
					Integer inputOrder = new Integer(1);
					DataEntryMenuInput menuInput = new DataEntryMenuInput("__ID_MENU", inputOrder, 
						"Nro cuotas", "Nro cuotas", "INGRESE OPCION", 2);
					// Equal counts can appear, such as the two 3 rows above, so duplicate entries
					// are allowed.
					menuInput.setHasDuplicateEntries(true);

					for (int k = 0; k < installList.length; k++) {
						int code = k+1;
						DataEntryMenuInput.MenuElement element;
						// Menu key is the row position from 1 when FastLane is enabled, otherwise
						// the installment count; each element also carries its zero-based row,
						// which is parsed from getResult to index installList.
						int menuIndex = FastLaneConfig.isEnabled() ? (code) : installList[k].installment;

						if (installList[k].normalInstallment)
						{
							element = new DataEntryMenuInput.MenuElement(menuIndex, 
								new Integer(installList[k].installment).toString()+" cuota(s)", 
								""+(code-1), null);
						} else {
							SpecialPlanPomotion specialPlanTmp = planPagoList.get(installList[k].referenceIndex);
							// Special rows show the promotion name padded to 23 characters
							// followed by the plan amount right-aligned in 10.
							String name = specialPlanTmp.getPromotionName(installList[k].installment);
							name = FmtIo.rightFill(name, 23, ' ')+
									FmtIo.leftFill(AccessHelper.editMoney(0, specialPlanTmp.getAmountPlan(null)), 10, ' ');
							element = new DataEntryMenuInput.MenuElement(menuIndex, 
									name, ""+(code-1), null);
						}

						menuInput.addMenuElement(element); 
					}

					result = menuInput.execute(null, null);

					if (result == true) {
						installment = new Integer(menuInput.getResult()).intValue();
					}
				} else if (installList.length==1) {
					installment = 0; //use the only available option
				}

				if (installment < 0) {
					return false;
				}
				
				medioPago.setValue("numCuotas", installList[installment].installment);
				tender.setInstallments(installList[installment].installment);
				
				if (installList[installment].normalInstallment==false)
				{
					SpecialPlanPomotion specialPlanTmp = 
						planPagoList.get(installList[installment].referenceIndex);
					tender.setSpecialPlan(specialPlanTmp);
					// A special plan caps the tender: amount 50000 with plan amount 30000 sets
					// both amount and pos to 30000; smaller amounts are kept.
					if (tender.getAmt()>specialPlanTmp.getAmountPlan(null)) {
						tender.setAmt(specialPlanTmp.getAmountPlan(null));
						tender.setPos(specialPlanTmp.getAmountPlan(null));
					}
					medioPago.setValue("tipoCredito",specialPlanTmp.getEFTTransactionCode()+"");
					hasSpecialPlan = true;
				}
			}
		
			// Normal rows, or an empty list, attach the chosen plan with its credit type and
			// limits; special rows leave those unset.
			if (hasSpecialPlan==false) {
				medioPago.setPPago(plan);			
				medioPago.setValue("tipoCredito",plan.getTipoCredito());
                setMontoMinimo(tender, plan.getMontoMinimo());
				setMontoMaximo(tender, plan.getMontoMaximo());
			}
		}
		return true;
	}
	private int searchCuotaNormal(PlanPago[] planPagos){		
		// Returns the index of the first plan whose name equals the configured normal-cuota name,
		// or -1.
		for(int i=0; i<planPagos.length; i++){
			if(planPagos[i].getNombre().equals(SwitchConfig.getInstance().getConfigNombreCuotaNormal())){
				return i;
			}
		}		
		return -1;
	}
	public static boolean searchInList (int i, List<Integer> list){
		// Compares by value, since the Integer is unboxed for ==; true on the first match.
		for (int j = 0; j < list.size(); j++) {
			if (list.get(j) == i) return true;
		}
		return false;
	}
	/**
	 * Gets list of installments and select the installment by the cajero
	 * @param medioPago
	 * @param tender
	 * @return
	 */
	private boolean setInstallmentSimple(MedioPago medioPago, Item tender) {
		// Plans are listed without a brand, and the installment menu gets no deferral and no
		// minimum count; returns false only when a menu is cancelled.
		PlanPago planPagos[] = medioPago.getPlanesPago();
		if (planPagos.length>0) {
			PlanPago plan = SwitchUtil.choosePlanPago(planPagos);
			if (plan == null) return false;
			medioPago.setPPago(plan);			
			setMontoMinimo(tender, plan.getMontoMinimo());
			setMontoMaximo(tender, plan.getMontoMaximo());
			if (plan.tieneCuotas()) {
				int installments[] = plan.getCuotas();
				if (installments.length>0) {
					int installment = SwitchUtil.chooseInstallment(installments, false, 0);
					if (installment<0) return false;
					medioPago.setValue("numCuotas", installments[installment]);
					tender.setInstallments(installments[installment]);
				}
			}
		}
		return true;
	}

}
