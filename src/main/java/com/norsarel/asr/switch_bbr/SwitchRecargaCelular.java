/*
 * Authorizes phone recharge items: during a sale, authorize maps the item to a product id through
 * a static group-to-product table, works out the units, and sends a "meflur"/"recarga" request to
 * the switch. A successful answer is copied into transaction and item data entries. A refusal or
 * error voids the item instead. The conversion table and recargaItem1Peso are static and shared by
 * all instances. They are filled through setConversion and setRecargaItem1Peso, and create
 * supplies the printer definition used for vouchers. Every path that returns normally yields true,
 * so a failure shows up only as a voided item.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.SwitchException;
import cl.bbr.swt.core.Transaction;

import com.norsarel.asr.AccessHelper;
import com.norsarel.asr.IItemAuthorization;
import com.norsarel.asr.IOptions;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.Item;
import com.norsarel.asr.ItemMgr;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Level;

public class SwitchRecargaCelular implements IItemAuthorization, IOptions {
	
	/**
	 * Null until create is called; it is passed as-is to printVouchers.
	 */
	private Map printerDefinition;
	/**
	 * A HashMap has no fixed iteration order, so when an item belongs to several configured
	 * groups, which product id getIdProduct returns is not fixed.
	 */
	private static Map<Integer, Integer>  conversion;
	private Transaction trx;
	private static String recargaItem1Peso;
	static{
		conversion = new HashMap<Integer, Integer>();
	}
	
	
	public void init(Item item) {
	}

	
	public void create (Map definition){
		this.printerDefinition = definition;
	}

	/**
	 * Registering the same group again replaces its earlier product id.
	 */
	public static void setConversion(int itemGroup, int idProduct){
		conversion.put(new Integer(itemGroup), new Integer(idProduct));
	}
	
	/**
	 * Returns the product of the first matching group met during iteration. It returns 0 when the
	 * table is empty or no group matches, and that 0 is still sent as idProducto.
	 */
	public static int getIdProduct( Item item ) {
		
		Iterator it = conversion.entrySet().iterator();
		while( it.hasNext() ){
			Map.Entry entry = (Map.Entry)it.next();
			
			int groupNumber = ((Integer)entry.getKey()).intValue();
			if ( ItemMgr.getInstance().isItemInGroup(groupNumber, item) ){
				return ((Integer)entry.getValue()).intValue();
			}
		}
		return 0;
	}
	
	/**
	 * With a FIJO data entry the units stay 1. Otherwise the units equal the item amount, e.g.
	 * amount 5000 gives 5000. Unlike monto, the amount is taken without Math.abs here.
	 */
	public static long getUnidades(Item item) {
		long unidades = 1;
		
		if (!item.existsDataEntry("FIJO")){
			unidades = item.getAmt();
		}
		return unidades;
	}

	
	public boolean authorize(Item item) {
		// Outside a sale transaction there is no switch call and the item is accepted.
		if( RunTime.get().transaction.isAnySaleTransaction() ){
			Log.group(this.getClass()).info("Authorization");
			
			long unidades = getUnidades(item);
			boolean rta = false;
			
			int idProduct = getIdProduct(item);
			
			rta = transactionRecarga(item, unidades, idProduct);
			return rta;
		}
		return true;
	}
	
	private boolean transactionRecarga (Item item, long unidades, int idProduct ) {
		
		SwitchUtil.setContextData();
		boolean rta = false;

		try {		
			// Each call builds a new transaction and overwrites the trx field.
			trx = Transaction.makeTransaction("meflur" , "recarga");
			trx.completeHeader();
			// Setting Data
			Data request = trx.getRequest();
			request.setValue("idProducto", idProduct);
			// The absolute value keeps monto positive, e.g. an amount of -2000 is sent as 2000.
			request.setValue("monto", Math.abs(item.getAmt()));
			request.setValue("unidades", unidades);
			request.setValue("refCliente", item.getDataEntry("NROTEL"));
			request.setValue("codigoAutorizacion", item.getDataEntry("MFLAUT"));
			request.setValue("referenciaFullcarga", item.getDataEntry("MFLREF"));
			request.setValue("retoma", RunTime.get().transaction.isRecoveredTransaction()? "S" : "N");
			

			SwitchPago.handler.beginBatch();			
			SwitchUtil.showWarningMessage("Autorizando Recarga");
			int rc = trx.execute();
			SwitchUtil.clearWarningMessage();
			
			Log.group(this.getClass()).info("Transaction Ok, " + (rc == 1) + " rc = " + rc);
			
			// Vouchers are printed before rc is checked, so they print even when rc is not 1 or
			// the switch reports an error.
			SwitchUtil.printVouchers (trx, this.printerDefinition);
			
			if ( rc == 1 ) {
				Data response = trx.getResponse();
				String error = response.getStringValue("error");
				// Two key sets receive the same product, amount, "0" and phone number; only the
				// second also gets codigoResponse.
				RunTime.get().transaction.addDataEntryValue(new InputResult("MFVTPR", response.getStringValue("idProducto")));
				RunTime.get().transaction.addDataEntryValue(new InputResult("MFVTMN", Long.toString(Math.abs(item.getAmt()))));
				RunTime.get().transaction.addDataEntryValue(new InputResult("MFVTTP", "0"));
				RunTime.get().transaction.addDataEntryValue(new InputResult("MFVTTF", item.getDataEntry("NROTEL")));
				
				RunTime.get().transaction.addDataEntryValue(new InputResult("MFVLPR", response.getStringValue("idProducto")));
				RunTime.get().transaction.addDataEntryValue(new InputResult("MFVLMT", Long.toString(Math.abs(item.getAmt()))));
				RunTime.get().transaction.addDataEntryValue(new InputResult("MFVLTP", "0"));
				RunTime.get().transaction.addDataEntryValue(new InputResult("MFVLTF", item.getDataEntry("NROTEL")));
				RunTime.get().transaction.addDataEntryValue(new InputResult("MFVLCR", response.getStringValue("codigoResponse")));
				
				// MFLAUT is replaced only when the provider returns a reference; otherwise it
				// keeps the value that was sent as codigoAutorizacion.
				if ( response.getStringValue("referenciaProveedor") != null) {
					item.addDataEntryValue( new InputResult( "MFLAUT", response.getStringValue("referenciaProveedor")));
				}
				String referenciaAdministrativa = response.getStringValue("referenciaAdministrativa");
				// Cut to the first 10 characters, e.g. a 14-character reference keeps 10; null
				// passes through as null.
				if( referenciaAdministrativa != null && referenciaAdministrativa.length() > 10){
					referenciaAdministrativa = referenciaAdministrativa.substring(0, 10);
				}
				String referenciaMeflur = response.getStringValue ("referenciaMeflur");
				// Same rule with a 12-character limit.
				if( referenciaMeflur != null && referenciaMeflur.length() > 12){
					referenciaMeflur = referenciaMeflur.substring(0, 12);
				}
				
				RunTime.get().transaction.addDataEntryValue(new InputResult("MFVLRA", referenciaAdministrativa));
				RunTime.get().transaction.addDataEntryValue(new InputResult("MFVLRM", referenciaMeflur));
				RunTime.get().transaction.addDataEntryValue(new InputResult("MFVLFR", response.getStringValue("fechaRequest")));
				RunTime.get().transaction.addDataEntryValue(new InputResult("MFVLFS", response.getStringValue("fechaResponse")));
				
				// Only "N" counts as authorized; any other value falls to the rejection message
				// and then to voiding.
				if(error.equals("N")) {
					rta = true;
					return rta;
				} else {
					// A null or empty glosaRechazo leads to the generic rejection text.
					if( response.getStringValue("glosaRechazo")!=null && response.getStringValue("glosaRechazo").length() > 0){
						RunTime.get().panel.showMessage(response.getStringValue("glosaRechazo"), 1,true);
					} else {
						RunTime.get().panel.showMessage("ERROR EN AUTORIZACION RECARGA", 1,true);
						
					}
				}
			}else {
				RunTime.get().panel.showMessage("ERROR AL ENVIAR AUTORIZACION", 1,true);
			}
		} catch (SwitchException e) {
			SwitchUtil.clearWarningMessage();
			Log.stackTrace(Level.ERROR, SwitchRecargaCelular.class, e);
		} catch (Exception ex) {
			SwitchUtil.clearWarningMessage();
			Log.stackTrace(Level.ERROR, SwitchRecargaCelular.class, ex);
			RunTime.get().panel.showMessage(ex.getMessage(), 1,true);
		}
		
		/************************************/
		/* Si llega a este punto, significa */
		/* que el cajero no autoriza, hubo  */
		/* algun error, etc, y se debe      */
		/* anular la linea				    */
		/************************************/
		voidItem(item);
		
		// Returns true after voiding, so callers learn of the failure only through the voided
		// item.
		return true;
	}
	
	private void voidItem (Item item){
		// Uses the static value set through setRecargaItem1Peso, which is null until that call.
		AccessHelper.voidItem (item, recargaItem1Peso);
	}
	
	public static void setRecargaItem1Peso (String recargaItem1Peso){
		SwitchRecargaCelular.recargaItem1Peso = recargaItem1Peso;
	}
	
	/**
	 * Every item passes validation.
	 */
	public boolean validate(Item item) {
		return true;
	}
}
