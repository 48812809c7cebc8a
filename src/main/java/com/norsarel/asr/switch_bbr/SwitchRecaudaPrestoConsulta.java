/*
 * Queries the switch with a ticket code ("recaudacion"/"consultaTicket"). When the switch accepts
 * it, the class keeps the amount, the PLU and the list of tender codes it returns, and writes the
 * returned ticket code to the RCPCTK transaction data entry. The getters reflect switch data only
 * after execute has returned true.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.Transaction;

import com.norsarel.asr.InputResult;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

public class SwitchRecaudaPrestoConsulta {

//-----------------------------------------------------------------------------
	private Transaction trx;
	/**
	 * Set once in the constructor and sent as codigoTicket on every execute.
	 */
	private String codigo;
	
	//Respuesta
	private int amount;
	/**
	 * Created once and never cleared, so a second successful execute on the same instance appends
	 * its codes after the first set.
	 */
	private List<Integer> tenders;
	private String plu;

//-----------------------------------------------------------------------------	
	public SwitchRecaudaPrestoConsulta(String codigo){
		this.codigo=codigo;
		tenders = new ArrayList<Integer>();
	}
//-----------------------------------------------------------------------------		
	/**
	 * Entrega true si la consulta fue exitosa
	 * 
	 * Envia la consulta al switch.
	 * Si la consulta fue exitosa, setea los valores recibidos, si no, 
	 * despliega el error al cajero
	 */
	public boolean execute() {

		SwitchUtil.setContextData();
		
		try{
			trx = Transaction.makeTransaction("recaudacion" , "consultaTicket");
			trx.completeHeader();

			Data request = trx.getRequest();
			request.setValue("codigoTicket", codigo);

			SwitchPago.handler.beginBatch();
			SwitchUtil.showWarningMessage("Esperando Respuesta");
			int rc = trx.execute();
			// The catch also clears the warning, because an exception from execute skips this
			// line.
			SwitchUtil.clearWarningMessage();
			
			Log.group(getClass()).info("recaudaPrestoConsulta rc="+rc);
			if ( rc == 1) {
				Data response = trx.getResponse();
				int respuesta = response.getIntValue("codigoRespuesta");
				if ( respuesta == 0 ) {
					amount = response.getIntValue("monto");
					plu = response.getStringValue("plu");
					int tenderLider = 0;
					// nMPagos gives the count of fields mp1..mpN to read, e.g. 2 reads mp1 and
					// mp2; 0 or a negative count adds nothing.
					int count = response.getIntValue("nMPagos");
					for (int index=1; index <= count; index++) {
						tenderLider = response.getIntValue("mp"+index); 
						tenders.add(new Integer(tenderLider));
					}
					// Actualizamos el datadentry del input del codigo de barra
					RunTime.get().transaction.addDataEntryValue(new InputResult("RCPCTK", response.getStringValue("codigoTicket")));
					return true;
				}
				else{
					RunTime.get().panel.clearLink(response.getStringValue("glosaRespuesta"), 1);					
				}
			}else{
				RunTime.get().panel.clearLink("ERROR AL ENVIAR CONSULTA", 1);
			}
		}catch (Exception e) {
			SwitchUtil.clearWarningMessage();
			RunTime.get().panel.clearLink("ERROR AL ENVIAR CONSULTA", 1);
			Log.stackTrace(Level.ERROR, this.getClass(), e);
		}
		return false;			
	}
//-----------------------------------------------------------------------------
	public int getAmount(){
		return amount;
	}
//-----------------------------------------------------------------------------
	public String getPlu() {
		return plu;
	}
//-----------------------------------------------------------------------------
	public List getTenders() {
		// Returns the field itself, so changes made by the caller affect this instance's list.
		return tenders;
	}
//-----------------------------------------------------------------------------	
	
	
}
