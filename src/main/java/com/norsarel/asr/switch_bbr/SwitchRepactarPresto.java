/*
 * Quotes and carries out a "presto" credit renegotiation through the switch, for a card read by
 * the SwitchDataEntry passed in. consulta sends a C4 query and keeps the financed amount and the
 * renegotiated payment, plus five display lines that getMessage returns. authorize then sends two
 * P4 installment payments and then a P7 offline purchase for the financed amount, in that order,
 * and the first failure stops the chain. The P4 authorization code reaches the P7 through the
 * codAut field. Every request calls SwitchPago.handler.beginBatch before it executes, and
 * cancelTransaction cancels that batch.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.Transaction;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.IGdPos;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.Tender;
import com.norsarel.jutils.Log;

import java.util.List;

import org.apache.log4j.Level;

public class SwitchRepactarPresto extends TransactionImp {

    /**
     * Display lines built by the last successful consulta; empty when the last query failed or
     * returned a non-zero code.
     */
    private String[] message = new String[0];
    /**
     * Financed amount from the last consulta, which authorize sends as the P7 purchase amount;
     * reset to 0 at the start of each consulta.
     */
    private long montoFinalCredito;
    /**
     * Renegotiated payment from the last consulta, which authorize sends in the second P4 payment.
     */
    private long pagoRepactado;
    /**
     * Authorization code from the latest successful P4 reply; authorize blanks it first, and
     * compraOfflineRequest forwards whatever it holds at that point.
     */
    private String codAut;
    private final SwitchDataEntry sw;

    public SwitchRepactarPresto(SwitchDataEntry sw) {
        this.sw = sw;
    }

    /**
     * Succeeds only when execute returns 1 and the response codResp is 0. Any other result or an
     * exception leaves the fields as reset below, so a later authorize works with zero amounts.
     */
    public boolean consulta(long amount, String nroTarjeta, int cuotas) {
        Log.group(getClass()).info("Entering consulta");
        boolean rta = false;
        montoFinalCredito = 0;
        pagoRepactado = 0;
        message = new String[0];

        SwitchUtil.setContextData();
        Log.group(getClass()).info("Consulta");
        try {
            Transaction trx = Transaction.makeTransaction("presto", "C4");
            Data request = trx.getRequest();
            request.setValue("numTarj", SwitchUtil.getNroTarjeta(nroTarjeta));
            request.setValue("monto", amount);
            request.setValue("numCuotas", cuotas);
            request.setValue("tipoCredito", 28);
            SwitchPago.handler.beginBatch();
            SwitchUtil.showWarningMessage("Esperando Respuesta");
            int rc = trx.execute();
            SwitchUtil.clearWarningMessage();
            Data response = trx.getResponse();
            int codResp = response.getIntValue("codResp");
            Log.group(getClass()).info("Transaction Ok, " + (rc == 1) + " Cod Resp "
                    + codResp);
            if (rc == 1 && codResp == 0) {
                message = new String[5];
                message[0] = "Valor cuota: " + response.getLongValue("valorCuota");
                message[1] = "Monto a pagar: " + response.getLongValue("montoPago");
                message[2] = "Monto a repactar: " + response.getLongValue("pagoRepactado");
                // tasaInteres is divided by 1000.00 for display, so a value of 2500 is shown as
                // "Tasa de interes: 2.5%".
                message[3] = "Tasa de interes: " + (response.getLongValue("tasaInteres") / 1000.00) + "%";
                message[4] = "Monto financiado: " + response.getLongValue("montoFinalCredito");

                montoFinalCredito = response.getLongValue("montoFinalCredito");
                pagoRepactado = response.getLongValue("pagoRepactado");
                rta = true;
            }
        } catch (Exception e) {
            SwitchUtil.clearWarningMessage();
            Log.group(getClass()).info("Transaction failed");
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
        return rta;
    }

    @Override
    public boolean authorize(List<Tender> tenders) {

        // The base class checks run first, and a refusal there stops before any request is sent.
        if (!super.authorize(tenders)) {
            return false;
        }

        codAut = "";
        long montoAPagar = 0;
        int cuotas = 0;
        // The card number goes through SwitchUtil.getNroTarjeta here and again inside each request
        // method.
        String nroTarjeta = SwitchUtil.getNroTarjeta(sw.getNroTarjeta());

        // The two P4 payments run in order, the first with montoAPagar and the second with the
        // renegotiated payment. Each success overwrites codAut, so the P7 below carries the code
        // from the second one.
        if (!pagoCuotasRequest(montoAPagar, nroTarjeta, tenders.get(0))) {
            return false;
        }
        if (!pagoCuotasRequest(pagoRepactado, nroTarjeta, tenders.get(0))) {
            return false;
        }
        // The P7 purchase uses the financed amount from consulta, so consulta must have succeeded
        // earlier on this instance for that amount to be non-zero.
        if (!compraOfflineRequest(montoFinalCredito, nroTarjeta, cuotas)) {
            return false;
        }

        // Only after all three requests succeed, the installment count is recorded as the NUMCUO
        // data entry value and montoAPagar is added to the registry.
        RunTime.get().transaction.addDataEntryValue(new InputResult("NUMCUO", ""+ cuotas));
        RunTime.get().registry.add(5, 1, 1, montoAPagar);
        return true;
    }

    /**
     * Returns true when execute returns 1 and stores the header's codAut; no response code is
     * checked here. On any other result or an exception, the panel shows "ERROR CONSULTA".
     */
    public boolean pagoCuotasRequest(long monto, String nroTarjeta, Tender tender) {
        Log.group(getClass()).info("pagoCuotasRequest");
        boolean rta = false;

        SwitchUtil.setContextData();
        try {
            Transaction trx = Transaction.makeTransaction("presto", "P4");
            Data request = trx.getRequest();
            // Tender code 1 maps to tipoPago 1, and every other code maps to 2.
            int tipo = 2;
            if (tender.getTenderCode() == 1) {
                tipo = 1;
            }
            request.setValue("numTarj", SwitchUtil.getNroTarjeta(nroTarjeta));
            request.setValue("monto", monto);
            request.setValue("tipoCredito", 62);
            request.setValue("tipoPago", tipo);
            SwitchPago.handler.beginBatch();
            SwitchUtil.showWarningMessage("Esperando Respuesta");
            int rc = trx.execute();
            SwitchUtil.clearWarningMessage();
            Log.group(getClass()).info("Transaction Ok, " + (rc == 1));
            if (rc == 1) {
                codAut = trx.getHeader().getStringValue("codAut");
                rta = true;
            } else {
                RunTime.get().panel.clearLink("ERROR CONSULTA", 1);
                Log.group(getClass()).info("ERROR CONSULTA");
            }
        } catch (Exception e) {
            SwitchUtil.clearWarningMessage();
            RunTime.get().panel.clearLink("ERROR CONSULTA", 1);
            Log.group(getClass()).info("ERROR CONSULTA");
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
        return rta;
    }

    /**
     * Builds the P7 request from the data entry state in sw and the codAut left by
     * pagoCuotasRequest; succeeds only when execute returns 1.
     */
    public boolean compraOfflineRequest(long monto, String nroTarjeta, int cuotas) {
        Log.group(getClass()).info("compraOfflineRequest");
        boolean rta = false;

        SwitchUtil.setContextData();
        try {
            Transaction trx = Transaction.makeTransaction("presto", "P7");
            Data request = trx.getRequest();

            request.setValue("nroBoleta", RunTime.get().terminal.getTransactionNumber());
            request.setValue("numTarj", SwitchUtil.getNroTarjeta(nroTarjeta));
            request.setValue("fechaVencimiento", sw.getFechaVencimientoMM());
            // modoLectura is 2 for manually keyed cards and 1 otherwise.
            request.setValue("modoLectura", (sw.isManual() ? 2 : 1));
            request.setValue("numCuotas", cuotas);
            request.setValue("tipoCredito", 13);
            request.setValue("codAut", codAut);

            request.setValue("monto", monto);

            // The service code and the CVV are sent only when they are present.
            if (sw.getCodigoAutorizacion() != null) {
                request.setValue("codServicio", sw.getCodigoAutorizacion());
            }
            if (sw.getCvv() != null) {
                request.setValue("cvv12", sw.getCvv());
            }
            // When an original date exists, it replaces the fechaVencimiento set above from
            // getFechaVencimientoMM.
            if (sw.getFechaOriginal() != null) {
                request.setValue("fechaVencimiento", sw.getFechaOriginal());
            }
            SwitchPago.handler.beginBatch();
            SwitchUtil.showWarningMessage("Esperando Respuesta");
            int rc = trx.execute();
            SwitchUtil.clearWarningMessage();
            Log.group(getClass()).info("Transaction Ok, " + (rc == 1));
            if (rc == 1) {
                rta = true;
            }
        } catch (Exception e) {
            SwitchUtil.clearWarningMessage();
            Log.group(getClass()).info("Transaction failed");
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
        return rta;
    }

    @Override
    public boolean cancelTransaction() {
        // After the base cancellation, cancels the handler batch begun by the requests and always
        // reports success.
        super.cancelTransaction();
        SwitchPago.handler.cancelBatch();
        return true;
    }

    /**
     * @return the message
     */
    public String[] getMessage() {
        return message;
    }

    @Override
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value) {
        // A base-class response that is not OK is returned unchanged; otherwise this method
        // returns null.
        EventResponse rta = super.onEvent(runtime, source, name, value);
        if (!EventResponse.isOk(rta)) {
            return rta;
        }

        // Once a tender is validated while this transaction is open, data view 1 is selected and
        // view 8 is cleared with an empty "table.message" table.
        if (ActionEvent.TENDER_VALIDATED.equals(name) && isOpen()) {
            runtime.panel.dataViewSelect(1, null);
            runtime.panel.dataViewClear(8, new IGdPos.TableDataView("table.message", new String[0], null));
        }

        return null;
    }

}
