/*
 * Queries and loads gift cards on an AS400 host. consulta checks one card and, on a positive
 * reply, keeps the unique number, authorization code and amount for the getters. The
 * card-to-amount table set by setNroTarjAndAmount is loaded card by card when
 * ALMOST_COMMITED_TRANSACTION_1 arrives, and the handler batch is then confirmed or cancelled. The
 * constructor registers the instance as a RunTime event listener, which is how onEvent gets
 * called.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.Transaction;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.IGdPos;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Level;

/**
 * Acceso al host de Tarjeta Regalo
 *
 */
public class SwitchTarjetaRegalo extends TransactionImp implements IEventListener {

    /**
     * Values from a successful consulta. Each one is replaced only when the host sends a non-blank
     * value, so otherwise the earlier value stays, and each is null until first set.
     */
    private String nroUnico = null;
    private String codAutori = null;
    private String monto = null;
    /**
     * Maps card number (String) to load amount (Long). authorize needs it to be set, and it is
     * emptied after a commit or a cancellation.
     */
    private Hashtable nroTarjAndAmount = null;

    public SwitchTarjetaRegalo() {
        RunTime.get();
        RunTime.addEventListener(this);
    }

    /**
     * A respuestaHost of 0 or 2 is reported on the panel and returns false, using the host's glosa
     * when it is non-empty. Any other respuestaHost is a success. An rc other than 1, or an
     * exception, shows "ERROR CONSULTA".
     */
    public boolean consulta(String codigoTarjeta) {
        Log.group(getClass()).info("Entering consulta");
        boolean rta = false;
        SwitchUtil.setContextData();
        try {
            Transaction trx = Transaction.makeTransaction("as400", "TRegaloConsulta");
            Data request = trx.getRequest();
            request.setValue("codigoTarjeta", codigoTarjeta);
            SwitchPago.handler.beginBatch();

            SwitchUtil.showWarningMessage("Esperando Respuesta");
            int rc = trx.execute();
            SwitchUtil.clearWarningMessage();
            Log.group(getClass()).info("Transaction Ok, " + (rc == 1));

            if (rc == 1) {
                Log.group(getClass()).info("Respuesta Host " + trx.getHeader().getStringValue("respuestaHost"));
                int state = trx.getHeader().getIntValue("respuestaHost");

                Data response = trx.getResponse();
                String errorResponse = response.getStringValue("glosaRespuestaHost");

                if (state == 0) {
                    RunTime.get().panel.clearLink(errorResponse != null && errorResponse.length() > 0 ? errorResponse : "Tarjeta existente",
                            1);

                } else if (state == 2) {
                    RunTime.get().panel.clearLink(errorResponse != null && errorResponse.length() > 0 ? errorResponse : "Tarjeta no existente",
                            1);
                } else {
                    // Obtiene Numero Unico devuelto por el Host
                    String respNroUnico = trx.getHeader().getStringValue("numeroUnico");
                    if (respNroUnico != null && respNroUnico.trim().length() > 0) {
                        nroUnico = respNroUnico.trim();
                    }
                    // Obtiene Codigo de Autorizacion devuelto por el Host
                    String respCodAutori = trx.getHeader().getStringValue("codAut");
                    if (respCodAutori != null && respCodAutori.trim().length() > 0) {
                        codAutori = respCodAutori.trim();
                    }
                    // Obtiene monto devuelto por el Host
                    String respMonto = trx.getHeader().getStringValue("monto");
                    if (respMonto != null && respMonto.trim().length() > 0) {
                        monto = respMonto.trim();
                    }
                    rta = true;
                }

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

    public boolean authorize() {

        // Hashtable enumeration order is not defined, so cards load in no fixed order. The first
        // failure returns false, and the cards loaded before it stay loaded.
        Enumeration e = nroTarjAndAmount.keys();
        while (e.hasMoreElements()) {
            String currentNroTarj = (String) e.nextElement();
            if (!cargarTarjeta(currentNroTarj, ((Long) nroTarjAndAmount.get(currentNroTarj)).longValue())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sends TRegaloCreacion with the amount and the last tender code used as formaPago. A reply of
     * 1 adds the amount to the registry and returns true.
     */
    private boolean cargarTarjeta(String codigoTarjeta, long amount) {
        boolean rta = false;

        SwitchUtil.setContextData();
        try {
            Transaction trx = Transaction.makeTransaction("as400", "TRegaloCreacion");
            Data request = trx.getRequest();
            request.setValue("codigoTarjeta", codigoTarjeta);
            request.setValue("monto", amount);
            request.setValue("formaPago", "" + SwitchConfig.getInstance().getLastTenderCodeUsed());

            SwitchPago.handler.beginBatch();
            // The current display text is saved before the waiting message replaces it, and it is
            // shown again afterwards only when change is due.
            String title = RunTime.get().panel.panel.getDisplayText(IGdPos.DSP_DISPLAY_1.display);
            SwitchUtil.showWarningMessage("Esperando Respuesta");
            int rc = trx.execute();
            SwitchUtil.clearWarningMessage();
            if (RunTime.get().transaction.getChangeDue() != 0) {
                SwitchUtil.showWarningMessage(title);
            }
            Log.group(getClass()).info("Transaction Ok, " + (rc == 1));

            if (rc == 1) {
                RunTime.get().registry.add(5, 3,
                        1, amount);

                rta = true;
            }
        } catch (Exception e) {
            SwitchUtil.clearWarningMessage();
            Log.group(getClass()).info("ERROR CONSULTA");
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
        return rta;
    }

    private void clearTarjetas() {
        if (nroTarjAndAmount != null) {
            nroTarjAndAmount.clear();
        }
    }

    /**
     * Does not call the base cancelTransaction; it only drops the pending cards, cancels the
     * handler batch and always returns true.
     */
    @Override
    public boolean cancelTransaction() {
        clearTarjetas();
        SwitchPago.handler.cancelBatch();
        return true;
    }

    /**
     * Accepts every tender.
     */
    public boolean validate(Item tender) {
        return true;
    }

    @Override
    public EventResponse onEvent(RunTime rt, Object source, ActionEvent name, Object value) {

        // Any non-null response from the base class is returned as it is; this method itself
        // always returns null.
        EventResponse rta = super.onEvent(rt, source, name, value);

        if (rta != null) {
            return rta;
        }

        // value must be a Boolean for this event, because the cast below throws on anything else.
        if (ActionEvent.ALMOST_COMMITED_TRANSACTION_1.equals(name)) {
            if (isOpen()) {
                // value is the event's Boolean; cards are loaded only when it is false. The batch
                // is confirmed only when every card is loaded; otherwise the transaction is
                // cancelled.
                if (!((Boolean) value).booleanValue()) {
                    if (authorize()) {
                        endTransaction();
                        clearTarjetas();
                        SwitchPago.handler.confirmBatch();
                    } else {
                        cancelTransaction();
                    }
                }
            }
        } else if (ActionEvent.CANCEL_TRANSACTION.equals(name)) {
            // A cancelled transaction drops its pending cards; the handler batch is not cancelled
            // here.
            clearTarjetas();
        }
        return null;
    }

    /**
     * @param nroTarjAndAmount the nroTarjAndAmount to set
     */
    public void setNroTarjAndAmount(Hashtable nroTarjAndAmount) {
        // The table is kept by reference, so clearTarjetas also empties the caller's Hashtable.
        this.nroTarjAndAmount = nroTarjAndAmount;
    }

    /**
     * @return the nroUnico
     */
    public String getNroUnico() {
        return nroUnico;
    }

    /**
     * @return the codAutori
     */
    public String getCodAutori() {
        return codAutori;
    }

    /**
     * @return the monto
     */
    public String getMonto() {
        return monto;
    }
}
