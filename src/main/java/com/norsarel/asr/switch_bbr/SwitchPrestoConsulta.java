/*
 * Asks the presto host (transaction C1) for the disponible value of a card number, showing a
 * waiting message during the exchange and an error message on failure. execute stores the
 * response's disponible and returns true when rc is 1, and getDisponible returns that value.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.Transaction;

import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;

import org.apache.log4j.Level;

public class SwitchPrestoConsulta {
    private Transaction trx;
    private int disponible;

    public boolean execute(String cardNumber) {
        SwitchUtil.setContextData();
        try {
            trx = Transaction.makeTransaction("presto", "C1");
            trx.completeHeader();
            Data request = trx.getRequest();
            request.setValue("numTarj", cardNumber);
            SwitchPago.handler.beginBatch();
            SwitchUtil.showWarningMessage("Esperando Respuesta");
            int rc = trx.execute();
            SwitchUtil.clearWarningMessage();
            Log.group(getClass()).info("prestoConsulta rc=" + rc);
            if (rc != 1) {
                RunTime.get().panel.showMessage("ERROR AL ENVIAR CONSULTA", 
                                                1, true);
                return false;
            }
            Data response = trx.getResponse();
            // Set only on success; after a failed execute, getDisponible still returns the last
            // successful value, or 0 if none.
            disponible = response.getIntValue("disponible");
            return true;
        } catch (Exception e) {
            SwitchUtil.clearWarningMessage();
            RunTime.get().panel.showMessage("ERROR AL ENVIAR CONSULTA", 
                                            1, true);
            Log.stackTrace(Level.ERROR, getClass(), e);
            return false;
        }
    }

    public int getDisponible() {
        return disponible;
    }
}
