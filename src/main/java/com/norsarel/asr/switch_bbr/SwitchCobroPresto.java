package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.Tender;
import com.norsarel.asr.Transaction;
import com.norsarel.jutils.Log;

import java.util.List;

import org.apache.log4j.Level;

/**
 * Cash payment of a Presto card. The server call runs only when the transaction is about to
 * commit.
 */
public class SwitchCobroPresto extends TransactionImp implements IEventListener {

    /** Codigo de registro */
    static final int S_REG_C_ROA = 5;
    private final SwitchDataEntry sw;
    private int tipo = 0;
    private long redondeo = 0;
    private long vuelto = 0;

    public SwitchCobroPresto(SwitchDataEntry sw) {
        RunTime.get().addEventListener(this);
        this.sw = sw;
    }

    /**
     * Valida con la version padre y determina el tipo de pago segun el primer tender, ademas
     * calcula el redondeo y el vuelto.
     * @param tenders
     *            List<Tender>
     * @return boolean true: si la version padre la autoriza. false: en caso contrario
     */
    public boolean authorize(java.util.List<Tender> tenders) {

        if (!super.authorize(tenders)) {
            return false;
        }
        // Expects at least one tender; an empty list throws. Tender code 1 means cash (tipo 1),
        // and anything else is tipo 2.
        Tender tender = tenders.get(0);

        tipo = 2;

        if (tender.getTenderCode() == 1) {
            tipo = 1;
        }
        calculateRoundingAndChangeDue(tenders);
        return true;
    }

    private void calculateRoundingAndChangeDue(List<Tender> tenders) {

        Transaction tran = RunTime.get().transaction;

        //Si el cliente pago de mas (Vuelto) se le devuelve en efectivo
        vuelto = Math.abs(tran.getChangeDue());
        redondeo = 0;

        for (Tender tender : tenders) {
            long tenderRounding = tender.getTenderRounding();
            long tenderInternalRounding = tender.getTenderInternalRounding();

            // Acumula el redondeo del tender
            if (tenderRounding + tenderInternalRounding != 0) {
                // Rounding is stored with the opposite sign of the tenders' sums. Tender roundings
                // of 3 and -1 give -2.
                redondeo += -(tenderRounding + tenderInternalRounding);
            }
        }

    }

    /**
     * Tipo, rounding and change are expected from authorize(List) beforehand; otherwise tipo stays
     * 0 and both amounts stay 0.
     */
    public boolean authorize() {
        Log.group(getClass()).info("Entering authorize");
        boolean rta = false;
        String nroTarjeta = sw.getNroTarjeta();

        long monto = sw.getAmount();
        SwitchUtil.setContextData();
        try {
            cl.bbr.swt.core.Transaction trx = cl.bbr.swt.core.Transaction.makeTransaction("presto",
                    "P4");
            Data request = trx.getRequest();

            request.setValue("numTarj", SwitchUtil.getNroTarjeta(nroTarjeta));
            request.setValue("monto", monto);
            request.setValue("tipoCredito", 62);
            request.setValue("tipoPago", tipo); // tipo=1 pago en efectivo
                                                // tipo=2 otro medio de pago
            request.setValue("redondeoEfectivo", redondeo);
            request.setValue("vueltoEfectivo", vuelto);
            

            SwitchPago.handler.beginBatch();

            SwitchUtil.showWarningMessage("Esperando Respuesta");
            int rc = trx.execute();
            SwitchUtil.clearWarningMessage();

            Log.group(getClass()).info(
                    "Transaction Ok, " + (rc == 1)
                            + " rc = " + rc);

            if (rc == 1) {
                rta = true;
                // The amount is registered only when the server approves.
                RunTime.get().registry.add(S_REG_C_ROA, 1, 1, monto);
            } else {
                Log.group(getClass()).info("ERROR CONSULTA");
            }

        } catch (Exception e) {
            SwitchUtil.clearWarningMessage();

            Log.stackTrace(Level.ERROR, getClass(), e);
            Log.group(getClass()).info("ERROR CONSULTA");
        }

        return rta;
    }

    /**
     * Cancela la transaccion: llama a la version padre de cancel, termina la transaccion y
     * marca como cancelados los resultados del lote.
     * @return true siempre.
     */
    public boolean cancelTransaction() {
        super.cancelTransaction();

        endTransaction();
        SwitchPago.handler.cancelBatch();

        return true;
    }

    /**
     * Valida el tender con la version padre y lo rechaza, quitando el ultimo ingresado, si
     * existen tenders de otro tipo.
     * @param tender
     *            Tender
     * @return true si el tender es valido.
     */
    public boolean validate(Tender tender) {
        if (!super.validate(tender)) {
            return false;
        }

        // Existen otros cobros asociados si el tipo de tender fuese diferente
        // al existente
        if (numberTenders(tender.getTenderCode()) != size()) {
            super.removeLast();
            return false;
        }

        return true;
    }

    /**
     * Reacciona ante eventos del runtime, principalmente se suscribe para autorizar el cobro y
     * confirmar el lote cuando la transaccion esta por comprometerse.
     * @param rt RunTime
     * @param source Object
     * @param name ActionEvent
     * @param value Object Boolean
     * @return EventResponse Retorna la respuesta de la version padre si no es null, de lo
     *         contrario null.
     */
    public EventResponse onEvent(RunTime rt, Object source, ActionEvent name, Object value) {

        // Quiere decir que no resolvio el evento, por lo tanto se debe
        // ignorar.
        EventResponse rta = super.onEvent(rt, source, name, value);
        // Unlike SwitchAvancePresto, any non-null parent response stops processing, even an OK
        // one.
        if (rta != null) {
            return rta;
        }

        if (ActionEvent.ALMOST_COMMITED_TRANSACTION_1.equals(name)) {
            if (isOpen()) {
                if (((Boolean) value).booleanValue() == false) {
                    // The batch is confirmed only when the server approves; otherwise the
                    // transaction is cancelled.
                    if (authorize()) {
                        endTransaction();
                        SwitchPago.handler.confirmBatch();
                    } else {
                        cancelTransaction();
                    }
                }
            }
        }

        return null;
    }

}
