/*
 * Sends the purchase total, the last tender code used and a new balance for a Club Lider or Revive
 * card to the as400 service, and on success stores the returned card state. Callers set the rut,
 * card category and amountToUpdate before calling execute.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;

import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;

import org.apache.log4j.Level;

/**
 * Title: SwitchClubLiderUpdate
 * Description: Actualiza saldo de tarjetas Club Lider o Revive.
 *
 */
public class SwitchClubLiderUpdate extends SwitchClubLider {
    /**
     * Balance sent as disponible; it is zero unless set before execute.
     */
    private long amountToUpdate;

    public SwitchClubLiderUpdate() {
    }

    public boolean execute(int type) { //TYPE_CLUB_LIDER O TYPE_REVIVE
        SwitchUtil.setContextData();

        try {
            cl.bbr.swt.core.Transaction trx = null;

            // Any type other than TYPE_CLUB_LIDER is sent as a Revive update.
            if (type == SwitchClubLider.TYPE_CLUB_LIDER) {
                //Club Lider
                trx = cl.bbr.swt.core.Transaction.makeTransaction("as400", "ClubActualiza");
            } else {
                //Revive
                trx = cl.bbr.swt.core.Transaction.makeTransaction("as400", "ClubReviveAct");
            }

            trx.completeHeader();

            Data request = trx.getRequest();

            request.setValue("rutClient", getRut());
            request.setValue("categoriaTarjeta", getCategoryCard());
            request.setValue("totalCompra", "" + RunTime.get().transaction.getAmt());
            request.setValue("formaPago",
                             "" + SwitchConfig.getInstance().getLastTenderCodeUsed());
            request.setValue("disponible", "" + getAmountToUpdate());

            // Begins a SwitchPago.handler batch before executing; this method neither confirms nor
            // cancels it.
            SwitchPago.handler.beginBatch();

            int rc = trx.execute();
            // Only rc 1 counts as success; any other code, or an exception, returns false and
            // leaves the card state unchanged.
            if (rc == 1) {
                Data response = trx.getResponse();
                setStateCard(response.getStringValue("estadoTarjeta"));
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
            return false;
        }
    }

    /** Setea saldo 
      * @param amountToUpdate long
    */
    public void setAmountToUpdate(long amountToUpdate) {
        this.amountToUpdate = amountToUpdate;
    }

    /** Obtiene el saldo que sera actualizado
      * @return long
    */
    public long getAmountToUpdate() {
        return amountToUpdate;
    }
}
