/*
 * Sends one RefinanciamientoMinimo request through the presto switch and reports whether it was
 * approved. The request is filled from data-entry values of the current RunTime transaction.
 * Approval needs both an rc of 1 from execute and a codResp of 0. Only then are vouchers printed,
 * the codAut value stored back as the AUTORI data entry, and the transaction amount added to the
 * registry. Every other outcome, including any exception, shows a message on the panel and returns
 * false.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.Transaction;

import com.norsarel.asr.InputResult;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;

import java.util.List;

import org.apache.log4j.Level;

public class SwitchCuotaFlexible extends TransactionImp {

    public SwitchCuotaFlexible(){

    }


    /**
     * Passed to registry.add on approval as its first two arguments, S_REG_C_ROA first and then
     * S_REG_SC_ROA_1, together with a count of 1 and the transaction amount.
     */
    static final int S_REG_SC_ROA_1 = 1;
    static final int S_REG_C_ROA = 5;

    @Override
    public boolean authorize(List tenders) {
        // Stays false on every path except the approved one, so the rejection and exception
        // branches need no return of their own.
        boolean rta = false;

        Transaction trx;
        Data request;
        Data response;
        int rc = 0,
            responseCode = 0;

        // Context must be set before the transaction is built, since its header is completed from
        // it right after.
        SwitchUtil.setContextData();

        try {
            trx=Transaction.makeTransaction("presto", "RefinanciamientoMinimo");
            trx.completeHeader();

            request=trx.getRequest();
            // The card number comes from the SWMSNT data entry and is passed through
            // SwitchUtil.getNroTarjeta before it goes into the request.
            request.setValue("numTarj", SwitchUtil.getNroTarjeta(RunTime.get().transaction.getDataEntry("SWMSNT")));

            request.setValue("numCuotas", RunTime.get().transaction.getDataEntry("NROCUO"));
            request.setValue("montoCredito", RunTime.get().transaction.getDataEntry("MONCRE"));
            request.setValue("montoCancelado", RunTime.get().transaction.getDataEntry("MONCAN"));

            request.setValue("valorCuota", RunTime.get().transaction.getDataEntry("VALCUO"));
            request.setValue("tasaInteres", RunTime.get().transaction.getDataEntry("TASA"));
            request.setValue("impuesto", RunTime.get().transaction.getDataEntry("IMPUES"));
            request.setValue("comision", RunTime.get().transaction.getDataEntry("COMISI"));

            SwitchPago.handler.beginBatch();

            SwitchUtil.showWarningMessage("Esperando Respuesta");
            rc=trx.execute();
            // Cleared here on the normal path and again in the catch block, so the waiting message
            // does not stay up if execute throws.
            SwitchUtil.clearWarningMessage();

            Log.group(this.getClass()).info( "Transaction Ok, " +
                                            (rc == 1) + " rc = " + rc);

            response=trx.getResponse();

            if(rc==1) {
                responseCode = response.getIntValue("codResp");
                if(responseCode==0) {
                    SwitchUtil.printVouchers(trx, getPrinterDefinition());
                    rta = true;
                    RunTime.get().transaction.addDataEntryValue(new InputResult("AUTORI",
                                                                response.getStringValue("codAut")));
                    RunTime.get().registry.add(S_REG_C_ROA, S_REG_SC_ROA_1, 1, RunTime.get().transaction.getAmt());
                }else{
                    RunTime.get().panel.clearLink(response.getStringValue("glosaRechazo"), 1);
                }
            } else {
                // Even when rc is not 1, the response is still read for its glosaRechazo text.
                RunTime.get().panel.clearLink(response.getStringValue("glosaRechazo"), 1);
                Log.group(this.getClass()).info("ERROR AUTORIZACION");
            }
        } catch (Exception ex) {
            SwitchUtil.clearWarningMessage();
            Log.stackTrace(Level.ERROR, this.getClass(), ex);
            Log.group(this.getClass()).info("ERROR AUTORIZACION");
            RunTime.get().panel.clearLink("ERROR EN AUTORIZACION", 1);
        }
        return rta;
    }
}
