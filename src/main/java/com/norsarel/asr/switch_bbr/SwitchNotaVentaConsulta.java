/*
 * Queries the as400 consultaNV transaction for a note number, sending the cashier's employee
 * number in the header, and reports whether the host allows it. execute returns true only when the
 * exchange completes (rc 1) and the respuestaHost header is 0; otherwise it stores a text in
 * errorMessage, which the caller reads with getErrorMessage.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.Transaction;

import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;

import org.apache.log4j.Level;

public class SwitchNotaVentaConsulta {
    private Transaction trx;
    /**
     * Not cleared on success, so it keeps the last failure's text; after an exception it holds
     * that exception's message, which may be null.
     */
    private String errorMessage = "";

    public boolean execute(int notaVenta) {
        SwitchUtil.setContextData();
        try {
            trx = Transaction.makeTransaction("as400", "consultaNV");
            trx.getHeader().setValue("numeroCajero",
                RunTime.get().terminal.getEmployeeNumber());
            trx.completeHeader();
            Data request = trx.getRequest();
            request.setValue("numeroNotaVenta", notaVenta);
            SwitchPago.handler.beginBatch();
            SwitchUtil.showWarningMessage("Esperando Respuesta");
            int rc = trx.execute();
            SwitchUtil.clearWarningMessage();
            Log.group(getClass()).info("SwitchNotaVentaConsulta rc=" + rc);
            if (rc != 1) {
                errorMessage = "ERROR EN CONSULTA NOTA DE VENTA";
                return false;
            }
            // The host verdict is read from the response header, not the response body; any
            // non-zero value rejects.
            int state = trx.getHeader().getIntValue("respuestaHost");
            if (state != 0) {
                errorMessage = "NOTA CREDITO NO PERMITIDA";
                return false;
            }
            return true;
        } catch (Exception e) {
            SwitchUtil.clearWarningMessage();
            errorMessage = e.getMessage();
            Log.stackTrace(Level.ERROR, getClass(), e);
            return false;
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
