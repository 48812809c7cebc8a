package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;

import com.norsarel.asr.ClaConfiguration;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.Tender;
import com.norsarel.asr.Transaction;
import com.norsarel.jutils.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Pays a Presto collection ticket through the switch. Validation allows a single tender that
 * covers the full total.
 */
public class SwitchRecaudaPresto extends TransactionImp  {

	
	
	private String authorizationCode =""; 
	private int medioPago = 0;
	private int totalPago = 0;
	private final SwitchDataEntry sw;
	private List recaudaPrestoTenderList;
	private Map<Integer,Integer> tiposTarjetasPresto = null;
	private long redondeo=0;
	private long vuelto=0;
		
	
//-----------------------------------------------------------------------------

	public SwitchRecaudaPresto( SwitchDataEntry sw ){
		this.sw=sw;
	}	
	
	
//-----------------------------------------------------------------------------
	public boolean authorize(List<Tender> list) {
		if (!super.authorize(list)) {
			return false;
		}
		
		// The fields are reset on every call so that values from an earlier attempt are not sent
		// again.
		authorizationCode = "";
		medioPago = 0;
		totalPago = 0;
		
		if ( list.size() > 0 ) {
            // Authorization code and payment method come from the last tender in the list. AUTORI
            // may be missing, as with cash.
            Tender tender = (Tender)list.get(list.size()-1);
            if( tender.getDataEntry("AUTORI") != null && tender.getDataEntry("AUTORI").length() > 0 ) {
            	 authorizationCode = tender.getDataEntry("AUTORI");
			}
            medioPago = tender.getTenderCode();
		}
		
		for( int i=0; i<list.size(); i++ ) {
			// Tender amounts are added into an int. Very large totals would overflow before they
			// reach the request.
			totalPago += list.get(i).getAmt();//calcula total a pagar con los medios de pagos ingresados
			}
		
		
		calculateRoundingAndChangeDue(list);
		
		return authorize();
	}

//-----------------------------------------------------------------------------
	private void calculateRoundingAndChangeDue( List<Tender> list ) {
		Transaction tran = RunTime.get().transaction;
		
		// The change is sent as a positive value. For example, a change due of -300 becomes 300.
		vuelto = Math.abs(tran.getChangeDue());
		this.redondeo=0;
		
		for (Tender tender : list) { //calcula el redondeo, de aca se obtiene si se fue o vino
			long tenderRounding = tender.getTenderRounding();
			long tenderInternalRounding = tender.getTenderInternalRounding();
	
			if (tenderRounding + tenderInternalRounding != 0) {
				// The sign is flipped, so tender rounding of 2 and internal rounding of 1 give
				// redondeo = -3.
				this.redondeo += -(tenderRounding + tenderInternalRounding); //calcula redondeo
			}
		}
	}
//-----------------------------------------------------------------------------
	public boolean authorize(){
		Log.group(this.getClass()).info("Entering authorize");
		boolean rta = false;
		String codigoTicket= sw.getCodigoBarra();
		SwitchUtil.setContextData();
		//---------------------------------------------
		try {
			cl.bbr.swt.core.Transaction trx = cl.bbr.swt.core.Transaction.makeTransaction("recaudacion" , "pagoTicket");
			trx.completeHeader();
			Data request = trx.getRequest();

			
			Calendar cal = GregorianCalendar.getInstance();
			// Date and time come from the same Calendar instant, so they never straddle midnight.
			// RCPFCH later stores them joined as yyMMddHHmmss.
			String fecha=new SimpleDateFormat("yyMMdd").format(cal.getTime());
			String hora=new SimpleDateFormat("HHmmss").format(cal.getTime());
			
			request.setValue("codigoTicket", codigoTicket);
			request.setValue("monto", totalPago);
			request.setValue("medioPago", medioPago);
			request.setValue("codigoRespuestaMP", 0); //Es 0 en todos los casos
			request.setValue("codigoAutorizacionMP", authorizationCode);
			request.setValue("fechaTransaccion", fecha); // yymmdd
			request.setValue("horaTransaccion", hora); // hhmmss
			request.setValue("tipoTarjetaPresto", getTipoTarjetaPresto());
			request.setValue("redondeoEfectivo", redondeo);
			request.setValue("vueltoEfectivo", vuelto);

			SwitchPago.handler.beginBatch();
			SwitchUtil.showWarningMessage("Esperando Respuesta");
			int rc = trx.execute();
			SwitchUtil.clearWarningMessage();
			Log.group(this.getClass()).info("Transaction Ok, " + (rc == 1) + " rc = " + rc);
			
			if (rc == 1 && trx.getResponse().getIntValue("codigoRespuesta") == 0) {
				// Guarda fecha y hora de la recaudacion en la transaccion
				RunTime.get().transaction.addDataEntryValue(new InputResult("RCPFCH", fecha+""+hora));
				Data response = trx.getResponse();
				String numeroUnico = response.getStringValue("numeroUnico");
				if ( numeroUnico != null) {
					RunTime.get().transaction.addDataEntryValue(new InputResult("NUMUNI", numeroUnico));		
				}
				
				SwitchUtil.printVouchers( trx, getPrinterDefinition() );
				// The registry is updated and the transaction ended only after the switch confirms
				// with rc of 1 and codigoRespuesta 0. A failure or a refusal leaves the transaction
				// open and the batch not closed.
				RunTime.get().registry.add (5,4,1,RunTime.get().transaction.getAmt());	
				rta=true;
				endTransaction();
			} else {
				Log.group(this.getClass()).info("ERROR CONSULTA");
				RunTime.get().panel.clearLink("ERROR EN AUTORIZACION DE RECAUDA PRESTO", 1);
			}
		} catch (Exception e) {
			SwitchUtil.clearWarningMessage();
			Log.stackTrace(Level.ERROR, this.getClass(), e);
			Log.group(this.getClass()).info("ERROR CONSULTA");
		}
		return rta;
	}
	
//-----------------------------------------------------------------------------
	public boolean cancelTransaction() {
		super.cancelTransaction();
		// The batch that authorize opened is cancelled together with the transaction.
		SwitchPago.handler.cancelBatch();
		return true;
	}
	
//-----------------------------------------------------------------------------
	public boolean validate( Tender tender ){
		
		boolean retVal = true;
		
		if (!super.validate(tender)) {
			retVal= false;
		}else{
			if ( tender != null ) {
				int tenderCode = tender.getTenderCode();
				
				
				// Only one tender is allowed. If the transaction already holds any tender, a new
				// one is rejected.
				if ( RunTime.get().transaction.getTenders().size() > 0 ) {
					RunTime.get().panel.clearLink("SE PERMITE UN SOLO MEDIO DE PAGO", 1);
					retVal= false;
				}else{
					
					long amt = tender.getAmt();
	    			long trxAmt = RunTime.get().transaction.getAmt();
	    			// Rounding is the gap between the total and the tender's rounded total. For
	    			// example, a total of 1005 rounded to 1000 gives a rounding of 5, so a payment
	    			// of 1000 passes.
	    			long rounding = trxAmt - ClaConfiguration.tenderRound(tender.getTenderCode(),trxAmt);
	    		
					// Amounts of zero or less skip the full-payment check.
					if ( amt > 0 && (amt + rounding) < trxAmt ) {
						RunTime.get().panel.clearLink("DEBE PAGAR EL TOTAL DE LA TRANSACCION", 1);
						retVal= false;
					}else{
						List list = recaudaPrestoTenderList;
						
						// Requires setRecaudaPrestoTenderList to have been called first, and its
						// elements must be Integer tender codes.
						if( ! list.contains(new Integer(tenderCode)) ) {
							RunTime.get().panel.clearLink("MEDIO NO DISPONIBLE PARA LA RECAUDACION", 1);
							retVal= false;
						}
					}
				}
			}
		}
		return retVal;
	}
	//-----------------------------------------------------------------------------

