/*
 * Queries the presto switch with a C7 transaction for one card, sending pagoMinimo 0 and
 * tipoCredito 28, and caches the answer. The cached answer is five summary amounts and three
 * CuotaFlexibleOption entries. Callers run execute and should read the getters only when it
 * returns true. After a failure the int fields keep whatever an earlier successful call stored,
 * while options is replaced by a fresh list at the start of every call. Rejections and errors are
 * shown on the panel instead of being thrown.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.Transaction;

import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

public class SwitchCuotaFlexibleConsulta {

    /**
     * Holds the transaction of the latest execute call; each call builds a new one.
     */
    private Transaction trx;

    private int pagoMinimo;
    private int abonoCliente;
    private int saldoRepactar;
    private int impuesto;
    private int comision;
    private List<CuotaFlexibleOption> options;

    public SwitchCuotaFlexibleConsulta(){}

    public boolean execute(String numTarj){

        SwitchUtil.setContextData();
        
        try{
            
            // A new list is made per call, so options from an earlier query never mix with this
            // one; if getOption throws partway, the list keeps only the options added so far.
            options = new ArrayList<CuotaFlexibleOption>();

            trx=Transaction.makeTransaction("presto", "C7");
            trx.completeHeader();
            Data request=trx.getRequest();

            request.setValue("numTarj", SwitchUtil.getNroTarjeta(numTarj));
            request.setValue("pagoMinimo", 0);
            request.setValue("tipoCredito", "28");
            
            SwitchPago.handler.beginBatch();
            SwitchUtil.showWarningMessage("Esperando Respuesta");
            int rc = trx.execute();
            SwitchUtil.clearWarningMessage();
            Log.group(getClass()).info("recaudaPrestoConsulta rc=" + rc );
            Data response=trx.getResponse();

            if (rc==1){
                int respuesta = response.getIntValue("codResp");
                if(respuesta==0){
                    pagoMinimo = response.getIntValue("pagoMinimo");
                    abonoCliente = response.getIntValue("abonoCliente");
                    saldoRepactar = response.getIntValue("saldoRepactar");
                    impuesto = response.getIntValue("impuesto");
                    comision = response.getIntValue("comision");
                    // Reads fixed slots 1 to 3; for index 2 the keys are numCuotas2, valorCuota2
                    // and interes2.
                    for(int index=1;index<=3;index++){
                        options.add(getOption(index,response));
                    }
                    
                    return true;
                }else{
                    RunTime.get().panel.clearLink(response.getStringValue("glosaRechazo"), 1);
                }
            }else{
                RunTime.get().panel.clearLink(response.getStringValue("glosaRechazo"), 1);
                // When rc is not 1, the panel gets the switch's rejection text first and then this
                // fixed message.
                RunTime.get().panel.clearLink("ERROR AL ENVIAR CONSULTA", 1);
            }
        }catch(final Exception ex){ 
            SwitchUtil.clearWarningMessage();
            RunTime.get().panel.clearLink("ERROR AL ENVIAR CONSULTA", 1);
            Log.stackTrace(Level.ERROR, getClass(), ex);
        }
        
        return false;
    }

    private CuotaFlexibleOption getOption(int index, Data response){
        CuotaFlexibleOption option = new CuotaFlexibleOption(index,response.getIntValue("numCuotas"+index),
                                                                   response.getIntValue("valorCuota"+index),
                                                                   response.getIntValue("interes"+index));
        return option;
    }

    public int getPagoMinimo() {
        return pagoMinimo;
    }

    public int getAbonoCliente() {
        return abonoCliente;
    }

    public int getSaldoRepactar() {
        return saldoRepactar;
    }

    public int getImpuesto() {
        return impuesto;
    }

    public int getComision() {
        return comision;
    }

    /**
     * Returns the list built by the last execute call, or null if execute has never run.
     */
    public List<CuotaFlexibleOption> getOptions() {
        return options;
    }
}
