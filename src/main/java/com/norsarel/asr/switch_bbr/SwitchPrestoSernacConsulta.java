/*
 * Sends a "CS" query with a card number and quote id to the switch and, when the switch accepts
 * it, copies the returned loan terms into fields that the public getters expose. Tender codes 4
 * and 5 select the "masterPresto" transaction, and every other code selects "presto"; both send
 * the same request. The getters only carry switch data after execute has returned true. Before
 * that, numbers are 0 and strings null. Setters are private, so execute is the only writer. A
 * failed call does not reset the fields, so values from an earlier successful call remain.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.Transaction;

import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;

import org.apache.log4j.Level;

/**
 * One instance holds the result of its latest successful execute; reusing it across queries keeps
 * older values whenever a later query fails.
 */
public class SwitchPrestoSernacConsulta {

//-----------------------------------------------------------------------------
	private Transaction trx;
	
	//Respuesta
	private int montoCapital;
	private String plazo=null;
	private String tipoCredito=null;
	/**
	 * The insurance amounts are read with getLongValue and kept as long, while the other amounts
	 * and rates are read with getIntValue as int.
	 */
	private long seguroObligatorio1;
	private long seguroObligatorio2;
	private long seguroOpcional1;
	private long seguroOpcional2;
	private long seguroOpcional3;
	private int impuesto;
	private int comision;
	private int tasaMensual;
	private int tasaAnual;
	private int valorCuota;
	private int montoTotalCredito;


//-----------------------------------------------------------------------------		
	/**
	 * Entrega true si la consulta fue exitosa
	 * 
	 * Envia la consulta al switch.
	 * Si la consulta fue exitosa, setea los valores recibidos, si no, 
	 * despliega el error al cajero
	 */
	public boolean execute( String nroTarjeta , String idCotizacion,int tender) {

		// Context data is set before any switch transaction is built, the same first step the
		// other switch classes here take.
		SwitchUtil.setContextData();
		
		try{
			// Only 4 and 5 go to "masterPresto"; any other value, including 0 or a negative code,
			// falls to "presto".
			if (tender==4 || tender==5){
				trx = Transaction.makeTransaction("masterPresto" , "CS");
			}else{
				trx = Transaction.makeTransaction("presto" , "CS");				
			}
			// The header is completed before request fields are added, and it is the only header
			// preparation done here.
			trx.completeHeader();

			Data request = trx.getRequest();
			request.setValue("numTarj", nroTarjeta);
			request.setValue("idCotizacion", idCotizacion);

			// A batch is begun on the shared SwitchPago handler before executing; this class
			// neither closes nor cancels it.
			SwitchPago.handler.beginBatch();
			
			SwitchUtil.showWarningMessage("Esperando Respuesta");
			int rc = trx.execute();
			SwitchUtil.clearWarningMessage();
			
			Log.group(getClass()).info("prestoConsulta rc="+rc);
			// Only rc 1 means the switch answered; any other rc shows the generic send error and
			// returns false.
			if ( rc == 1) {
				Data response = trx.getResponse();
				int respuesta = response.getIntValue("codResp");
				
				// codResp 0 is the only accepting code; any other shows the switch's own
				// glosaRespuesta text to the cashier.
				if ( respuesta == 0 ) {
					// Fields are filled one after another; if a read throws partway, earlier
					// fields hold new values, later ones keep old values, and the catch returns
					// false.
					setMontoCapital(response.getIntValue("montoCapital"));
					setPlazo(response.getStringValue("plazo"));
					setTipoCredito(response.getStringValue("tipoCredito"));
					setSeguroObligatorio1(response.getLongValue("seguroObligatorio1")); 
					setSeguroObligatorio2(response.getLongValue("seguroObligatorio2"));
					setSeguroOpcional1(response.getLongValue("seguroOpcional1"));
					setSeguroOpcional2(response.getLongValue("seguroOpcional2"));
					setSeguroOpcional3(response.getLongValue("seguroOpcional3"));
					setImpuesto(response.getIntValue("impuesto"));
					setComision(response.getIntValue("comision"));
					setTasaMensual(response.getIntValue("tasaMensual"));
					setTasaAnual(response.getIntValue("tasaAnual"));
					setValorCuota(response.getIntValue("valorCuota"));
					setMontoTotalCredito(response.getIntValue("montoTotalCredito"));
					
					return true;
				}
				else{
					RunTime.get().panel.clearLink(response.getStringValue("glosaRespuesta"), 1);
				}
			}else{
				RunTime.get().panel.showMessage("ERROR AL ENVIAR CONSULTA", 1, true);
			}
			
		}catch (Exception e) {
			SwitchUtil.clearWarningMessage();
			RunTime.get().panel.showMessage("ERROR AL ENVIAR CONSULTA", 1, true);
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
		// Reached by every rejected, failed or exceptional query.
		return false;			
	}

	private void setMontoCapital(int montoCapital) {
		this.montoCapital = montoCapital;
	}

	public int getMontoCapital() {
		return montoCapital;
	}


	private void setTipoCredito(String tipoCredito) {
		this.tipoCredito = tipoCredito;
	}


	public String getTipoCredito() {
		return tipoCredito;
	}


	private void setSeguroObligatorio1(long seguroObligatorio1) {
		this.seguroObligatorio1 = seguroObligatorio1;
	}


	public long getSeguroObligatorio1() {
		return seguroObligatorio1;
	}


	private void setSeguroObligatorio2(long seguroObligatorio2) {
		this.seguroObligatorio2 = seguroObligatorio2;
	}


	public long getSeguroObligatorio2() {
		return seguroObligatorio2;
	}


	private void setSeguroOpcional1(long seguroOpcional1) {
		this.seguroOpcional1 = seguroOpcional1;
	}


	public long getSeguroOpcional1() {
		return seguroOpcional1;
	}


	private void setSeguroOpcional2(long seguroOpcional2) {
		this.seguroOpcional2 = seguroOpcional2;
	}


	public long getSeguroOpcional2() {
		return seguroOpcional2;
	}


	private void setSeguroOpcional3(long seguroOpcional3) {
		this.seguroOpcional3 = seguroOpcional3;
	}


	public long getSeguroOpcional3() {
		return seguroOpcional3;
	}


	private void setImpuesto(int impuesto) {
		this.impuesto = impuesto;
	}


	public int getImpuesto() {
		return impuesto;
	}


	private void setComision(int comision) {
		this.comision = comision;
	}


	public int getComision() {
		return comision;
	}


	private void setTasaMensual(int tasaMensual) {
		this.tasaMensual = tasaMensual;
	}


	public int getTasaMensual() {
		return tasaMensual;
	}


	private void setTasaAnual(int tasaAnual) {
		this.tasaAnual = tasaAnual;
	}


	public int getTasaAnual() {
		return tasaAnual;
	}


	private void setValorCuota(int valorCuota) {
		this.valorCuota = valorCuota;
	}


	public int getValorCuota() {
		return valorCuota;
	}


	private void setMontoTotalCredito(int montoTotalCredito) {
		this.montoTotalCredito = montoTotalCredito;
	}


	public int getMontoTotalCredito() {
		return montoTotalCredito;
	}

	private void setPlazo(String plazo) {
		this.plazo = plazo;
	}


	public String getPlazo() {
		return plazo;
	}

//-----------------------------------------------------------------------------		
	
	
}