	/**
	 * @param recaudaPrestoTenderList	the recaudaPrestoTenderList to set
	 */
	public void setRecaudaPrestoTenderList(List recaudaPrestoTenderList) {
		this.recaudaPrestoTenderList = recaudaPrestoTenderList;
	}

	
	/**
	 *  @param tiposTarjetasPrestoStr	pares tipoOperacion-tipoTarjeta separados por ';'
	 */
	public void setTiposTarjetasPresto(String tiposTarjetasPrestoStr) {
		// A null or blank string leaves the current mapping unchanged. Later calls add to earlier
		// pairs and overwrite matching keys. For example, "1-3;2-4" maps 1 to 3 and 2 to 4.
		if (tiposTarjetasPrestoStr != null && tiposTarjetasPrestoStr.trim().length() > 0) {
			if (tiposTarjetasPresto == null) {
				tiposTarjetasPresto = new HashMap<Integer,Integer>();
			}
			
			String[] tiposTarjetas = tiposTarjetasPrestoStr.split(";");
			for (String tipoTarjetaStr : tiposTarjetas) {
				String[] tipoTarjetaInfo = tipoTarjetaStr.split("-");
				// A pair with no "-" or with non-numeric parts throws and stops the parse. Pairs
				// read before it stay in the map.
				int tipoOperacion = Integer.parseInt(tipoTarjetaInfo[0]);
				int tipoTarjeta = Integer.parseInt(tipoTarjetaInfo[1]);
				tiposTarjetasPresto.put(tipoOperacion, tipoTarjeta);
			}
		}
	}
	
	//-----------------------------------------------------------------------------
	
	/**
	 * Extrae el tipo de tarjeta presto de la transaccion a partir de los datos ingresados
	 * en el pin pad asociados a tipo de operación (SWMTOP). 
	 * Retorna el valor de tipo de tarjeta asociado a dicho tipo de operación según la 
	 * configuración realizada, y en caso de no tener asociado un valor en dicha configuración
	 * retorna el mismo valor de tipo de operación. En caso de que no sea posible determinar el
	 * tipo de operación desde el pin pad retorna -1
	 * @return
	 */
	private int getTipoTarjetaPresto() {
		int tipoOperacion = -1;
		
		//Extrae el tipo de operación desde los datos ingresados desde el pin pad.
		if (RunTime.get().transaction!= null && RunTime.get().transaction.getTenders() != null 
				&& RunTime.get().transaction.getTenders().size() > 0) {
			Iterator tenderIterator = RunTime.get().transaction.getTenders().iterator();
			while (tenderIterator.hasNext()) {
				Tender tender = (Tender) tenderIterator.next();
				String tipoOperacionStr = tender.getDataEntry("SWMTOP");
				if (tipoOperacionStr != null && tipoOperacionStr.trim().length() > 0) {
					// Only the first tender with a non-blank SWMTOP is used. A value that is not a
					// number leaves -1, and the loop still stops there.
					try {
						tipoOperacion = Integer.valueOf(tipoOperacionStr).intValue();
					} catch (Exception e) {
					}
					break;
				}
			}
		}
		
		//"Traduce" el tipo de operación desde pin pad al tipo de tarjeta según objeto de 
		//configuración.
		int retVal = tipoOperacion;
		
		if (tiposTarjetasPresto != null && tiposTarjetasPresto.containsKey(tipoOperacion)) {
			retVal = tiposTarjetasPresto.get(tipoOperacion);
		}
		
		return retVal;
	}
	
}
