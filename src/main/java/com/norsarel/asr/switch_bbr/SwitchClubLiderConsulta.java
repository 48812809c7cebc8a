package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;

import com.norsarel.jutils.Log;

import org.apache.log4j.Level;

/**
 * Title: SwitchClubLiderConsulta
 * Description: Verifica el estado de tarjetas Club Lider o Revive.
 *
 */

public class SwitchClubLiderConsulta extends SwitchClubLider {
    private long amountAvailable = 0;
    private String firstName;
    private boolean offLine = false;

    public SwitchClubLiderConsulta() {
    }

    /**
     * Returns true on an approved response, or on a Club Lider host timeout (rc 3 or 4), which is
     * treated as offline.
     */
    public boolean execute(int type) { //TYPE_CLUB_LIDER O TYPE_REVIVE
        SwitchUtil.setContextData();

        try {
            cl.bbr.swt.core.Transaction trx = null;

            if (type == SwitchClubLider.TYPE_CLUB_LIDER) {
                //Club Lider
                trx = cl.bbr.swt.core.Transaction.makeTransaction("as400", "ClubConsulta");
            } else {
                //Revive
                trx = cl.bbr.swt.core.Transaction.makeTransaction("as400", "ClubRevive");
            }

            // The header must be completed before the request is filled and executed.
            trx.completeHeader();

            Data request = trx.getRequest();

            request.setValue("rutClient", getRut());
            request.setValue("categoriaTarjeta", getCategoryCard());

            SwitchPago.handler.beginBatch();

            SwitchUtil.showWarningMessage("Esperando Respuesta");
            int rc = trx.execute();
            SwitchUtil.clearWarningMessage();
            // Reset first so an earlier offline result does not persist into a later call.
            offLine = false;
            if (rc == 1) {
                Data response = trx.getResponse();

                setAmountAvailable(response.getLongValue("disponible"));
                setStateCard(response.getStringValue("estadoTarjeta"));
                setFirstName(response.getStringValue("nombreCliente"));
                // The availability check depends on this header code, so a non-zero value marks
                // the card as non-existent.
                setRespuestaHost(trx.getHeader().getIntValue("respuestaHost"));
                return true;
            } else if (type == SwitchClubLider.TYPE_CLUB_LIDER) { //CLUB LIDER
                // Revive gets no offline fallback and returns false.
                if (rc == 3 ||
                    rc == 4) {
                    // Sin respuesta del host: se permite continuar la venta
                    setAmountAvailable(100000);
                    setFirstName(" ");
                    setRespuestaHost(0);
                    offLine = true;
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            SwitchUtil.clearWarningMessage();
            Log.stackTrace(Level.ERROR, getClass(), e);
            return false;
        }
    }

    /** Setea el saldo disponible que tiene para ser canjeado
      * @param amountAvailable long
    */
    public void setAmountAvailable(long amountAvailable) {
        this.amountAvailable = amountAvailable;
    }

    /** Obtiene el saldo disponible que tiene para ser canjeado
      * @return long
    */
    public long getAmountAvailable() {
        return amountAvailable;
    }

    /** Setea el nombre del cliente
      * @param firstName String
    */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /** Obtiene el nombre del cliente
     * @return String
    */
    public String getFirstName() {
        return firstName;
    }

    /** VERIFICA si esta off line
      * @return boolean
    */
    public boolean isOffLine() {
        return offLine;
    }
}
